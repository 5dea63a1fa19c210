/*
 * Drives the tape joiner. One test joins two recorded tapes: it waits for the asynchronous join to
 * produce an output, checks that the output's frames equal the sum of the inputs, and ejects it.
 * The other fills all twelve slots, sees a join refused with only one recorded tape, ejects a slot
 * by clicking it, adds a second recorded tape, starts a join and cancels it. After the cancel, no
 * output appears and both sources remain.
 */
package com.talritor.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talritor.ModBlocks;
import com.talritor.Play;
import com.talritor.block.entity.TapeJoinerBlockEntity;
import com.talritor.client.TapeJoiner;
import com.talritor.item.VideoTapeItem;

import net.minecraft.StandInGame;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TapeJoinerTest {
    private static final class_2338 POS = new class_2338(55, 64, -40);

    @AfterEach
    void breakJoiner() {
        Play.game().breakBlock(POS);
        Play.ticks(2);
    }

    @Test
    void joinsTwoRecordedTapesAndEjectsTheOutput() {
        class_1799 a = Tapes.recorded(0);
        class_1799 b = Tapes.recorded(1);
        // The output must hold the sum of both inputs; for example, 3 and 4 frames give 7.
        int frames = VideoTapeItem.getFrames(a) + VideoTapeItem.getFrames(b);
        Tapes.insert(Tapes.place(POS, ModBlocks.TAPE_JOINER), a, b);
        Tapes.open(POS);
        Play.game().screenText();
        Play.game().click(342, 114);
        TapeJoinerBlockEntity server = Play.serverBe(POS, TapeJoinerBlockEntity.class);
        // The join finishes over later ticks, so the test polls until the server's output slot is
        // filled.
        assertTrue(Play.until(() -> !server.getOutput().method_7960(), 10));
        assertFalse(server.isJoining());
        // A count of 0 shows the join consumed both recorded sources.
        assertEquals(0, server.recordedCount());
        assertTrue(Play.game().screenText().contains("Output: " + frames + "f @5fps"));
        Tapes.click(427, 140);
        assertEquals(frames, VideoTapeItem.getFrames(Tapes.lastGiven()));
        assertTrue(Play.clientBe(POS, TapeJoinerBlockEntity.class).getOutput().method_7960());
    }

    @Test
    void twelveSlotsTwoRecordedTapesToStartSlotClickEjectsAndCancelStops() {
        class_1799 b = Tapes.recorded(1);
        StandInGame g = Play.game();
        Tapes.insert(Tapes.place(POS, ModBlocks.TAPE_JOINER), Tapes.recorded(0));
        class_1799 blanks = Play.blankTape();
        // One recorded tape is already in. Uses 1 to 11 fill slots 2 to 12, the twelfth use is
        // refused, and one blank stays in hand.
        blanks.method_7939(12);
        g.setHeld(Tapes.HAND, blanks);
        for (int i = 0; i < 12; i++) g.useBlock(POS, Tapes.HAND);
        Play.ticks(2);
        assertEquals("All joiner slots are full.", g.actionBar());
        assertEquals(1, blanks.getCount());

        Tapes.open(POS);
        Tapes.click(342, 114);
        // Only one of the twelve tapes is recorded, so the join does not start.
        assertTrue(g.screenText().contains("Join could not start."));
        TapeJoinerBlockEntity server = Play.serverBe(POS, TapeJoinerBlockEntity.class);
        assertFalse(server.isJoining());
        // Clicking this slot ejects it, and the next lines expect slot index 11 to be empty and
        // the ejected tape to be blank.
        Tapes.click(532 + 48, 70 + 7);
        assertTrue(server.getSources()[11].method_7960());
        assertFalse(VideoTapeItem.hasRecording(Tapes.lastGiven()));

        Tapes.insert(POS, b);
        Tapes.open(POS);
        g.click(342, 114);
        // Runs the server's queued tasks so the start request is applied before isJoining is
        // checked.
        g.server().runTasks();
        assertTrue(server.isJoining());
        // The cancel click: the test waits for the client TapeJoiner to stop, then gives the
        // server three ticks to see it.
        g.click(512, 114);
        Play.ticks(1);
        assertTrue(Play.until(() -> !TapeJoiner.getInstance().isRunning(), 10));
        Play.ticks(3);
        assertFalse(server.isJoining());
        assertTrue(server.getOutput().method_7960());
        // Cancelling consumed nothing, so both recorded tapes are still in the slots.
        assertEquals(2, server.recordedCount());
    }
}
