// Stand-in for Minecraft 1.20.1's PlayerEntity (class_1657): inventory, eye height, messages.
package net.minecraft;

public abstract class class_1657 extends class_1309 {
	private final class_1661 inventory = new class_1661();

	protected class_1657(class_1937 world) {
		super(world);
	}

	public class_1661 method_31548() {
		return inventory;
	}

	@Override
	protected double eyeHeight() {
		return 1.62;
	}

	public abstract void method_7353(class_2561 message, boolean overlay);
}
