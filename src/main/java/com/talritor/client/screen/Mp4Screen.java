/*
 * Shows a settings screen for the MP4 transmitter at pos: a frequency field like CameraScreen's,
 * bounded by Mp4TransmitterBlockEntity.MAX_FREQUENCY and sent on SET_MP4_FREQUENCY. A second
 * button opens Mp4ScheduleScreen for the same pos. The Set Frequency button only sends the value,
 * while Enter sends it and then calls method_25419. It also provides the static mp4Files helper
 * that the schedule screen uses to build its file buttons.
 */
package com.talritor.client.screen;

import com.talritor.ModNetworking;
import com.talritor.block.entity.Mp4TransmitterBlockEntity;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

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

/**
 * Frequency settings for the MP4 transmitter, with a button that opens its
 * schedule and playlist screen.
 */
public class Mp4Screen extends class_437 {
    private final class_2338 pos;
    private class_342 frequencyField;

    public Mp4Screen(class_2338 pos) {
        super(class_2561.method_43470("MP4 Transmitter Settings"));
        this.pos = pos;
    }

    @Override
    protected void method_25426() {
        int centerX = this.field_22789 / 2;

        this.frequencyField = new class_342(this.field_22793, centerX - 75, 52, 150, 20, class_2561.method_43470("Frequency"));
        Mp4TransmitterBlockEntity be = mp4();
        if (be != null) this.frequencyField.method_1852(String.valueOf(be.getFrequency()));
        this.frequencyField.method_1880(5);
        this.method_37063(this.frequencyField);
        this.method_48265(this.frequencyField);

        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Set Frequency"), b -> applyFrequency())
                .method_46434(centerX - 75, 82, 150, 20).method_46431());
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Schedule & Playlist..."), b -> openSchedule())
                .method_46434(centerX - 75, 116, 150, 20).method_46431());
    }

    private Mp4TransmitterBlockEntity mp4() {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) return null;
        return client.field_1687.method_8321(pos) instanceof Mp4TransmitterBlockEntity be ? be : null;
    }

    /** All *.mp4 files currently in the game's mp4/ folder, sorted by name. */
    static File[] mp4Files() {
        File folder = new File(class_310.method_1551().field_1697, "mp4");
        if (!folder.exists()) folder.mkdirs();
        // The match is case-insensitive, so "Clip.MP4" is included.
        File[] files = folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".mp4"));
        if (files == null) return new File[0];
        // Sorts by case-sensitive String order, so "B.mp4" comes before "a.mp4". This gives a
        // stable order for the schedule screen's first-five cap.
        Arrays.sort(files, Comparator.comparing(File::getName));
        return files;
    }

    private void openSchedule() {
        // Passes the same pos so the schedule screen edits this transmitter.
        this.field_22787.method_1507(new Mp4ScheduleScreen(pos));
    }

    private void applyFrequency() {
        // Reuses CameraScreen.parse, whose -1 for invalid text fails the range check below.
        int freq = CameraScreen.parse(frequencyField.method_1882());
        // Out-of-range or invalid input is ignored without any message, and the field keeps its
        // text.
        if (freq >= 0 && freq < Mp4TransmitterBlockEntity.MAX_FREQUENCY) {
            class_2540 buf = PacketByteBufs.create();
            buf.method_10807(pos);
            buf.writeInt(freq);
            ClientPlayNetworking.send(ModNetworking.SET_MP4_FREQUENCY, buf);
        }
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (this.frequencyField.method_25404(keyCode, scanCode, modifiers)) return true;
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            applyFrequency();
            this.method_25419();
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
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
