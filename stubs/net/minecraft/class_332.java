// Stand-in for Minecraft 1.20.1's DrawContext (class_332): draws nothing, records the text drawn in order.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
	private final List<String> texts = new ArrayList<>();

	public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
		texts.add(text.getString());
	}

	public void method_25294(int x1, int y1, int x2, int y2, int color) {
	}

	public void method_49601(int x, int y, int width, int height, int color) {
	}

	/** Host: the strings drawn so far. */
	public List<String> texts() {
		return texts;
	}
}
