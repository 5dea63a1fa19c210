package com.talritor.client;

import com.talritor.Cameramen;
import com.talritor.block.TelevisionBlock;
import com.talritor.block.entity.TelevisionBlockEntity;
import com.talritor.client.feed.QuadRenderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_827;

/**
 * Renders the Television screen: the feed of the source on its channel, overlaid with the
 * TV-static noise texture when there is no source or the signal is noisy. The screen rectangle
 * excludes the panel's bezel so the image stays inside the glass.
 */
@Environment(EnvType.CLIENT)
public class TelevisionBlockEntityRenderer implements class_827<TelevisionBlockEntity> {
    /**
     * The bezel-excluding screen rectangle is the same as the tape player's.
     */
    private static final float SCREEN_MIN_X = 0.14F;
    private static final float SCREEN_MIN_Y = 0.16F;
    private static final float SCREEN_MAX_X = 0.86F;
    private static final float SCREEN_MAX_Y = 0.88F;
    private static final float SCREEN_OFFSET = 0.002F;

    /**
     * This flag is static, so the debug line is logged once for all televisions, not once per TV.
     */
    private static boolean logged;

    @Override
    public void method_3569(TelevisionBlockEntity entity, float tickDelta, class_4587 matrices,
                            class_4597 vertexConsumers, int light, int overlay) {
        TvChannelManager manager = TvChannelManager.getInstance();
        class_2680 state = entity.method_11010();
        if (!(state.method_26204() instanceof TelevisionBlock)) {
            return;
        }
        class_2350 facing = state.method_11654(TelevisionBlock.FACING);

        TvChannelManager.TvSource source = manager.findSource(entity.method_11016(), entity.getChannel());
        // Drive the TV's sound from whatever is on the tuned channel this frame.
        try {
            // Audio is noted on every render even when there is no picture. Throwable is caught so
            // that an audio failure cannot stop the screen from drawing.
            manager.noteTvAudio(entity.method_11016(), source);
        } catch (Throwable t) {
            Cameramen.LOGGER.warn("TV audio setup failed at {}: {}", entity.method_11016(), t.getMessage());
        }
        int feedTexture = -1;
        if (source != null) {
            feedTexture = source.feed.getTextureId();
        }

        if (!logged) {
            logged = true;
            Cameramen.LOGGER.info("[cameramen-debug] TV {} facing={} channel={} source={} feedTex={} staticTex={}",
                    entity.method_11016(), facing, entity.getChannel(),
                    source == null ? "none" : source.sourcePos,
                    feedTexture,
                    manager.getStaticNoise().getTextureId());
        }
        matrices.method_22903();
        // Live camera feeds get flipping; mp4 sources do not.
        if (feedTexture != -1) {
            boolean cameraFeed = source != null && !source.mp4;
            QuadRenderer.drawScreen(matrices, facing, SCREEN_MIN_X, SCREEN_MIN_Y, SCREEN_MAX_X, SCREEN_MAX_Y,
                    SCREEN_OFFSET, feedTexture, 1.0F, cameraFeed);
        }
        // Static noise overlay: pure static when there's no picture, otherwise the source's
        // noise level.
        float noise = source != null && feedTexture != -1 ? source.noise : 1.0F;
        if (noise > 0.02F) {
            // The static is drawn after the feed so it lies over the picture, with noise in the
            // argument slot where the feed passes 1.0F.
            QuadRenderer.drawScreen(matrices, facing, SCREEN_MIN_X, SCREEN_MIN_Y, SCREEN_MAX_X, SCREEN_MAX_Y,
                    SCREEN_OFFSET, manager.getStaticNoise().getTextureId(), noise, false);
        }
        matrices.method_22909();
    }
}
