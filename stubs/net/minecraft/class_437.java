// Stand-in for Minecraft 1.20.1's Screen (class_437): widgets, focus, input dispatch; draws only the text its parts record.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

public class class_437 {
	protected final class_2561 field_22785;
	public int field_22789;
	public int field_22790;
	protected class_310 field_22787;
	protected class_327 field_22793;
	private final List<Widget> children = new ArrayList<>();
	private Widget focused;

	/** Host: what a screen holds (the game's Element and Drawable in one). */
	public interface Widget {
		void method_25394(class_332 context, int mouseX, int mouseY, float delta);

		default boolean method_25402(double mouseX, double mouseY, int button) {
			return false;
		}

		default boolean method_25404(int keyCode, int scanCode, int modifiers) {
			return false;
		}

		default boolean method_25400(char chr, int modifiers) {
			return false;
		}

		default void setFocused(boolean focused) {
		}
	}

	protected class_437(class_2561 title) {
		this.field_22785 = title;
	}

	public void method_25423(class_310 client, int width, int height) {
		this.field_22787 = client;
		this.field_22793 = client.textRenderer;
		this.field_22789 = width;
		this.field_22790 = height;
		method_41843();
	}

	protected void method_25426() {
	}

	protected void method_41843() {
		children.clear();
		focused = null;
		method_25426();
	}

	protected <T extends Widget> T method_37063(T child) {
		children.add(child);
		return child;
	}

	protected void method_48265(Widget child) {
		if (focused != null) {
			focused.setFocused(false);
		}
		focused = child;
		child.setFocused(true);
	}

	public void method_25419() {
		field_22787.method_1507(null);
	}

	/**
	 * Draws no background, unlike Minecraft's screen, which paints a gradient or texture there.
	 */
	public void method_25420(class_332 context) {
	}

	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		for (Widget child : children) {
			child.method_25394(context, mouseX, mouseY, delta);
		}
	}

	/** The first child that takes the click gets the focus (if it is still on the screen afterwards). */
	public boolean method_25402(double mouseX, double mouseY, int button) {
		for (Widget child : children) {
			if (child.method_25402(mouseX, mouseY, button)) {
				if (children.contains(child)) {
					method_48265(child);
				}
				return true;
			}
		}
		return false;
	}

	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		// Escape always closes here; Minecraft first checks whether the screen closes on Escape,
		// then also moves focus with Tab and arrow keys, which this stub ignores.
		if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
			method_25419();
			return true;
		}
		return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
	}

	public boolean method_25400(char chr, int modifiers) {
		return focused != null && focused.method_25400(chr, modifiers);
	}
}
