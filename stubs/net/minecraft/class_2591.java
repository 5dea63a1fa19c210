// Stand-in for Minecraft 1.20.1's BlockEntityType (class_2591): an identity token built by its builder.
package net.minecraft;

public class class_2591<T extends class_2586> {
	private class_2591() {
	}

	@FunctionalInterface
	public interface class_5559<T extends class_2586> {
		T create(class_2338 pos, class_2680 state);
	}

	public static class class_2592<T extends class_2586> {
		private class_2592() {
		}

		public static <T extends class_2586> class_2592<T> method_20528(class_5559<? extends T> factory, class_2248... blocks) {
			return new class_2592<>();
		}

		/** The datafixer type argument is unused (null in the mod). */
		public class_2591<T> method_11034(Object type) {
			return new class_2591<>();
		}
	}
}
