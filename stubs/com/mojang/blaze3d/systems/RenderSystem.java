// Stand-in for Minecraft 1.20.1's RenderSystem: keeps render state and a texture-id registry, draws nothing.
package com.mojang.blaze3d.systems;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import net.minecraft.class_5944;
import net.minecraft.class_8251;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

public final class RenderSystem {
	private static final Map<Integer, int[]> TEXTURES = new ConcurrentHashMap<>();
	private static final AtomicInteger NEXT_TEXTURE = new AtomicInteger(1);
	private static Matrix4f projectionMatrix = new Matrix4f();
	private static Matrix3f inverseViewRotationMatrix = new Matrix3f();
	private static final float[] CLEAR_COLOR = new float[4];
	private static final float[] SHADER_COLOR = {1.0F, 1.0F, 1.0F, 1.0F};
	private static final int[] SHADER_TEXTURES = new int[12];
	private static class_5944 shader;
	private static int boundFramebuffer;

	private RenderSystem() {
	}

	/** Host: registers pixels (ABGR, row by row) under a new texture id. */
	public static int createTexture(int[] pixels) {
		int id = NEXT_TEXTURE.getAndIncrement();
		TEXTURES.put(id, pixels);
		return id;
	}

	/** Host: the live pixels of a texture, or null once deleted. */
	public static int[] texturePixels(int id) {
		return TEXTURES.get(id);
	}

	public static void deleteTexture(int id) {
		TEXTURES.remove(id);
	}

	/** Host: makes the framebuffer with this colour texture the target of {@link #clear}. */
	public static void bindFramebuffer(int colorTexture) {
		boundFramebuffer = colorTexture;
	}

	public static Matrix4f getProjectionMatrix() {
		return projectionMatrix;
	}

	/**
	 * The sorter is ignored here, while Minecraft's RenderSystem keeps it along with the matrix
	 * for later vertex sorting.
	 */
	public static void setProjectionMatrix(Matrix4f matrix, class_8251 sorter) {
		projectionMatrix = matrix;
	}

	public static Matrix3f getInverseViewRotationMatrix() {
		return inverseViewRotationMatrix;
	}

	public static void setInverseViewRotationMatrix(Matrix3f matrix) {
		inverseViewRotationMatrix = matrix;
	}

	/**
	 * Does nothing in this stub, whereas Minecraft's RenderSystem sets the OpenGL viewport.
	 */
	public static void viewport(int x, int y, int width, int height) {
	}

	public static void clearColor(float r, float g, float b, float a) {
		CLEAR_COLOR[0] = r;
		CLEAR_COLOR[1] = g;
		CLEAR_COLOR[2] = b;
		CLEAR_COLOR[3] = a;
	}

	/** Fills the bound framebuffer with the clear colour when the colour bit is set. */
	public static void clear(int mask, boolean getError) {
		int[] pixels = TEXTURES.get(boundFramebuffer);
		if (pixels != null && (mask & GL11.GL_COLOR_BUFFER_BIT) != 0) {
			Arrays.fill(pixels, channel(CLEAR_COLOR[3]) << 24 | channel(CLEAR_COLOR[2]) << 16
					| channel(CLEAR_COLOR[1]) << 8 | channel(CLEAR_COLOR[0]));
		}
	}

	private static int channel(float value) {
		return Math.round(Math.max(0.0F, Math.min(1.0F, value)) * 255.0F);
	}

	public static void setShader(Supplier<class_5944> program) {
		shader = program.get();
	}

	public static class_5944 getShader() {
		return shader;
	}

	public static void setShaderTexture(int unit, int id) {
		SHADER_TEXTURES[unit] = id;
	}

	public static int getShaderTexture(int unit) {
		return SHADER_TEXTURES[unit];
	}

	public static void setShaderColor(float r, float g, float b, float a) {
		SHADER_COLOR[0] = r;
		SHADER_COLOR[1] = g;
		SHADER_COLOR[2] = b;
		SHADER_COLOR[3] = a;
	}

	public static float[] getShaderColor() {
		return SHADER_COLOR;
	}

	/**
	 * The blend and depth-test switches here change no state, unlike Minecraft's, which set them
	 * in OpenGL.
	 */
	public static void enableBlend() {
	}

	public static void disableBlend() {
	}

	public static void defaultBlendFunc() {
	}

	public static void enableDepthTest() {
	}

	public static void disableDepthTest() {
	}
}
