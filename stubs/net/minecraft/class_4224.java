// Stand-in for Minecraft 1.20.1's Source (class_4224): one OpenAL source when a device is open, otherwise a placeholder.
package net.minecraft;

import org.lwjgl.openal.AL10;

public class class_4224 {
	private int source;
	private int buffer;

	public void method_19642(class_4231 sound) {
		if (class_1140.openAlReady()) {
			source = AL10.alGenSources();
			buffer = sound.createAlBuffer();
			AL10.alSourcei(source, AL10.AL_BUFFER, buffer);
		}
	}

	public void method_19643(class_4234 stream) {
	}

	/** Plays at the listener, as loud as the sound's volume, with its pitch. */
	void play(class_1113 sound) {
		if (source != 0) {
			AL10.alSourcei(source, AL10.AL_SOURCE_RELATIVE, AL10.AL_TRUE);
			AL10.alSourcef(source, AL10.AL_GAIN, sound.method_4781());
			AL10.alSourcef(source, AL10.AL_PITCH, sound.method_4782());
			AL10.alSourcei(source, AL10.AL_LOOPING, sound.method_4786() ? AL10.AL_TRUE : AL10.AL_FALSE);
			AL10.alSourcePlay(source);
		}
	}

	void close() {
		if (source != 0) {
			AL10.alSourceStop(source);
			AL10.alDeleteSources(source);
			if (buffer != 0) {
				AL10.alDeleteBuffers(buffer);
			}
			source = buffer = 0;
		}
	}
}
