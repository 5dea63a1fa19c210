// Stand-in for Minecraft 1.20.1's Framebuffer (class_276): sizes and a colour texture in RenderSystem's registry, draws nothing.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

public abstract class class_276 {
	public int field_1482;
	public int field_1481;
	public int field_1480;
	public int field_1477;
	private int colorAttachment = -1;

	public int method_30277() {
		return colorAttachment;
	}

	/** New sizes and a new black colour texture (the old one is deleted). */
	public void method_1234(int width, int height, boolean getError) {
		method_1238();
		field_1482 = field_1480 = width;
		field_1481 = field_1477 = height;
		colorAttachment = RenderSystem.createTexture(new int[width * height]);
	}

	public void method_1235(boolean setViewport) {
		RenderSystem.bindFramebuffer(colorAttachment);
		if (setViewport) {
			RenderSystem.viewport(0, 0, field_1480, field_1477);
		}
	}

	public void method_1238() {
		RenderSystem.deleteTexture(colorAttachment);
		colorAttachment = -1;
	}
}
