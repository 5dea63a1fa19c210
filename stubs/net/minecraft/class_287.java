// Stand-in for Minecraft 1.20.1's BufferBuilder (class_287): counts the vertices since begin.
package net.minecraft;

import org.joml.Matrix4f;

/**
 * Keeps no vertex data, unlike Minecraft's buffer; only counts finished vertices.
 */
public class class_287 implements class_4588 {
	int vertices;

	public void method_1328(class_293.class_5596 mode, class_293 format) {
		vertices = 0;
	}

	@Override
	public class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
		return this;
	}

	@Override
	public class_4588 method_22913(float u, float v) {
		return this;
	}

	@Override
	public class_4588 method_22915(float r, float g, float b, float a) {
		return this;
	}

	@Override
	public class_4588 method_1336(int r, int g, int b, int a) {
		return this;
	}

	@Override
	public void method_1344() {
		vertices++;
	}
}
