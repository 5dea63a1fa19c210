// Stand-in for Minecraft 1.20.1's ClientPlayerEntity (class_746): keeps the last action-bar message.
package net.minecraft;

public class class_746 extends class_1657 {
	class_2561 actionBar;

	public class_746(class_638 world) {
		super(world);
	}

	@Override
	public void method_7353(class_2561 message, boolean overlay) {
		if (overlay) actionBar = message;
	}
}
