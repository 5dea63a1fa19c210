// Stand-in for Minecraft 1.20.1's Properties (class_2741): the horizontal facing property.
package net.minecraft;

public final class class_2741 {
	public static final class_2753 field_12481 = new class_2753("facing", class_2350.field_11043, class_2350.SOUTH, class_2350.WEST, class_2350.EAST);

	private class_2741() {
	}
}
