/*
 * Controls the tape camera at pos with an FPS field, a record toggle and an eject button. The
 * TapeCameraBlockEntity from the client world supplies the prefilled FPS, the recording state and
 * the status line. The recording state picks both the button label and whether the toggle sends
 * START_RECORDING or STOP_RECORDING. Frame counts come from the TapeRecorder singleton, keyed by
 * pos, and are shown while recording and sent with the stop packet. Toggle and eject call
 * method_25419 after sending, while Set FPS and Enter only send.
 */
package com.talritor.client.screen;

import com.talritor.ModNetworking;
import com.talritor.block.entity.TapeCameraBlockEntity;
import com.talritor.client.TapeRecorder;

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

public class TapeCameraScreen extends class_437 {
    private final class_2338 pos;
    private class_342 fpsField;
    private class_4185 recordButton;

    public TapeCameraScreen(class_2338 pos) {
        super(class_2561.method_43470("Tape Camera"));
        this.pos = pos;
    }

    @Override
    protected void method_25426() {
        int centerX = this.field_22789 / 2;

        this.fpsField = new class_342(this.field_22793, centerX - 75, 52, 150, 20, class_2561.method_43470("FPS"));
        TapeCameraBlockEntity be = camera();
        if (be != null) this.fpsField.method_1852(String.valueOf(be.getFps()));
        else this.fpsField.method_1852("5");
        this.fpsField.method_1880(2);
        this.method_37063(this.fpsField);

        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Set FPS"), b -> applyFps())
                .method_46434(centerX - 75, 82, 150, 20).method_46431());

        // The label is chosen from recording() when the widgets are built, not on each render.
        this.recordButton = this.method_37063(class_4185.method_46430(
                recording() ? class_2561.method_43470("Stop Recording") : class_2561.method_43470("Start Recording"),
                b -> toggleRecording())
                .method_46434(centerX - 75, 116, 150, 20).method_46431());

        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Eject Tape"), b -> eject())
                .method_46434(centerX - 75, 150, 150, 20).method_46431());
    }

    private TapeCameraBlockEntity camera() {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) return null;
        return client.field_1687.method_8321(pos) instanceof TapeCameraBlockEntity cam ? cam : null;
    }

    /**
     * Returns false when the block entity is missing, so the toggle then sends START_RECORDING.
     */
    private boolean recording() {
        TapeCameraBlockEntity cam = camera();
        return cam != null && cam.isRecording();
    }

    private void applyFps() {
        int fps = CameraScreen.parse(fpsField.method_1882());
        // Accepts 1 to 30 inclusive: "30" is sent, while "0", "31" or "x" (parsed to -1) send
        // nothing.
        if (fps >= 1 && fps <= 30) {
            class_2540 buf = PacketByteBufs.create();
            buf.method_10807(pos);
            buf.writeInt(fps);
            ClientPlayNetworking.send(ModNetworking.SET_TAPE_FPS, buf);
        }
    }

    private void toggleRecording() {
        if (recording()) {
            // Tell the server recording stopped, with the number of frames captured.
            class_2540 buf = PacketByteBufs.create();
            buf.method_10807(pos);
            int frames = TapeRecorder.getInstance().getFrameCount(pos);
            // A negative count from the recorder is sent as 0.
            buf.writeInt(Math.max(0, frames));
            ClientPlayNetworking.send(ModNetworking.STOP_RECORDING, buf);
        } else {
            class_2540 buf = PacketByteBufs.create();
            buf.method_10807(pos);
            // The start packet carries only pos.
            ClientPlayNetworking.send(ModNetworking.START_RECORDING, buf);
        }
        this.method_25419();
    }

    private void eject() {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10807(pos);
        ClientPlayNetworking.send(ModNetworking.EJECT_TAPE, buf);
        this.method_25419();
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (this.fpsField.method_25404(keyCode, scanCode, modifiers)) return true;
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            // Enter applies the FPS but, unlike the toggle and eject paths, does not call
            // method_25419.
            applyFps();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (this.fpsField.method_25400(chr, modifiers)) return true;
        return super.method_25400(chr, modifiers);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_25420(context);
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 24, 0xFFFFFF);
        context.method_27534(this.field_22793, class_2561.method_43470("Frames per second"), this.field_22789 / 2, 40, 0xA0A0A0);
        TapeCameraBlockEntity cam = camera();
        if (cam != null) {
            // The status is recomputed every frame. With no tape it reads "No tape". With a tape
            // while recording it shows the live frame count, with negatives shown as 0. With a
            // tape and no recording it reads "Tape inserted". When the block entity is missing, no
            // status line is drawn.
            String status = cam.hasTape()
                    ? (cam.isRecording()
                        ? "Recording: " + Math.max(0, TapeRecorder.getInstance().getFrameCount(pos)) + " frames"
                        : "Tape inserted")
                    : "No tape";
            context.method_27534(this.field_22793, class_2561.method_43470(status), this.field_22789 / 2, 184, 0xA0A0A0);
        }
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
