// Stand-in for Minecraft 1.20.1's GameRenderer (class_757): the two shader programs the mod sets.
package net.minecraft;

public class class_757 {
	private static final class_5944 POSITION_TEX = new class_5944();
	private static final class_5944 POSITION_TEX_COLOR = new class_5944();

	public static class_5944 method_34542() {
		return POSITION_TEX;
	}

	public static class_5944 method_34543() {
		return POSITION_TEX_COLOR;
	}
}
