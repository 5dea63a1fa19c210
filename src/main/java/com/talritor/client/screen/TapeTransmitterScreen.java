/*
 * Lets the player set a tape transmitter's broadcast frequency and eject its tape, sending each
 * request to the server with the block position first. The text field is filled from the client's
 * copy of the block entity when the screen opens, and the tape line is redrawn from that block
 * entity every frame. The Set Frequency button sends the value but keeps the screen open, while
 * Enter sends it and closes the screen.
 */
package com.talritor.client.screen;

import com.talritor.ModNetworking;
import com.talritor.block.entity.TapeTransmitterBlockEntity;
import com.talritor.item.VideoTapeItem;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

/** Tape Transmitter GUI: broadcast-frequency entry and tape eject. */
public class TapeTransmitterScreen extends class_437 {

    private final class_2338 pos;
    /**
     * Created in init; the key and character handlers use it, so they rely on init having run
     * first.
     */
    private class_342 frequencyField;

    public TapeTransmitterScreen(class_2338 pos) {
        super(class_2561.method_43470("Tape Transmitter"));
        this.pos = pos;
    }

    @Override
    protected void method_25426() {
        int cx = this.field_22789 / 2;
        frequencyField = new class_342(this.field_22793, cx - 75, 52, 150, 20,
                class_2561.method_43470("Frequency"));
        TapeTransmitterBlockEntity be = transmitter();
        if (be != null) {
            // The field stays blank if the block entity is not found when the screen opens.
            frequencyField.method_1852(String.valueOf(be.getFrequency()));
        }
        // Input is capped at five characters.
        frequencyField.method_1880(5);
        this.method_37063(frequencyField);
        this.method_48265(frequencyField);

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Set Frequency"), b -> applyFrequency())
                .method_46434(cx - 75, 82, 150, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Eject Tape"), b -> eject())
                .method_46434(cx - 75, 116, 150, 20).method_46431());
    }

    private TapeTransmitterBlockEntity transmitter() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return null;
        return mc.field_1687.method_8321(pos) instanceof TapeTransmitterBlockEntity tte ? tte : null;
    }

    private void applyFrequency() {
        // Only a value in [0, MAX_FREQUENCY) is sent; any other result of CameraScreen.parse is
        // dropped without a message.
        int value = CameraScreen.parse(frequencyField.method_1882());
        if (value >= 0 && value < TapeTransmitterBlockEntity.MAX_FREQUENCY) {
            class_2540 buf = PacketByteBufs.create();
            buf.method_10807(pos);
            buf.writeInt(value);
            ClientPlayNetworking.send(ModNetworking.SET_TAPE_FREQUENCY, buf);
        }
    }

    private void eject() {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10807(pos);
        ClientPlayNetworking.send(ModNetworking.EJECT_TAPE, buf);
        this.method_25419();
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // The field sees keys first, so a key it consumes never reaches the Enter handling below.
        if (frequencyField.method_25404(keyCode, scanCode, modifiers)) return true;
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            applyFrequency();
            // Enter closes the screen whether or not a valid frequency was sent.
            this.method_25419();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        // Typed characters go to the field before the screen's own handling.
        if (frequencyField.method_25400(chr, modifiers)) return true;
        return super.method_25400(chr, modifiers);
    }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        this.method_25420(ctx);
        ctx.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 24, 0xFFFFFF);
        ctx.method_27534(this.field_22793, class_2561.method_43470("Broadcast frequency"),
                this.field_22789 / 2, 40, 0xA0A0A0);
        TapeTransmitterBlockEntity be = transmitter();
        // The tape line appears only when a tape is inserted, low on the screen at y 184, below
        // the buttons.
        if (be != null && be.hasTape()) {
            String s = VideoTapeItem.hasRecording(be.getTape())
                    ? VideoTapeItem.getFrames(be.getTape()) + " frames @ " + VideoTapeItem.getFps(be.getTape()) + " fps"
                    : "Blank tape";
            ctx.method_27534(this.field_22793, class_2561.method_43470(s), this.field_22789 / 2, 184, 0xA0A0A0);
        }
        super.method_25394(ctx, mx, my, delta);
    }
}
