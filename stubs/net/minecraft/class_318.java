// Stand-in for Minecraft 1.20.1's ScreenshotRecorder (class_318): copies a framebuffer's pixels.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

public final class class_318 {
	private class_318() {
	}

	public static class_1011 method_1663(class_276 framebuffer) {
		// Unlike Minecraft, copied pixels are not flipped vertically.
		class_1011 image = new class_1011(framebuffer.field_1482, framebuffer.field_1481, false);
		int[] pixels = RenderSystem.texturePixels(framebuffer.method_30277());
		if (pixels != null) {
			System.arraycopy(pixels, 0, image.pixels, 0, image.pixels.length);
		}
		return image;
	}
}
