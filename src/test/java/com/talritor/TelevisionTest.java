/*
 * Drives a television through its channel screen and a remote, then checks the last frame's quads
 * as texture@alpha. With no source on 1101 only static is drawn, at alpha 1. A camera 30 blocks
 * away is drawn with static over it at 0.15, and a second camera 10 blocks away replaces it with
 * static at 0.05. placeCamera() waits until a camera's feed texture exists before the quads are
 * compared.
 */
package com.talritor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talritor.block.entity.CameraBlockEntity;
import com.talritor.block.entity.TelevisionBlockEntity;
import com.talritor.client.TvChannelManager;
import com.talritor.client.feed.ChannelFeed;
import com.talritor.client.screen.TvScreen;

import java.util.List;

import net.minecraft.StandInGame;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class TelevisionTest {
    private static final class_2338 TV = new class_2338(-30, 64, -30);
    private static final class_2338 NEAR = new class_2338(-30, 64, -40);
    private static final class_2338 FAR = new class_2338(-30, 64, -60);

    /** Places a camera on 1101 and returns its feed texture once captured. */
    private static int placeCamera(StandInGame game, class_2338 pos) {
        game.placeBlock(pos, ModBlocks.CAMERA);
        Play.serverBe(pos, CameraBlockEntity.class).setFrequency(1101);
        // One step registers the camera's source so findSource can return it.
        Play.ticks(1);
        ChannelFeed feed = TvChannelManager.getInstance().findSource(pos, 1101).feed;
        assertTrue(Play.until(() -> feed.getTextureId() != -1, 2));
        // One more step draws a frame with the new texture before the caller reads the quads.
        Play.ticks(1);
        return feed.getTextureId();
    }

    @Test
    void channelScreenRemoteAndRenderer() {
        StandInGame game = Play.game();
        // Stands 4.5 blocks south of the television, facing north toward it, so the use below
        // reaches it.
        game.setPlayerPos(-29.5, 64, -25.5, 180, 0);
        game.placeBlock(TV, ModBlocks.TELEVISION);
        try {
            Play.ticks(1);
            game.useBlock(TV, class_1268.MAIN_HAND);
            Play.ticks(1);
            assertInstanceOf(TvScreen.class, game.client().field_1755);
            // Five backspaces clear the field before 1100 is typed.
            for (int i = 0; i < 5; i++) game.pressKey(GLFW.GLFW_KEY_BACKSPACE);
            game.type("1100");
            game.click(427, 90);
            Play.ticks(1);
            assertEquals(1100, Play.serverBe(TV, TelevisionBlockEntity.class).getChannel());
            assertEquals(1100, Play.clientBe(TV, TelevisionBlockEntity.class).getChannel());

            game.setHeld(class_1268.MAIN_HAND, new class_1799(ModItems.REMOTE));
            game.useBlock(TV, class_1268.MAIN_HAND);
            Play.ticks(1);
            assertEquals(1101, Play.clientBe(TV, TelevisionBlockEntity.class).getChannel());
            assertEquals("TV channel: 1101", game.actionBar());
            int noise = TvChannelManager.getInstance().getStaticNoise().getTextureId();
            // No source is on 1101 yet, so the only quad is the static noise texture at full
            // alpha.
            assertEquals(List.of(noise + "@1.0"), Play.quads());

            int far = placeCamera(game, FAR);
            // FAR is 30 blocks from the television, NEAR only 10.
            assertEquals(List.of(far + "@1.0", noise + "@0.15"), Play.quads());
            int near = placeCamera(game, NEAR);
            assertTrue(near != far);
            // The nearer camera on the same frequency wins the picture, and the static fades
            // further.
            assertEquals(List.of(near + "@1.0", noise + "@0.05"), Play.quads());
        } finally {
            game.setHeld(class_1268.MAIN_HAND, class_1799.field_8037);
            for (class_2338 pos : List.of(TV, NEAR, FAR)) game.breakBlock(pos);
            Play.ticks(1);
        }
    }
}
