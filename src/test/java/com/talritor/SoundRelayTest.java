/*
 * Plays a tone near a camera whose frequency a television 40 blocks away is tuned to, then reads
 * the gains of the sounds playing in OpenAL. A tone near the camera shows up twice, at gain 1 and
 * at 0.8, while a tone 33 blocks from the camera shows up only once.
 */
package com.talritor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talritor.block.entity.CameraBlockEntity;
import com.talritor.block.entity.TelevisionBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.StandInGame;
import net.minecraft.class_2338;
import org.junit.jupiter.api.Test;
import org.lwjgl.openal.AL10;

class SoundRelayTest {
    /** Gains of the sounds now playing, sorted. */
    private static List<Float> playing() {
        List<Float> gains = new ArrayList<>();
        float[] gain = new float[1];
        // Scans OpenAL source ids 1 to 1023 and keeps only those that exist, are listener-relative
        // and are playing right now.
        for (int id = 1; id < 1024; id++) {
            if (!AL10.alIsSource(id) || AL10.alGetSourcei(id, AL10.AL_SOURCE_RELATIVE) != AL10.AL_TRUE
                    || AL10.alGetSourcei(id, AL10.AL_SOURCE_STATE) != AL10.AL_PLAYING) continue;
            AL10.alGetSourcef(id, AL10.AL_GAIN, gain);
            gains.add(gain[0]);
        }
        // Sorting by natural order makes the list comparable with an ascending expected list,
        // whatever order the ids come in.
        gains.sort(null);
        return gains;
    }

    @Test
    void soundNearAShownCameraIsReplayedAtTheTvQuieterWithDistance() throws Exception {
        StandInGame g = Play.game();
        class_2338 camera = new class_2338(30, 64, 20), tv = new class_2338(30, 64, 60);
        try {
            g.placeBlock(camera, ModBlocks.CAMERA);
            Play.serverBe(camera, CameraBlockEntity.class).setFrequency(3400);
            g.placeBlock(tv, ModBlocks.TELEVISION);
            Play.serverBe(tv, TelevisionBlockEntity.class).setChannel(3400);
            // The tone lasts 0.3 s, so the half second of real time before each tone lets any
            // earlier sound end before playing() counts.
            g.run(0.5);
            TapeRecordingTest.tone(new class_2338(30, 64, 25));
            g.tick();
            // The camera at z 20 and the television at z 60 are 40 blocks apart, and the extra
            // source's 0.8 is 1 minus the noise of 0.2 named in the message.
            assertEquals(List.of(0.8f, 1f), playing(), "camera 40 blocks away: noise 0.2");
            g.run(0.5);
            // (63, 64, 20) lies 33 blocks along x from the camera at (30, 64, 20), so only the
            // gain-1 sound remains.
            TapeRecordingTest.tone(new class_2338(63, 64, 20));
            g.tick();
            assertEquals(List.of(1f), playing(), "33 blocks from the camera");
        } finally {
            g.breakBlock(camera);
            g.breakBlock(tv);
        }
    }
}
