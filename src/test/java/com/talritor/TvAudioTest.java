/*
 * Tunes a television to an MP4 transmitter 40 blocks away and checks the OpenAL source at the
 * television's centre. Its gain must be 0.9, and audio must reach the openal.wav file the game
 * writes. sinkAt() is also used by the tape playback test to find the sink.
 */
package com.talritor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talritor.block.entity.Mp4TransmitterBlockEntity;
import com.talritor.block.entity.TelevisionBlockEntity;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.StandInGame;
import net.minecraft.class_2338;
import org.junit.jupiter.api.Test;
import org.lwjgl.openal.AL10;

class TvAudioTest {
    /** The OpenAL source placed at the tv's centre (its sink), or 0. */
    static int sinkAt(class_2338 tv) {
        float[] at = new float[3];
        for (int id = 1; id < 1024; id++) {
            // Listener-relative sources are skipped, because a sink is placed in the world.
            if (!AL10.alIsSource(id) || AL10.alGetSourcei(id, AL10.AL_SOURCE_RELATIVE) == AL10.AL_TRUE) continue;
            AL10.alGetSourcefv(id, AL10.AL_POSITION, at);
            // Matches the source position exactly to the block centre, x + 0.5, y + 0.5, z + 0.5.
            if (at[0] == tv.method_10263() + 0.5f && at[1] == tv.method_10264() + 0.5f && at[2] == tv.method_10260() + 0.5f) return id;
        }
        return 0;
    }

    @Test
    void tvPlaysTheMp4SoundAtGainOneMinusNoiseIntoTheWaveFile() throws Exception {
        Mp4TransmitterTest.clip();
        StandInGame g = Play.game();
        class_2338 tx = new class_2338(40, 64, 20), tv = new class_2338(40, 64, 60);
        try {
            g.placeBlock(tx, ModBlocks.MP4_TRANSMITTER);
            Mp4TransmitterBlockEntity mp4 = Play.serverBe(tx, Mp4TransmitterBlockEntity.class);
            mp4.setFrequency(3300);
            // The hour -1 goes both to the block entity and to the sync sent to clients, so the
            // sink can appear right away.
            mp4.setSchedule(-1, List.of("clip.mp4"));
            ModNetworking.sendMp4Sync(g.serverWorld(), tx, -1, mp4.getPlaylist());
            g.placeBlock(tv, ModBlocks.TELEVISION);
            Play.serverBe(tv, TelevisionBlockEntity.class).setChannel(3300);
            g.setPlayerPos(40.5, 63, 58.5, 0, 0);
            File wav = new File(g.client().field_1697, "openal.wav");
            // Skips a 68-byte header and rounds the data written so far down to a multiple of 8
            // bytes, so reading starts where new samples will be appended, aligned to 4-byte
            // floats. A 1000-byte file gives 68 + (932 & ~7) = 996.
            long from = 68 + ((wav.length() - 68) & ~7);
            assertTrue(Play.until(() -> sinkAt(tv) != 0, 3), "a sink at the tv");
            float[] gain = new float[1];
            AL10.alGetSourcef(sinkAt(tv), AL10.AL_GAIN, gain);
            assertEquals(0.9f, gain[0], 1e-4f);
            // 1.5 s of real time appends samples after the offset taken before the wait.
            g.run(1.5);
            ByteBuffer samples = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
            float loudest = 0;
            // Reads the new part as little-endian floats and keeps the largest magnitude.
            for (samples.position((int) from); samples.remaining() >= 4; ) loudest = Math.max(loudest, Math.abs(samples.getFloat()));
            assertTrue(loudest > 0.01f, "wave peak " + loudest);
        } finally {
            g.breakBlock(tx);
            g.breakBlock(tv);
        }
    }
}
