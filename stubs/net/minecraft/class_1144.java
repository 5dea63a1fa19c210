// Stand-in for Minecraft 1.20.1's SoundManager (class_1144): hands sounds to the sound system.
package net.minecraft;

public class class_1144 {
	private final class_1140 soundSystem;

	public class_1144(class_1140 soundSystem) {
		this.soundSystem = soundSystem;
	}

	public void method_4872(class_1113 sound, int delay) {
		soundSystem.method_4852(sound, delay);
	}
}
