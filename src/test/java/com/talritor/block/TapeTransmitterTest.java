/*
 * Drives the tape transmitter through its screen. The frequency typed in is applied only with the
 * player in reach, and must then match on server and client. A blank tape must be shown and
 * ejected. A recorded tape must register a tape feed in TvChannelManager while inserted, and lose
 * it on eject. Ejecting on the server must also end the tape's audio thread.
 */
package com.talritor.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talritor.ModBlocks;
import com.talritor.Play;
import com.talritor.block.entity.TapeTransmitterBlockEntity;
import com.talritor.client.TvChannelManager;
import com.talritor.item.VideoTapeItem;

import net.minecraft.StandInGame;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class TapeTransmitterTest {
    private static final class_2338 POS = new class_2338(40, 64, -30);

    /**
     * Counts live threads with the tape audio thread's name; a drop in the count shows that
     * playback ended.
     */
    private static long audioThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Cameramen Tape Audio")).count();
    }

    @Test
    void screenSetsFrequencyShowsTheTapeAndEjectsIt() {
        class_1799 recorded = Tapes.recorded(0);
        StandInGame g = Play.game();
        try {
            Tapes.open(Tapes.place(POS, ModBlocks.TAPE_TRANSMITTER));
            // Three backspaces clear the field before 2100 is typed.
            for (int i = 0; i < 3; i++) g.pressKey(GLFW.GLFW_KEY_BACKSPACE);
            g.type("2100");
            Tapes.stepAway(POS);
            Tapes.click(427, 92);
            // Out of reach the Set click is ignored, so the server keeps DEFAULT_FREQUENCY.
            assertEquals(TapeTransmitterBlockEntity.DEFAULT_FREQUENCY, Play.serverBe(POS, TapeTransmitterBlockEntity.class).getFrequency());
            Play.standBy(POS);
            Tapes.click(427, 92);
            assertEquals(2100, Play.serverBe(POS, TapeTransmitterBlockEntity.class).getFrequency());
            assertEquals(2100, Play.clientBe(POS, TapeTransmitterBlockEntity.class).getFrequency());

            Tapes.insert(POS, Play.blankTape());
            Tapes.open(POS);
            assertTrue(g.screenText().contains("Blank tape"));
            Tapes.click(427, 126);
            assertFalse(VideoTapeItem.hasRecording(Tapes.lastGiven()));

            Tapes.insert(POS, recorded);
            assertTrue(Play.clientBe(POS, TapeTransmitterBlockEntity.class).hasTape());
            // A recorded tape registers a tape feed at POS, and ejecting it removes the feed
            // again.
            assertNotNull(TvChannelManager.getInstance().getTapeFeed(POS));
            Tapes.open(POS);
            assertTrue(g.screenText().contains(VideoTapeItem.getFrames(recorded) + " frames @ 5 fps"));
            Tapes.click(427, 126);
            assertEquals(VideoTapeItem.getRecordingId(recorded), VideoTapeItem.getRecordingId(Tapes.lastGiven()));
            assertFalse(Play.clientBe(POS, TapeTransmitterBlockEntity.class).hasTape());
            assertNull(TvChannelManager.getInstance().getTapeFeed(POS));

            Tapes.insert(POS, recorded);
            // Counted after inserting, so the count can only drop once the eject ends the
            // playback.
            long playing = audioThreads();
            // Ejects directly on the server block entity rather than through the screen.
            Play.serverBe(POS, TapeTransmitterBlockEntity.class).ejectTape();
            assertTrue(Play.until(() -> audioThreads() < playing, 2), "the tape's sound stops with its feed");
        } finally {
            g.breakBlock(POS);
            Play.ticks(2);
        }
    }
}
