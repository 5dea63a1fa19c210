/*
 * Draws the tape player's screen from the feed that `TvChannelManager` keeps for this block
 * position. Nothing is drawn when the block state is no longer a `TapePlayerBlock`, when there is
 * no feed, or when the feed has no texture yet.
 */
package com.talritor.client;

import com.talritor.block.TapePlayerBlock;
import com.talritor.block.entity.TapePlayerBlockEntity;
import com.talritor.client.feed.ChannelFeed;
import com.talritor.client.feed.QuadRenderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_827;

/**
 * Renders the screen of the tape player by picturing the tape's {@link ChannelFeed}.
 */
@Environment(EnvType.CLIENT)
public class TapePlayerBlockEntityRenderer implements class_827<TapePlayerBlockEntity> {
    /**
     * The screen rectangle as fractions of the block face. The small offset pushes the quad
     * slightly off the surface.
     */
    private static final float SCREEN_MIN_X = 0.14F;
    private static final float SCREEN_MIN_Y = 0.16F;
    private static final float SCREEN_MAX_X = 0.86F;
    private static final float SCREEN_MAX_Y = 0.88F;
    private static final float SCREEN_OFFSET = 0.002F;

    @Override
    public void method_3569(TapePlayerBlockEntity entity, float tickDelta, class_4587 matrices,
                            class_4597 vertexConsumers, int light, int overlay) {
        class_2680 state = entity.method_11010();
        if (!(state.method_26204() instanceof TapePlayerBlock)) {
            return;
        }
        class_2350 facing = state.method_11654(TapePlayerBlock.FACING);
        ChannelFeed feed = TvChannelManager.getInstance().getTapeFeed(entity.method_11016());

        // A texture id of -1 means the feed has no picture to draw yet.
        if (feed == null || feed.getTextureId() == -1) {
            return;
        }
        // The push here and the pop after drawing keep any transform made while drawing from
        // leaking into the next block entity.
        matrices.method_22903();
        // Tape frames are drawn without a V-flip.
        QuadRenderer.drawScreen(matrices, facing, SCREEN_MIN_X, SCREEN_MIN_Y, SCREEN_MAX_X, SCREEN_MAX_Y,
                SCREEN_OFFSET, feed.getTextureId(), 1.0F, false);
        matrices.method_22909();
    }
}
