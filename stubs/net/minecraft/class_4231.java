// Stand-in for Minecraft 1.20.1's StaticSound (class_4231): decoded PCM and its format; uploaded to an OpenAL buffer when one is open.
package net.minecraft;

import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

import org.lwjgl.openal.AL10;

public class class_4231 {
	private final ByteBuffer field_18916;
	private final AudioFormat field_18917;

	public class_4231(ByteBuffer sample, AudioFormat format) {
		this.field_18916 = sample;
		this.field_18917 = format;
	}

	/** A new OpenAL buffer holding the sample (16-bit PCM, mono or stereo), or 0 when it cannot be made. */
	int createAlBuffer() {
		int channels = field_18917.getChannels();
		if (field_18917.getSampleSizeInBits() != 16 || channels < 1 || channels > 2) {
			return 0;
		}
		int buffer = AL10.alGenBuffers();
		AL10.alBufferData(buffer, channels == 1 ? AL10.AL_FORMAT_MONO16 : AL10.AL_FORMAT_STEREO16, field_18916,
				(int) field_18917.getSampleRate());
		return buffer;
	}
}
