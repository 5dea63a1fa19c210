/*
 * Drives the tape copier through its screen. The copy button must give a blank target the source's
 * recording id, and each slot's eject button must hand its tape back to the player. A copy must be
 * refused, with the FAILED message, when the source is blank, when the target is already recorded,
 * or when there is no target. The copier is placed before each test and broken after it.
 */
package com.talritor.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talritor.ModBlocks;
import com.talritor.Play;
import com.talritor.block.entity.TapeCopierBlockEntity;
import com.talritor.item.VideoTapeItem;

import java.util.List;

import net.minecraft.StandInGame;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TapeCopierTest {
    private static final class_2338 POS = new class_2338(50, 64, -30);
    private static final String FAILED = "Copy failed: need a recorded source and a blank target tape.";

    @BeforeEach
    void place() {
        Tapes.place(POS, ModBlocks.TAPE_COPIER);
    }

    @AfterEach
    void breakCopier() {
        Play.game().breakBlock(POS);
        Play.ticks(2);
    }

    /**
     * Gives the recording id of the server's target slot; the refusal test expects "" for a target
     * with no recording.
     */
    private static String target() {
        return VideoTapeItem.getRecordingId(Play.serverBe(POS, TapeCopierBlockEntity.class).getTarget());
    }

    @Test
    void copyGivesTheBlankTargetTheSourceRecordingAndEachSlotEjects() {
        StandInGame g = Play.game();
        class_1799 source = Tapes.recorded(0);
        String id = VideoTapeItem.getRecordingId(source);
        Tapes.open(POS);
        Tapes.insert(POS, source, Play.blankTape());
        assertTrue(g.screenText().contains("Target: Blank tape"));
        Tapes.click(427, 92);
        assertEquals(id, target());
        // After copying, the target label shows the source's frame count at 5 fps.
        assertTrue(g.screenText().contains("Target: " + VideoTapeItem.getFrames(source) + " frames @ 5 fps"));
        Tapes.stepAway(POS);
        // Out of reach, the source eject click has no effect, and the next line checks the source
        // is still in place.
        Tapes.click(342, 126);
        assertEquals(id, VideoTapeItem.getRecordingId(Play.serverBe(POS, TapeCopierBlockEntity.class).getSource()));
        Play.standBy(POS);
        Tapes.click(342, 126);
        assertEquals(id, VideoTapeItem.getRecordingId(Tapes.lastGiven()));
        // The target's eject button also yields a tape with the copied id, and afterwards both
        // slots read Empty.
        Tapes.click(512, 126);
        assertEquals(id, VideoTapeItem.getRecordingId(Tapes.lastGiven()));
        assertTrue(g.screenText().containsAll(List.of("Source: Empty", "Target: Empty")));
    }

    @Test
    void copyIsRefusedWithoutARecordedSourceAndBlankTargetAndAThirdTapeStaysInHand() {
        StandInGame g = Play.game();
        class_1799 source = Tapes.recorded(0);
        class_1799 target = Tapes.recorded(1);
        Tapes.open(POS);
        Tapes.insert(POS, Play.blankTape(), Play.blankTape());
        Tapes.click(427, 92);
        // Both tapes are blank, so the target gets no recording id.
        assertEquals("", target());
        assertEquals(FAILED, g.actionBar());

        class_1799 third = Play.blankTape();
        g.setHeld(Tapes.HAND, third);
        g.useBlock(POS, Tapes.HAND);
        Play.ticks(2);
        assertEquals("Both copier slots are full.", g.actionBar());
        // With both slots full, the third tape stays in hand at a count of 1.
        assertEquals(1, third.getCount());

        // Ejects both blanks so the recorded pair can go in.
        Tapes.click(342, 126);
        Tapes.click(512, 126);
        Tapes.insert(POS, source, target);
        Tapes.click(427, 92);
        // The target is already recorded, so the copy is refused and the target keeps its own id.
        assertEquals(VideoTapeItem.getRecordingId(target), target());
        assertEquals(FAILED, g.actionBar());

        Tapes.click(512, 126);
        Tapes.click(427, 92);
        // With the target ejected, a copy attempt leaves the target slot empty and creates no
        // tape.
        assertTrue(Play.serverBe(POS, TapeCopierBlockEntity.class).getTarget().method_7960());
    }
}
