/*
 * Records tapes through a tape camera's screen and checks the result. The helpers record(), dir()
 * and audio() are shared with the joiner, playback and breaking tests, and tone() with the sound
 * relay test. record() stores how long recording ran in recordedSeconds, and the test reads it
 * straight afterwards to bound the frame count. The test then finds the one 0.3 s tone in the
 * tape's decoded audio.
 */
package com.talritor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talritor.block.entity.TapeCameraBlockEntity;
import com.talritor.client.feed.TapeAudioCodec;
import com.talritor.client.feed.TapeCodec;
import com.talritor.item.VideoTapeItem;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.minecraft.StandInGame;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class TapeRecordingTest {
    static final class_1268 HAND = class_1268.MAIN_HAND;
    /** Seconds between Start Recording and Stop Recording in the last {@link #record}. */
    static double recordedSeconds;

    /** Plays run/sounds/test/tone.wav (0.3 s, written on first use) from the server world at pos. */
    static void tone(class_2338 pos) throws IOException {
        File wav = new File(Play.game().client().field_1697, "sounds/test/tone.wav");
        // The file is written only when missing, so later calls reuse it.
        if (!wav.isFile()) {
            wav.getParentFile().mkdirs();
            // 6615 samples at 22050 Hz last 0.3 s, with two bytes each.
            byte[] pcm = new byte[2 * 6615];
            for (int i = 0; i < pcm.length / 2; i++) {
                // A sine of amplitude 16000 that advances 0.125 radians a sample, stored low byte
                // first to match the little-endian format below.
                short s = (short) (16000 * Math.sin(i * 0.125));
                pcm[2 * i] = (byte) s;
                pcm[2 * i + 1] = (byte) (s >> 8);
            }
            AudioFormat format = new AudioFormat(22050, 16, 1, true, false);
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / 2),
                    AudioFileFormat.Type.WAVE, wav);
        }
        // Passing null as the player plays the sound for everyone near pos.
        Play.game().serverWorld().method_8396(null, pos, new class_3414(new class_2960("test", "tone")), class_3419.field_15245, 1f, 1f);
    }

    /** Records a fresh tape at 10 fps through the tape camera's screen, the tone played at the camera halfway. */
    static class_1799 record(class_2338 pos, double seconds, boolean sound) throws IOException {
        StandInGame g = Play.game();
        g.placeBlock(pos, ModBlocks.TAPE_CAMERA);
        try {
            Play.standBy(pos);
            g.setHeld(HAND, Play.blankTape());
            g.useBlock(pos, HAND);
            g.setHeld(HAND, class_1799.field_8037);
            g.useBlock(pos, HAND);
            Play.ticks(1);
            g.click(427, 62);
            g.pressKey(GLFW.GLFW_KEY_BACKSPACE);
            g.type("10");
            g.click(427, 92);
            g.click(427, 126);
            // Timing starts just before the first step after the clicks, so recordedSeconds covers
            // the two real-time halves plus the steps around them.
            long start = System.nanoTime();
            Play.ticks(1);
            g.run(seconds / 2);
            // The tone plays halfway through, which keeps it clear of the start and end of the
            // recording.
            if (sound) tone(pos);
            g.run(seconds / 2);
            g.useBlock(pos, HAND);
            Play.ticks(1);
            g.click(427, 126);
            recordedSeconds = (System.nanoTime() - start) / 1e9;
            Play.ticks(2);
            // Reads the tape back from the server block entity before the finally block breaks the
            // camera.
            return Play.serverBe(pos, TapeCameraBlockEntity.class).getTape().method_7972();
        } finally {
            g.breakBlock(pos);
        }
    }

    static File dir(class_1799 tape) {
        return new File(Play.game().client().field_1697, "tapes/" + VideoTapeItem.getRecordingId(tape));
    }

    /** A tape's audio as 16-bit samples, chunk after chunk. */
    static short[] audio(class_1799 tape) throws IOException {
        TapeAudioCodec.Decoded d = TapeAudioCodec.read(dir(tape));
        // The result has chunks × chunkSamples samples; each chunk decodes into the same scratch
        // array before it is copied to its offset.
        short[] pcm = new short[d.chunks.size() * d.chunkSamples], chunk = new short[d.chunkSamples];
        for (int i = 0; i < d.chunks.size(); i++) {
            TapeAudioCodec.decodeChunk(d.chunks.get(i), d.chunkSamples, chunk);
            System.arraycopy(chunk, 0, pcm, i * d.chunkSamples, chunk.length);
        }
        return pcm;
    }

    @Test
    void recordsFramesAtItsFpsAndTheSoundNearIt() throws IOException {
        class_1799 tape = record(new class_2338(-40, 64, 40), 2, true);
        TapeCodec.Decoded video = TapeCodec.read(dir(tape));
        assertEquals(10, video.fps);
        assertEquals(VideoTapeItem.getFrames(tape), video.frameCount);
        // Allows 2 frames per second of slack either way. A 2.2 s recording expects 22 frames,
        // give or take 4.4.
        assertEquals(10 * recordedSeconds, video.frameCount, 2 * recordedSeconds, "frames in " + recordedSeconds + " s");
        short[] pcm = audio(tape);
        int first = -1, last = -1;
        for (int i = 0; i < pcm.length; i++) {
            // Samples quieter than 1000 are skipped, so first and last mark where the tone begins
            // and ends.
            if (Math.abs(pcm[i]) < 1000) continue;
            if (first < 0) first = i;
            last = i;
        }
        // At the 8 kHz the message names, 16000 samples are 2 s and the 0.3 s tone spans about
        // 2400 samples, which falls inside the 1500 to 3000 window.
        assertTrue(pcm.length >= 16000 && first >= 0 && last - first > 1500 && last - first < 3000,
                "the 0.3 s tone once at 8 kHz: samples " + first + ".." + last + " of " + pcm.length);
    }
}
