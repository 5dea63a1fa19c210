package com.talritor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talritor.block.entity.TapeJoinerBlockEntity;
import com.talritor.client.feed.TapeCodec;
import com.talritor.item.VideoTapeItem;

import java.util.Arrays;

import net.minecraft.StandInGame;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import org.junit.jupiter.api.Test;

class TapeJoinTest {
    @Test
    void joinerJoinsTwoTapesVideoAndAudioInOrder() throws Exception {
        class_2338 camera = new class_2338(-50, 64, 50), joiner = new class_2338(-45, 64, 55);
        class_1799 a = TapeRecordingTest.record(camera, 1.5, true);
        class_1799 b = TapeRecordingTest.record(camera, 1, false);
        StandInGame g = Play.game();
        try {
            g.placeBlock(joiner, ModBlocks.TAPE_JOINER);
            Play.standBy(joiner);
            for (class_1799 tape : new class_1799[] {a, b}) {
                g.setHeld(TapeRecordingTest.HAND, tape);
                g.useBlock(joiner, TapeRecordingTest.HAND);
            }
            g.useBlock(joiner, TapeRecordingTest.HAND);
            Play.ticks(1);
            g.click(342, 114);
            TapeJoinerBlockEntity be = Play.serverBe(joiner, TapeJoinerBlockEntity.class);
            assertTrue(Play.until(() -> VideoTapeItem.hasRecording(be.getOutput()), 10), "joined");
            class_1799 out = be.getOutput();
            int frames = VideoTapeItem.getFrames(a) + VideoTapeItem.getFrames(b);
            assertEquals(frames, VideoTapeItem.getFrames(out));
            assertEquals(frames, TapeCodec.read(TapeRecordingTest.dir(out)).frameCount);
            short[] first = TapeRecordingTest.audio(a), second = TapeRecordingTest.audio(b);
            short[] both = Arrays.copyOf(first, first.length + second.length);
            System.arraycopy(second, 0, both, first.length, second.length);
            assertArrayEquals(both, TapeRecordingTest.audio(out));
        } finally {
            g.breakBlock(joiner);
        }
    }
}
