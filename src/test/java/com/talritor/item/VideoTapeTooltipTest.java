/*
 * Checks that a tape's tooltip reads "Blank tape" until a RecordingId is set, even with Frames 42
 * and Fps 12 already present, and that it then shows "42 frames @ 12 fps".
 */
package com.talritor.item;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talritor.Play;

import net.minecraft.StandInGame;
import net.minecraft.class_1799;
import org.junit.jupiter.api.Test;

class VideoTapeTooltipTest {
    @Test
    void recordedTapeShowsFramesAndFpsOtherwiseBlank() {
        StandInGame g = Play.game();
        class_1799 tape = Play.blankTape();
        assertTrue(g.tooltip(tape).contains("Blank tape"));
        tape.method_7948().method_10569("Frames", 42);
        tape.method_7948().method_10569("Fps", 12);
        assertTrue(g.tooltip(tape).contains("Blank tape"));
        tape.method_7948().method_10582("RecordingId", "tooltip");
        assertTrue(g.tooltip(tape).contains("42 frames @ 12 fps"));
    }
}
