// Stand-in for Minecraft 1.20.1's NativeImage (class_1011): an ABGR pixel array.
package net.minecraft;

public class class_1011 implements AutoCloseable {
	final int width;
	final int height;
	final int[] pixels;

	public class_1011(int width, int height, boolean useStb) {
		this.width = width;
		this.height = height;
		this.pixels = new int[width * height];
	}

	/**
	 * No bounds check here: x = width wraps into the next row.
	 */
	public void method_4305(int x, int y, int color) {
		pixels[y * width + x] = color;
	}

	public int method_4315(int x, int y) {
		return pixels[y * width + x];
	}

	@Override
	public void close() {
	}
}
