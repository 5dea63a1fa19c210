/*
 * Tests the camera block in a running game. It covers placing the camera facing the player,
 * setting its frequency in the settings screen by click or Enter, and ignoring non-numeric input.
 * It also checks finding the camera as a television source, freeing its feed when broken, and
 * wrapping frequencies and channels into 0 to 9998.
 */
package com.talritor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderSystem;
import com.talritor.block.CameraBlock;
import com.talritor.block.entity.CameraBlockEntity;
import com.talritor.block.entity.TelevisionBlockEntity;
import com.talritor.client.TvChannelManager;
import com.talritor.client.feed.CameraFeed;
import com.talritor.client.screen.CameraScreen;

import net.minecraft.StandInGame;
import net.minecraft.class_1268;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class CameraTest {
    private static final class_2338 POS = new class_2338(-40, 64, -40);

    /**
     * Opens the settings screen and clears the field with five backspaces, then types the text,
     * applies it with the given action and checks that the screen closed.
     */
    private static void enter(StandInGame game, String text, Runnable apply) {
        game.useBlock(POS, class_1268.MAIN_HAND);
        Play.ticks(1);
        assertInstanceOf(CameraScreen.class, game.client().field_1755);
        for (int i = 0; i < 5; i++) game.pressKey(GLFW.GLFW_KEY_BACKSPACE);
        game.type(text);
        apply.run();
        Play.ticks(1);
        assertNull(game.client().field_1755);
    }

    @Test
    void placeUseSetFrequencyAndBreak() {
        StandInGame game = Play.game();
        // The player stands east of POS, and the placed camera is expected to face EAST.
        game.setPlayerPos(-37.5, 64, -39.5, 90, 0);
        game.placeBlock(POS, ModBlocks.CAMERA);
        try {
            Play.ticks(1);
            assertEquals(class_2350.EAST, game.clientWorld().method_8320(POS).method_11654(CameraBlock.FACING));
            game.useBlock(POS, class_1268.MAIN_HAND);
            Play.ticks(1);
            assertTrue(game.screenText().contains("Camera Settings"));
            enter(game, "1001", () -> game.click(427, 90));
            assertEquals(1001, Play.serverBe(POS, CameraBlockEntity.class).getFrequency());
            assertEquals(1001, Play.clientBe(POS, CameraBlockEntity.class).getFrequency());
            enter(game, "1002", () -> game.pressKey(GLFW.GLFW_KEY_ENTER));
            // A non-numeric entry still closes the screen but leaves the frequency at 1002.
            enter(game, "1x3", () -> game.pressKey(GLFW.GLFW_KEY_ENTER));
            assertEquals(1002, Play.clientBe(POS, CameraBlockEntity.class).getFrequency());
            // Looked up from a point ten blocks south of the camera, on frequency 1002.
            TvChannelManager.TvSource source = TvChannelManager.getInstance().findSource(new class_2338(-40, 64, -30), 1002);
            assertEquals(POS, source.sourcePos);
            int texture = ((CameraFeed) source.feed).getFramebuffer().method_30277();
            game.breakBlock(POS);
            // Runs queued client tasks so the source removal is handled before the texture is
            // checked.
            game.client().runTasks();
            assertNull(RenderSystem.texturePixels(texture), "feed closed by REMOVE_SOURCE");
        } finally {
            // Breaks the block again even when an assertion failed, so later tests find no camera
            // at POS.
            game.breakBlock(POS);
            Play.ticks(1);
        }
    }

    @Test
    void frequencyAndChannelWrapInto0To9998() {
        CameraBlockEntity camera = new CameraBlockEntity(POS, ModBlocks.CAMERA.method_9564());
        // Each pair is an input and its expected value: the range wraps with period 9999, so 9999
        // gives 0, -1 gives 9998 and 10000 gives 1.
        for (int[] f : new int[][] {{9999, 0}, {-1, 9998}, {10000, 1}}) {
            camera.setFrequency(f[0]);
            assertEquals(f[1], camera.getFrequency());
        }
        TelevisionBlockEntity tv = new TelevisionBlockEntity(POS, ModBlocks.TELEVISION.method_9564());
        tv.setChannel(9998);
        tv.cycleChannel(1);
        assertEquals(0, tv.getChannel());
    }
}
