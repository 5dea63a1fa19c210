// Stand-in for Minecraft 1.20.1's TextFieldWidget (class_342): typing at the end, Backspace, max length; keys and chars only while focused.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_342 implements class_437.Widget {
	private final class_327 textRenderer;
	private final int x;
	private final int y;
	private final int width;
	private final int height;
	private String text = "";
	private int maxLength = 32;
	private boolean focused;

	public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
		this.textRenderer = textRenderer;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void method_1852(String text) {
		this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
	}

	public String method_1882() {
		return text;
	}

	public void method_1880(int maxLength) {
		this.maxLength = maxLength;
		method_1852(text);
	}

	@Override
	public void setFocused(boolean focused) {
		this.focused = focused;
	}

	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
	}

	/**
	 * Only Backspace is handled, removing the last character; Minecraft's field edits at a cursor
	 * and also handles Delete, arrows, Home, End and selection.
	 */
	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		if (!focused || keyCode != GLFW.GLFW_KEY_BACKSPACE) {
			return false;
		}
		if (!text.isEmpty()) {
			text = text.substring(0, text.length() - 1);
		}
		return true;
	}

	@Override
	public boolean method_25400(char chr, int modifiers) {
		if (!focused || chr < ' ' || chr == 127 || chr == '\u00a7') {
			return false;
		}
		if (text.length() < maxLength) {
			text += chr;
		}
		return true;
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		context.method_27534(textRenderer, class_2561.method_43470(text), x + width / 2, y + (height - 8) / 2, 0xE0E0E0);
	}
}
