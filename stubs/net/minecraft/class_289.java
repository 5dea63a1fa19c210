// Stand-in for Minecraft 1.20.1's Tessellator (class_289): draws nothing, logs each quad of the frame with its shader texture and colour.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

public class class_289 {
	private static final class_289 INSTANCE = new class_289();
	private final class_287 buffer = new class_287();
	private final List<Quad> quads = new ArrayList<>();

	/** Host: one drawn quad, with the shader texture (unit 0) and shader colour (r, g, b, a) at draw time. */
	public record Quad(int texture, float[] color) {
	}

	public static class_289 method_1348() {
		return INSTANCE;
	}

	public class_287 method_1349() {
		return buffer;
	}

	public void method_1350() {
		for (int i = 0; i < buffer.vertices / 4; i++) {
			quads.add(new Quad(RenderSystem.getShaderTexture(0), RenderSystem.getShaderColor().clone()));
		}
		buffer.vertices = 0;
	}

	/** Host: the quads drawn since the current frame started. */
	public List<Quad> quads() {
		return quads;
	}

	/** Host: called at the start of each frame. */
	public void clearQuads() {
		quads.clear();
	}
}
