// Stand-in for Minecraft 1.20.1's BlockSoundGroup (class_2498): the one group the mod names.
package net.minecraft;

public class class_2498 {
	public static final class_2498 field_11533 = new class_2498();
}
