/*
 * Shows a settings screen for the camera block at pos and sends a new broadcast frequency to the
 * server. On build it looks up the CameraBlockEntity in the client world and, if it is found,
 * prefills the frequency field. The Set Frequency button and the Enter key both run apply(), which
 * parses the text and sends pos followed by the frequency on SET_CAMERA_FREQUENCY. Key and
 * character events go to the frequency field first. The static parse helper is also used by
 * Mp4Screen and TapeCameraScreen.
 */
package com.talritor.client.screen;

import com.talritor.ModNetworking;
import com.talritor.block.entity.CameraBlockEntity;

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

public class CameraScreen extends class_437 {
    /**
     * Identifies the camera block: it is used for every block entity lookup and is the first value
     * in the outgoing packet.
     */
    private final class_2338 pos;
    private class_342 frequencyField;

    public CameraScreen(class_2338 pos) {
        super(class_2561.method_43470("Camera Settings"));
        this.pos = pos;
    }

    @Override
    protected void method_25426() {
        int centerX = this.field_22789 / 2;

        this.frequencyField = new class_342(this.field_22793, centerX - 75, 52, 150, 20, class_2561.method_43470("Frequency"));
        // The field is prefilled only when a CameraBlockEntity is found at pos; otherwise it keeps
        // whatever text it was built with.
        CameraBlockEntity be = camera();
        if (be != null) this.frequencyField.method_1852(String.valueOf(be.getFrequency()));
        this.frequencyField.method_1880(5);
        this.method_37063(this.frequencyField);
        this.method_48265(this.frequencyField);

        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Set Frequency"), b -> apply())
                .method_46434(centerX - 75, 82, 150, 20).method_46431());
    }

    /**
     * Returns null when the client world field_1687 is null or the block entity at pos is not a
     * CameraBlockEntity, so callers must check for null. The lookup runs on every call and is
     * never cached.
     */
    private CameraBlockEntity camera() {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) return null;
        return client.field_1687.method_8321(pos) instanceof CameraBlockEntity cam ? cam : null;
    }

    private void apply() {
        int freq = parse(frequencyField.method_1882());
        // Accepts 0 up to MAX_FREQUENCY - 1. A typed "12" is sent as 12, while "abc" parses to -1
        // and fails this check, so nothing is sent.
        if (freq >= 0 && freq < CameraBlockEntity.MAX_FREQUENCY) {
            class_2540 buf = PacketByteBufs.create();
            // The server handler must read pos first and then the int, in this order.
            buf.method_10807(pos);
            buf.writeInt(freq);
            ClientPlayNetworking.send(ModNetworking.SET_CAMERA_FREQUENCY, buf);
        }
        // Runs whether or not a packet was sent, so an invalid entry is dropped without any
        // message.
        this.method_25419();
    }

    /**
     * Trims surrounding whitespace before parsing. Any NumberFormatException, such as from empty
     * text, letters or a value beyond int range like "99999999999", returns -1. Every caller
     * rejects -1 because each requires a minimum of 0 or 1.
     */
    static int parse(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Enter is handled here only when the text field did not consume the key.
        if (this.frequencyField.method_25404(keyCode, scanCode, modifiers)) return true;
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            apply();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (this.frequencyField.method_25400(chr, modifiers)) return true;
        return super.method_25400(chr, modifiers);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_25420(context);
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 24, 0xFFFFFF);
        context.method_27534(this.field_22793, class_2561.method_43470("Broadcast frequency"), this.field_22789 / 2, 40, 0xA0A0A0);
        // The super call comes last so the added widgets are drawn after the background and
        // labels.
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
