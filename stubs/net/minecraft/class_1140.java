// Stand-in for Minecraft 1.20.1's SoundSystem (class_1140): plays <runDir>/sounds/<namespace>/<path>.wav through a real OpenAL device, ends sounds when their length has passed.
package net.minecraft;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.lwjgl.openal.AL;
import org.lwjgl.openal.AL10;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each played sound keeps a source handle and an end time in two maps filled together;
 * method_20185 closes those whose end time has passed.
 */
public class class_1140 {
	private static final Logger LOGGER = LoggerFactory.getLogger("SoundSystem");
	private static boolean openAl;
	private final Map<class_1113, class_4235.class_4236> field_18950 = new HashMap<>();
	private final Map<class_1113, Long> endTimes = new HashMap<>();
	private final File runDirectory;
	private long device;
	private long context;

	/** Opens the default OpenAL device and makes a context current; without one, sounds are tracked but silent. */
	public class_1140(File runDirectory) {
		this.runDirectory = runDirectory;
		try {
			device = ALC10.alcOpenDevice((ByteBuffer) null);
			if (device == 0L) {
				throw new IllegalStateException("no OpenAL device");
			}
			context = ALC10.alcCreateContext(device, (IntBuffer) null);
			ALC10.alcMakeContextCurrent(context);
			AL.createCapabilities(ALC.createCapabilities(device));
			openAl = true;
		} catch (Throwable t) {
			LOGGER.warn("OpenAL unavailable, sounds stay silent: {}", t.toString());
		}
	}

	static boolean openAlReady() {
		return openAl;
	}

	public void method_4854(class_1113 sound) {
		method_4852(sound, 0);
	}

	/** A sound without a readable file is skipped. */
	public void method_4852(class_1113 sound, int delay) {
		class_2960 id = sound.method_4775();
		File file = new File(runDirectory, "sounds/" + id.getNamespace() + "/" + id.getPath() + ".wav");
		if (!file.isFile()) {
			return;
		}
		AudioFormat format;
		ByteBuffer sample;
		try (AudioInputStream in = AudioSystem.getAudioInputStream(file)) {
			format = new AudioFormat(in.getFormat().getSampleRate(), 16, in.getFormat().getChannels(), true, false);
			byte[] pcm = AudioSystem.getAudioInputStream(format, in).readAllBytes();
			sample = ByteBuffer.allocateDirect(pcm.length).put(pcm).flip();
		} catch (IOException | UnsupportedAudioFileException | IllegalArgumentException e) {
			LOGGER.warn("Skipping sound {}: {}", id, e.toString());
			return;
		}
		class_4224 source = new class_4224();
		source.method_19642(new class_4231(sample, format));
		// The sound starts at once even with a delay: the game holds delayed sounds back that many
		// ticks, while here the delay only pushes the end time out.
		source.play(sound);
		field_18950.put(sound, new class_4235.class_4236(source));
		long lengthMs = (long) (sample.limit() / format.getFrameSize() * 1000L / format.getSampleRate());
		endTimes.put(sound, sound.method_4786() ? Long.MAX_VALUE : System.currentTimeMillis() + delay * 50L + lengthMs);
	}

	/**
	 * paused is ignored, so sounds keep ending while the game is paused.
	 */
	public void method_20185(boolean paused) {
		long now = System.currentTimeMillis();
		Iterator<Map.Entry<class_1113, class_4235.class_4236>> it = field_18950.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<class_1113, class_4235.class_4236> entry = it.next();
			if (endTimes.get(entry.getKey()) <= now) {
				entry.getValue().close();
				endTimes.remove(entry.getKey());
				it.remove();
			}
		}
	}

	/** Host: puts the OpenAL listener at the camera, as the game does each frame. */
	public void updateListener(class_243 pos) {
		if (openAl) {
			AL10.alListener3f(AL10.AL_POSITION, (float) pos.field_1352, (float) pos.field_1351, (float) pos.field_1350);
		}
	}

	/** Host: stops every sound and closes the OpenAL context and device (finishing the wave file). */
	public void close() {
		field_18950.values().forEach(class_4235.class_4236::close);
		field_18950.clear();
		endTimes.clear();
		if (openAl) {
			openAl = false;
			ALC10.alcMakeContextCurrent(0L);
			ALC10.alcDestroyContext(context);
			ALC10.alcCloseDevice(device);
		}
	}
}
