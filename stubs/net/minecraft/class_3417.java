// Stand-in for Minecraft 1.20.1's SoundEvents (class_3417): the two sounds the mod plays.
package net.minecraft;

public final class class_3417 {
	public static final class_3414 field_15228 = new class_3414(new class_2960("minecraft", "block.dispenser.dispense"));
	public static final class_6880.class_6883<class_3414> field_15015 = new class_6880.class_6883<>(new class_3414(new class_2960("minecraft", "ui.button.click")));

	private class_3417() {
	}
}
