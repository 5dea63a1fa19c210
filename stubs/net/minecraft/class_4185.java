// Stand-in for Minecraft 1.20.1's ButtonWidget (class_4185) with its Builder and PressAction: pressed by a left click while active.
package net.minecraft;

public class class_4185 implements class_437.Widget {
	public boolean field_22763 = true;
	private final class_2561 message;
	private final class_4241 onPress;
	private final int x;
	private final int y;
	private final int width;
	private final int height;

	private class_4185(class_7840 builder) {
		this.message = builder.message;
		this.onPress = builder.onPress;
		this.x = builder.x;
		this.y = builder.y;
		this.width = builder.width;
		this.height = builder.height;
	}

	public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
		return new class_7840(message, onPress);
	}

	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		if (!field_22763 || button != 0 || mouseX < x || mouseY < y || mouseX >= x + width || mouseY >= y + height) {
			return false;
		}
		// The press action runs with no click sound, and Enter or Space never press this button;
		// Minecraft's plays the sound first and presses on those keys.
		onPress.onPress(this);
		return true;
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		context.method_27534(class_310.method_1551().textRenderer, message, x + width / 2, y + (height - 8) / 2,
				field_22763 ? 0xFFFFFF : 0xA0A0A0);
	}

	public interface class_4241 {
		void onPress(class_4185 button);
	}

	public static class class_7840 {
		private final class_2561 message;
		private final class_4241 onPress;
		private int x;
		private int y;
		private int width = 150;
		private int height = 20;

		class_7840(class_2561 message, class_4241 onPress) {
			this.message = message;
			this.onPress = onPress;
		}

		public class_7840 method_46434(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			return this;
		}

		public class_4185 method_46431() {
			return new class_4185(this);
		}
	}
}
