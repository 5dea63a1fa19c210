/*
 * Drives the tape camera as a player would. One test inserts a tape, sets the fps through the
 * screen, records, stops and ejects, checking server and client at each step. The other checks
 * that fps values outside 1 to 30 are held back by the screen, and clamped by the server when sent
 * as raw packets. Each test places its block at POS, and breakCamera removes it afterwards.
 */
package com.talritor.block;

import static com.talritor.block.Tapes.HAND;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talritor.ModBlocks;
import com.talritor.ModNetworking;
import com.talritor.Play;
import com.talritor.block.entity.TapeCameraBlockEntity;
import com.talritor.client.TapeRecorder;
import com.talritor.item.VideoTapeItem;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.StandInGame;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class TapeCameraTest {
    private static final class_2338 POS = new class_2338(30, 64, -30);

    /**
     * Runs after each test, so the next test can place a fresh block at POS.
     */
    @AfterEach
    void breakCamera() {
        Play.game().breakBlock(POS);
        Play.ticks(2);
    }

    /** Clicks the fps field, replaces its text, clicks Set FPS; gives the fps the block then has on both sides. */
    private static int setFps(String text) {
        StandInGame g = Play.game();
        g.click(427, 62);
        // Two backspaces clear up to two characters, which covers every value this class types
        // before the new text goes in.
        g.pressKey(GLFW.GLFW_KEY_BACKSPACE);
        g.pressKey(GLFW.GLFW_KEY_BACKSPACE);
        g.type(text);
        Tapes.click(427, 92);
        int fps = Play.serverBe(POS, TapeCameraBlockEntity.class).getFps();
        // Fails if the new fps reached only one side.
        assertEquals(fps, Play.clientBe(POS, TapeCameraBlockEntity.class).getFps());
        return fps;
    }

    @Test
    void tapeGoesInScreenSetsFpsRecordsStopsAndEjects() {
        StandInGame g = Play.game();
        Tapes.place(POS, ModBlocks.TAPE_CAMERA);
        class_1799 tapes = Play.blankTape();
        // Two tapes in one stack: the second use must be refused, leaving a count of exactly 1.
        tapes.method_7939(2);
        g.setHeld(HAND, tapes);
        g.useBlock(POS, HAND);
        g.useBlock(POS, HAND);
        Play.ticks(2);
        assertEquals(1, tapes.getCount());
        assertEquals("The camera already has a tape.", g.actionBar());
        assertTrue(Play.clientBe(POS, TapeCameraBlockEntity.class).hasTape());

        Tapes.open(POS);
        assertEquals(12, setFps("12"));
        Tapes.click(427, 126);
        TapeCameraBlockEntity server = Play.serverBe(POS, TapeCameraBlockEntity.class);
        assertTrue(server.isRecording() && Play.clientBe(POS, TapeCameraBlockEntity.class).isRecording());
        // The block's fps of 12 is written onto the tape when recording starts.
        assertEquals(12, VideoTapeItem.getFps(server.getTape()));
        String id = VideoTapeItem.getRecordingId(server.getTape());
        assertFalse(id.isEmpty());
        assertTrue(Play.until(() -> TapeRecorder.getInstance().getFrameCount(POS) > 2, 10));
        Tapes.toggle(POS);
        assertFalse(server.isRecording() || Play.clientBe(POS, TapeCameraBlockEntity.class).isRecording());
        // Stopping stores the frame count on the server's tape, so it exceeds the two frames
        // waited for above.
        assertTrue(VideoTapeItem.getFrames(server.getTape()) > 2);

        Tapes.open(POS);
        Tapes.click(427, 160);
        // The ejected tape keeps the recording id it got when recording started.
        assertEquals(id, VideoTapeItem.getRecordingId(Tapes.lastGiven()));
        assertFalse(Play.clientBe(POS, TapeCameraBlockEntity.class).hasTape());
    }

    @Test
    void fpsOutsideOneToThirtySendsNothingAndIsClampedOnTheBlock() {
        Tapes.insert(Tapes.place(POS, ModBlocks.TAPE_CAMERA), Play.blankTape());
        Tapes.open(POS);
        // "40" and "0" lie outside 1 to 30, and "ab" is not a number, so nothing is sent and the
        // block keeps its starting fps of 5 each time.
        for (String text : new String[] {"40", "0", "ab"}) assertEquals(5, setFps(text));
        // A raw packet skips the screen's check, so the server clamps it: 60 becomes 30, and 0
        // becomes 1.
        for (int fps : new int[] {60, 0}) {
            class_2540 buf = PacketByteBufs.create();
            // Position first, then the int fps, which is the order the SET_TAPE_FPS handler reads
            // them in.
            buf.method_10807(POS);
            buf.writeInt(fps);
            ClientPlayNetworking.send(ModNetworking.SET_TAPE_FPS, buf);
            Play.ticks(2);
            assertEquals(fps == 0 ? 1 : 30, Play.serverBe(POS, TapeCameraBlockEntity.class).getFps());
        }
    }
}
