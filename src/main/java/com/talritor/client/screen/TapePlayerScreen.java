/*
 * Shows which tape the client's copy of a tape player block entity holds, and sends an eject
 * request for that block. The block entity is looked up again on every frame, so the label follows
 * any changes synced to the client while the screen is open.
 */
package com.talritor.client.screen;

import com.talritor.ModNetworking;
import com.talritor.block.entity.TapePlayerBlockEntity;
import com.talritor.item.VideoTapeItem;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/** Tape Player GUI: shows the inserted tape's status and offers to eject it. */
public class TapePlayerScreen extends class_437 {

    private final class_2338 pos;

    public TapePlayerScreen(class_2338 pos) {
        super(class_2561.method_43470("Tape Player"));
        this.pos = pos;
    }

    @Override
    protected void method_25426() {
        int cx = this.field_22789 / 2;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Eject Tape"), b -> eject())
                .method_46434(cx - 75, 82, 150, 20).method_46431());
    }

    /**
     * Null when no world is loaded or the block at pos is not a tape player.
     */
    private TapePlayerBlockEntity player() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return null;
        return mc.field_1687.method_8321(pos) instanceof TapePlayerBlockEntity tpe ? tpe : null;
    }

    private void eject() {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10807(pos);
        ClientPlayNetworking.send(ModNetworking.EJECT_TAPE, buf);
        // The screen closes right after sending, without waiting for the server to answer.
        this.method_25419();
    }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        this.method_25420(ctx);
        ctx.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 24, 0xFFFFFF);
        TapePlayerBlockEntity tpe = player();
        // Nothing is drawn below the title when the block entity can't be found.
        if (tpe != null) {
            String s = "No tape";
            if (tpe.hasTape()) {
                // A recorded tape shows its frame count and rate, for example "120 frames @ 20
                // fps".
                s = VideoTapeItem.hasRecording(tpe.getTape())
                        ? VideoTapeItem.getFrames(tpe.getTape()) + " frames @ " + VideoTapeItem.getFps(tpe.getTape()) + " fps"
                        : "Blank tape";
            }
            ctx.method_27534(this.field_22793, class_2561.method_43470(s), this.field_22789 / 2, 50, 0xA0A0A0);
        }
        super.method_25394(ctx, mx, my, delta);
    }
}
