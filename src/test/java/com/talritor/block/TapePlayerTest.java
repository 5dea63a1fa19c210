/*
 * Inserts a recorded tape into a tape player, checks that its screen shows the frames at 5 fps,
 * and checks that ejecting works only within reach. The finally block breaks the player even when
 * an assertion fails.
 */
package com.talritor.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talritor.ModBlocks;
import com.talritor.Play;
import com.talritor.block.entity.TapePlayerBlockEntity;
import com.talritor.item.VideoTapeItem;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import org.junit.jupiter.api.Test;

class TapePlayerTest {
    private static final class_2338 POS = new class_2338(45, 64, -30);

    @Test
    void tapeGoesInScreenShowsItAndEjectsIt() {
        class_1799 tape = Tapes.recorded(1);
        try {
            Tapes.insert(Tapes.place(POS, ModBlocks.TAPE_PLAYER), tape);
            assertTrue(Play.clientBe(POS, TapePlayerBlockEntity.class).hasTape());
            Tapes.open(POS);
            assertTrue(Play.game().screenText().contains(VideoTapeItem.getFrames(tape) + " frames @ 5 fps"));
            Tapes.stepAway(POS);
            Tapes.click(427, 92);
            // Out of reach the eject click does nothing, so the server still holds the tape.
            assertTrue(Play.serverBe(POS, TapePlayerBlockEntity.class).hasTape(), "no eject out of reach");
            Tapes.open(POS);
            Tapes.click(427, 92);
            // The tape given back carries the same recording id.
            assertEquals(VideoTapeItem.getRecordingId(tape), VideoTapeItem.getRecordingId(Tapes.lastGiven()));
            assertFalse(Play.clientBe(POS, TapePlayerBlockEntity.class).hasTape());
        } finally {
            Play.game().breakBlock(POS);
            Play.ticks(2);
        }
    }
}
