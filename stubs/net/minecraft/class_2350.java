// Stand-in for Minecraft 1.20.1's Direction (class_2350): only the members the mod calls, plain host logic.
package net.minecraft;

public enum class_2350 {
	DOWN(0, -1, 0, -1), UP(0, 1, 0, -1), field_11043(0, 0, -1, 2), SOUTH(0, 0, 1, 0), WEST(-1, 0, 0, 1), EAST(1, 0, 0, 3);

	private static final class_2350[] HORIZONTAL = {SOUTH, WEST, field_11043, EAST};
	private final int dx, dy, dz, horizontal;

	class_2350(int dx, int dy, int dz, int horizontal) {
		this.dx = dx;
		this.dy = dy;
		this.dz = dz;
		this.horizontal = horizontal;
	}

	public int method_10146() {
		return ordinal();
	}

	public static class_2350 method_10143(int id) {
		return values()[Math.floorMod(id, 6)];
	}

	public class_2350 method_10153() {
		return values()[ordinal() ^ 1];
	}

	public float method_10144() {
		return (horizontal & 3) * 90.0f;
	}

	public int method_10161() {
		return horizontal;
	}

	public static class_2350 method_10139(int index) {
		return HORIZONTAL[Math.floorMod(index, 4)];
	}

	/** Horizontal direction an entity with this yaw looks towards (plain host helper). */
	public static class_2350 fromYaw(double yaw) {
		return method_10139((int) Math.floor(yaw / 90.0 + 0.5));
	}

	public int method_10148() {
		return dx;
	}

	public int method_10164() {
		return dy;
	}

	public int method_10165() {
		return dz;
	}

	public class_2382 method_10163() {
		return new class_2382(dx, dy, dz);
	}
}
