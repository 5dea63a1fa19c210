/*
 * Joins recorded tapes on a tape joiner driven through its screen, and checks two things. A good
 * join gives an output tape whose frame count and audio samples are those of the inputs in order.
 * A chunk cut short makes the join stop with an error. startJoin() places the joiner, feeds the
 * tapes in and starts the join, cutFirstChunk() damages a tape file on disk, and failed() polls
 * TapeJoiner for a stopped run with a given error.
 */
package com.talritor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talritor.block.entity.TapeJoinerBlockEntity;
import com.talritor.client.TapeJoiner;
import com.talritor.client.feed.TapeAudioCodec;
import com.talritor.client.feed.TapeCodec;
import com.talritor.item.VideoTapeItem;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

import net.minecraft.StandInGame;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import org.junit.jupiter.api.Test;

class TapeJoinTest {
    private static final class_2338 CAMERA = new class_2338(-50, 64, 50), JOINER = new class_2338(-45, 64, 55);

    /** Places the joiner, puts the tapes in and clicks Start Join on its screen. */
    private static TapeJoinerBlockEntity startJoin(class_1799... tapes) {
        StandInGame g = Play.game();
        g.placeBlock(JOINER, ModBlocks.TAPE_JOINER);
        Play.standBy(JOINER);
        for (class_1799 tape : tapes) {
            g.setHeld(TapeRecordingTest.HAND, tape);
            g.useBlock(JOINER, TapeRecordingTest.HAND);
        }
        // This use comes after every tape is in, and only then is the screen's start button
        // clicked.
        g.useBlock(JOINER, TapeRecordingTest.HAND);
        Play.ticks(1);
        g.click(342, 114);
        return Play.serverBe(JOINER, TapeJoinerBlockEntity.class);
    }

    /** Halves the first chunk after the header, so its deflate stream stops short within its stored length. */
    private static void cutFirstChunk(File file, int headerSize) throws IOException {
        byte[] b = Files.readAllBytes(file.toPath());
        // Reads the first chunk's 4-byte big-endian length just after the header, and rest, the
        // offset of whatever follows that chunk.
        int len = ByteBuffer.wrap(b).getInt(headerSize), rest = headerSize + 4 + len;
        // Writes the header, half the length, the first half of the chunk's bytes and everything
        // after the chunk. With len 1000 the stored length becomes 500, and the file shrinks by
        // 500 bytes.
        Files.write(file.toPath(), ByteBuffer.allocate(b.length - len + len / 2).put(b, 0, headerSize)
                .putInt(len / 2).put(b, headerSize + 4, len / 2).put(b, rest, b.length - rest).array());
    }

    private static boolean failed(String error) {
        TapeJoiner joiner = TapeJoiner.getInstance();
        // A running join or a different error returns false, so polling this waits for the run to
        // stop with that exact error prefix.
        return !joiner.isRunning() && joiner.getError() != null && joiner.getError().startsWith(error);
    }

    @Test
    void joinerJoinsTwoTapesVideoAndAudioInOrder() throws Exception {
        class_1799 a = TapeRecordingTest.record(CAMERA, 1.5, true);
        class_1799 b = TapeRecordingTest.record(CAMERA, 1, false);
        try {
            TapeJoinerBlockEntity be = startJoin(a, b);
            assertTrue(Play.until(() -> VideoTapeItem.hasRecording(be.getOutput()), 10), "joined");
            class_1799 out = be.getOutput();
            // The output must hold exactly the sum of both tapes' frames, both in its item data
            // and in the video file on disk.
            int frames = VideoTapeItem.getFrames(a) + VideoTapeItem.getFrames(b);
            assertEquals(frames, VideoTapeItem.getFrames(out));
            assertEquals(frames, TapeCodec.read(TapeRecordingTest.dir(out)).frameCount);
            short[] first = TapeRecordingTest.audio(a), second = TapeRecordingTest.audio(b);
            // The expected audio is a's samples followed by b's, so the check also fixes their
            // order.
            short[] both = Arrays.copyOf(first, first.length + second.length);
            System.arraycopy(second, 0, both, first.length, second.length);
            assertArrayEquals(both, TapeRecordingTest.audio(out));
        } finally {
            Play.game().breakBlock(JOINER);
        }
    }

    @Test
    void aChunkCutShortFailsTheJoinInsteadOfHanging() throws Exception {
        class_1799 a = TapeRecordingTest.record(CAMERA, 1, true);
        class_1799 b = TapeRecordingTest.record(CAMERA, 1, false);
        try {
            // Cuts the audio of a, the first tape, so the failure comes from audio decoding.
            cutFirstChunk(new File(TapeRecordingTest.dir(a), TapeAudioCodec.FILE_NAME), TapeAudioCodec.HEADER_SIZE);
            TapeJoinerBlockEntity be = startJoin(a, b);
            assertTrue(Play.until(() -> failed("Audio join failed"), 5), "audio decoding ends");
            // A few steps let the stopped join show on the block entity: no recording on the
            // output and no join in progress.
            Play.ticks(3);
            assertFalse(VideoTapeItem.hasRecording(be.getOutput()));
            assertFalse(be.isJoining());

            cutFirstChunk(new File(TapeRecordingTest.dir(b), TapeCodec.FILE_NAME), TapeCodec.HEADER_SIZE);
            // The same click as in startJoin starts a new join with the tapes still inside.
            Play.game().click(342, 114);
            assertTrue(Play.until(() -> failed("Corrupt frame"), 5), "video decoding ends");
        } finally {
            Play.game().breakBlock(JOINER);
        }
    }
}
