// Stand-in for Minecraft 1.20.1's Channel (class_4235) and its SourceManager (class_4236), which holds one playing source.
package net.minecraft;

public class class_4235 {
	public static class class_4236 {
		private class_4224 field_18941;

		class_4236(class_4224 source) {
			this.field_18941 = source;
		}

		void close() {
			field_18941.close();
			field_18941 = null;
		}
	}
}
