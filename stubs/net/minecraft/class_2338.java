// Stand-in for Minecraft 1.20.1's BlockPos (class_2338): only the members the mod calls, plain host logic.
package net.minecraft;

public class class_2338 extends class_2382 {
	public class_2338(int x, int y, int z) {
		super(x, y, z);
	}

	public class_2338 method_10093(class_2350 d) {
		return new class_2338(x + d.method_10148(), y + d.method_10164(), z + d.method_10165());
	}

	public class_243 method_46558() {
		return new class_243(x + 0.5, y + 0.5, z + 0.5);
	}

	/** Block containing the point (plain host helper). */
	public static class_2338 ofFloored(double x, double y, double z) {
		return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
	}
}
