// Stand-in for Minecraft 1.20.1's NativeImageBackedTexture (class_1043): a texture id whose pixels method_4524 copies from the image.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

public class class_1043 implements AutoCloseable {
	private final class_1011 image;
	private final int id;

	public class_1043(class_1011 image) {
		this.image = image;
		this.id = RenderSystem.createTexture(image.pixels.clone());
	}

	public int method_4624() {
		return id;
	}

	public void method_4524() {
		int[] pixels = RenderSystem.texturePixels(id);
		if (pixels != null) {
			System.arraycopy(image.pixels, 0, pixels, 0, pixels.length);
		}
	}

	@Override
	public void close() {
		RenderSystem.deleteTexture(id);
		image.close();
	}
}
