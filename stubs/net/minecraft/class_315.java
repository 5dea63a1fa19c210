// Stand-in for Minecraft 1.20.1's GameOptions (class_315): every sound volume at 1.0.
package net.minecraft;

public class class_315 {
	public float method_1630(class_3419 category) {
		return 1.0F;
	}
}
