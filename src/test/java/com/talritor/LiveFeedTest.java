/*
 * Checks live capture with two cameras on different frequencies and a television between them on
 * the first one's channel. A single frame must add exactly one outline pass and capture exactly
 * one camera, and once camera A has a picture the first quad drawn must use A's framebuffer.
 */
package com.talritor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talritor.block.entity.CameraBlockEntity;
import com.talritor.block.entity.TelevisionBlockEntity;
import com.talritor.client.TvChannelManager;
import com.talritor.client.feed.CameraFeed;

import java.util.List;

import net.minecraft.StandInGame;
import net.minecraft.class_2338;
import net.minecraft.class_289;
import net.minecraft.class_761;
import org.junit.jupiter.api.Test;

class LiveFeedTest {
    private static final class_2338 A = new class_2338(-45, 64, -25);
    private static final class_2338 B = new class_2338(-55, 64, -25);
    private static final class_2338 TV = new class_2338(-50, 64, -25);

    @Test
    void oneCaptureAFrameWithoutOutlinesAndTheTvShowsIt() {
        StandInGame game = Play.game();
        game.placeBlock(A, ModBlocks.CAMERA);
        game.placeBlock(B, ModBlocks.CAMERA);
        game.placeBlock(TV, ModBlocks.TELEVISION);
        try {
            Play.serverBe(A, CameraBlockEntity.class).setFrequency(1300);
            Play.serverBe(B, CameraBlockEntity.class).setFrequency(1301);
            Play.serverBe(TV, TelevisionBlockEntity.class).setChannel(1300);
            // One tick lets the client learn of both cameras, so findSource can return their
            // feeds.
            game.tick();
            CameraFeed a = (CameraFeed) TvChannelManager.getInstance().findSource(A, 1300).feed;
            CameraFeed b = (CameraFeed) TvChannelManager.getInstance().findSource(B, 1301).feed;
            class_761 renderer = game.client().worldRenderer();
            int outlines = renderer.outlinePasses();
            game.frame();
            assertEquals(outlines + 1, renderer.outlinePasses(), "outline pass skipped while capturing");
            // After a single frame exactly one of the two feeds has a texture, so a frame captures
            // one camera, not both.
            assertEquals(1, (a.getTextureId() != -1 ? 1 : 0) + (b.getTextureId() != -1 ? 1 : 0));
            Play.until(() -> a.getTextureId() != -1, 2);
            Play.ticks(1);
            // The first recorded quad must carry A's framebuffer texture, the picture of channel
            // 1300.
            assertEquals(a.getFramebuffer().method_30277(), class_289.method_1348().quads().get(0).texture());
        } finally {
            // Removes all three blocks even when an assertion failed.
            for (class_2338 pos : List.of(A, B, TV)) game.breakBlock(pos);
            Play.ticks(1);
        }
    }
}
