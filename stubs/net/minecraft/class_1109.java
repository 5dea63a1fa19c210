// Stand-in for Minecraft 1.20.1's PositionedSoundInstance (class_1109): a sound at a fixed place.
package net.minecraft;

public class class_1109 implements class_1113 {
	private final class_2960 id;
	private final class_3419 category;
	private final float volume;
	private final float pitch;
	private final boolean repeat;
	private final class_1113.class_1114 attenuation;
	private final double x;
	private final double y;
	private final double z;
	private final boolean relative;

	/**
	 * Ignores random and repeatDelay, which the game's sound instance keeps for picking a sound
	 * variant and for its repeat delay.
	 */
	public class_1109(class_2960 id, class_3419 category, float volume, float pitch, class_5819 random, boolean repeat,
			int repeatDelay, class_1113.class_1114 attenuation, double x, double y, double z, boolean relative) {
		this.id = id;
		this.category = category;
		this.volume = volume;
		this.pitch = pitch;
		this.repeat = repeat;
		this.attenuation = attenuation;
		this.x = x;
		this.y = y;
		this.z = z;
		this.relative = relative;
	}

	@Override
	public class_2960 method_4775() {
		return id;
	}

	@Override
	public class_3419 method_4774() {
		return category;
	}

	@Override
	public float method_4781() {
		return volume;
	}

	@Override
	public float method_4782() {
		return pitch;
	}

	@Override
	public double method_4784() {
		return x;
	}

	@Override
	public double method_4779() {
		return y;
	}

	@Override
	public double method_4778() {
		return z;
	}

	@Override
	public boolean method_4787() {
		return relative;
	}

	@Override
	public class_1113.class_1114 method_4777() {
		return attenuation;
	}

	@Override
	public boolean method_4786() {
		return repeat;
	}
}
