/*
 * Checks two things. Breaking a tape machine drops its tapes at the block centre and removes what
 * it had registered with the client managers. Unloading a chunk drops the camera and tape feeds,
 * and loading it again brings them back. Every block goes through place(), which records its
 * position in PLACED, and breakAll() breaks them all after each test. breakAll() first reloads
 * chunk (2, -3), because the second test unloads it.
 */
package com.talritor.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talritor.ModBlocks;
import com.talritor.Play;
import com.talritor.block.entity.CameraBlockEntity;
import com.talritor.block.entity.TapeJoinerBlockEntity;
import com.talritor.block.entity.TapeTransmitterBlockEntity;
import com.talritor.client.TapeRecorder;
import com.talritor.client.TvChannelManager;
import com.talritor.item.VideoTapeItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class BreakingTest {
    private static final TvChannelManager TV = TvChannelManager.getInstance();
    private static final List<class_2338> PLACED = new ArrayList<>();

    @AfterEach
    void breakAll() {
        // The second test's blocks at x 34 and 36, z -40, lie in chunk (34 >> 4, -40 >> 4) = (2,
        // -3). Loading it again lets them be broken after an unload.
        Play.game().loadChunk(2, -3);
        PLACED.forEach(Play.game()::breakBlock);
        PLACED.clear();
        // Two steps let the breaks take effect before the next test.
        Play.ticks(2);
    }

    private static class_2338 place(int x, int z, class_2248 block) {
        // Adds the position to PLACED before the block goes in, so breakAll() still removes it if
        // a later step fails.
        PLACED.add(new class_2338(x, 64, z));
        return Tapes.place(PLACED.get(PLACED.size() - 1), block);
    }

    /** Breaks the block; the recording ids ("" when blank) of the tapes then lying at its centre. */
    private static List<String> breakAndCollect(class_2338 pos) {
        Play.game().breakBlock(pos);
        Play.ticks(2);
        // Compares item coordinates exactly with the block centre, so only items spawned there
        // count.
        return Play.game().itemEntities().stream().filter(i -> i.getX() == pos.method_10263() + 0.5
                && i.getY() == pos.method_10264() + 0.5 && i.getZ() == pos.method_10260() + 0.5)
            .map(i -> VideoTapeItem.getRecordingId(i.getStack())).toList();
    }

    @Test
    void brokenTapeMachinesDropTheirTapesAtTheCentreAndLeaveTheClients() {
        class_1799 a = Tapes.recorded(0);
        class_1799 b = Tapes.recorded(1);
        String idA = VideoTapeItem.getRecordingId(a);

        class_2338 camera = place(22, -50, ModBlocks.TAPE_CAMERA);
        Tapes.insert(camera, Play.blankTape());
        Tapes.toggle(camera);
        // A frame count of 0 or more means a recording is running, and -1 after the break means
        // the recorder dropped it.
        assertTrue(TapeRecorder.getInstance().getFrameCount(camera) >= 0);
        assertEquals(1, breakAndCollect(camera).size());
        assertEquals(-1, TapeRecorder.getInstance().getFrameCount(camera));

        class_2338 transmitter = place(24, -50, ModBlocks.TAPE_TRANSMITTER);
        Play.serverBe(transmitter, TapeTransmitterBlockEntity.class).setFrequency(2600);
        class_2338 player = place(26, -50, ModBlocks.TAPE_PLAYER);
        Tapes.insert(transmitter, a);
        Tapes.insert(player, b);
        assertNotNull(TV.getTapeFeed(transmitter));
        assertNotNull(TV.getTapeFeed(player));
        assertEquals(List.of(idA), breakAndCollect(transmitter));
        assertEquals(List.of(VideoTapeItem.getRecordingId(b)), breakAndCollect(player));
        assertNull(TV.getTapeFeed(transmitter));
        assertNull(TV.getTapeFeed(player));

        class_2338 copier = place(28, -50, ModBlocks.TAPE_COPIER);
        Tapes.insert(copier, a, Play.blankTape());
        // The copier drops its recorded tape first, then the blank one, and the list asserts that
        // order.
        assertEquals(List.of(idA, ""), breakAndCollect(copier));

        class_2338 joiner = place(30, -50, ModBlocks.TAPE_JOINER);
        Tapes.insert(joiner, a, b);
        Tapes.open(joiner);
        Play.game().click(342, 114);
        TapeJoinerBlockEntity server = Play.serverBe(joiner, TapeJoinerBlockEntity.class);
        // Polls up to 10 s for the join to fill the output slot, then reads the new recording id.
        assertTrue(Play.until(() -> !server.getOutput().method_7960(), 10));
        String joined = VideoTapeItem.getRecordingId(server.getOutput());
        Tapes.insert(joiner, Play.blankTape(), a);
        // After the join, a blank tape and a again go in; breaking drops the blank, a, then the
        // joined output.
        assertEquals(List.of("", idA, joined), breakAndCollect(joiner));
    }

    @Test
    void chunkUnloadDropsCameraAndTapeFeedsAndChunkLoadAddsThemBack() {
        class_1799 tape = Tapes.recorded(0);
        class_2338 camera = place(34, -40, ModBlocks.CAMERA);
        Play.serverBe(camera, CameraBlockEntity.class).setFrequency(2500);
        class_2338 transmitter = place(36, -40, ModBlocks.TAPE_TRANSMITTER);
        Play.serverBe(transmitter, TapeTransmitterBlockEntity.class).setFrequency(2501);
        Tapes.insert(transmitter, tape);
        // Three steps let the camera feed and the tape feed start before they are checked.
        Play.ticks(3);
        class_2338 tv = new class_2338(34, 64, -36);
        // The position (34, 64, -36) lies 4 blocks from the camera, which must be the source it
        // finds.
        TvChannelManager.TvSource live = TV.findSource(tv, 2500);
        assertEquals(camera, live.sourcePos);
        assertNotEquals(-1, live.feed.getTextureId());
        assertNotNull(TV.getTapeFeed(transmitter));

        Play.game().unloadChunk(2, -3);
        assertEquals(-1, live.feed.getTextureId());
        assertNull(TV.getTapeFeed(transmitter));
        Play.game().loadChunk(2, -3);
        // Reloading creates a new feed object instead of reusing the one the unload cleared.
        assertNotSame(live.feed, TV.findSource(tv, 2500).feed);
        assertNotNull(TV.getTapeFeed(transmitter));
    }
}
