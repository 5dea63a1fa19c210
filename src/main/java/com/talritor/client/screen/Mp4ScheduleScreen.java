/*
 * Edits an MP4 transmitter's start hour and playlist on the client and pushes the whole schedule
 * to the server after each change. On the first build that finds the block entity, it copies the
 * block entity's start hour and playlist into local state. Set Hour, each file button, Remove Last
 * and Clear All all call sendSchedule, which writes pos, the hour, the count and every name on
 * SET_MP4_SCHEDULE. List edits then call method_41843 to rebuild the widgets, and the loaded flag
 * keeps those rebuilds from copying the playlist in a second time. The files on offer come from
 * Mp4Screen.mp4Files.
 */
package com.talritor.client.screen;

import com.talritor.ModNetworking;
import com.talritor.block.entity.Mp4TransmitterBlockEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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

/**
 * Lets the player choose the hour of day the MP4 broadcast starts and fill a
 * playlist of files from the mp4 folder.
 */
public class Mp4ScheduleScreen extends class_437 {
    // Number of file buttons shown.
    private static final int MAX_VISIBLE_FILES = 5;

    private final class_2338 pos;
    /**
     * Holds file names in play order. The same file can be added more than once.
     */
    private final List<String> playlist = new ArrayList<>();
    /**
     * -1 means no start hour is set, matching the "empty = always on" hint drawn in render.
     * applyHour keeps any other value between 0 and 23.
     */
    private int startHour = -1;
    private class_342 hourField;
    // The block entity's schedule is only read once; later rebuilds keep local edits.
    private boolean loaded;

    public Mp4ScheduleScreen(class_2338 pos) {
        super(class_2561.method_43470("MP4 Broadcast Schedule"));
        this.pos = pos;
    }

    @Override
    protected void method_25426() {
        int cx = this.field_22789 / 2;

        Mp4TransmitterBlockEntity be = mp4();
        // If the block entity is missing, loaded stays false, so a later build tries to read it
        // again.
        if (be != null && !loaded) {
            loaded = true;
            this.startHour = be.getStartHour();
            this.playlist.addAll(be.getPlaylist());
        }

        // Start hour.
        hourField = new class_342(this.field_22793, cx - 75, 48, 60, 20, class_2561.method_43470("Start hour"));
        // A startHour of -1 leaves the hour field empty.
        if (startHour >= 0) hourField.method_1852(String.valueOf(startHour));
        hourField.method_1880(3);
        this.method_37063(hourField);
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Set Hour"), b -> applyHour())
                .method_46434(cx - 11, 48, 86, 20).method_46431());

        // Clicking an available file appends it to the playlist.
        File[] files = Mp4Screen.mp4Files();
        int y = 92;
        // Only the first five files in sorted order get buttons. For example, with 7 files, rows
        // are drawn at y = 92, 112, 132, 152 and 172, and the last two files cannot be added from
        // this screen.
        int visibleFiles = Math.min(files.length, MAX_VISIBLE_FILES);
        for (int i = 0; i < visibleFiles; i++) {
            String fileName = files[i].getName();
            this.method_37063(class_4185.method_46430(
                    class_2561.method_43470("+ " + fileName), b -> {
                        // fileName is a new local on each iteration, so each lambda adds its own
                        // file.
                        playlist.add(fileName);
                        sendSchedule();
                        this.method_41843();
                    })
                    .method_46434(cx - 100, y, 200, 18).method_46431());
            y += 20;
        }

        // Playlist controls.
        y = 212;
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Remove Last"), b -> {
                    // On an empty list nothing is sent and nothing is rebuilt.
                    if (!playlist.isEmpty()) {
                        playlist.remove(playlist.size() - 1);
                        sendSchedule();
                        this.method_41843();
                    }
                })
                .method_46434(cx - 100, y, 98, 20).method_46431());
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Clear All"), b -> {
                    // Sends the schedule even when the list was already empty.
                    playlist.clear();
                    sendSchedule();
                    this.method_41843();
                })
                .method_46434(cx + 2, y, 98, 20).method_46431());

        // Done.
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Done"), b -> this.method_25419())
                .method_46434(cx - 75, this.field_22790 - 32, 150, 20).method_46431());
    }

    private Mp4TransmitterBlockEntity mp4() {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) return null;
        return client.field_1687.method_8321(pos) instanceof Mp4TransmitterBlockEntity be ? be : null;
    }

    /**
     * Empty text or a non-number sets -1. Other numbers wrap into 0-23: 25 becomes 1, and -1
     * becomes 23 rather than "always on". The field keeps the typed text because this path does
     * not rebuild the widgets.
     */
    private void applyHour() {
        String text = hourField.method_1882().trim();
        if (text.isEmpty()) {
            startHour = -1;
        } else {
            try {
                int h = Integer.parseInt(text);
                startHour = Math.floorMod(h, 24); // wraps out-of-range values into 0-23
            } catch (NumberFormatException e) {
                startHour = -1;
            }
        }
        sendSchedule();
    }

    /**
     * Sends the full current schedule rather than just the change. The layout is pos, the hour as
     * an int, the count as an int, then that many strings of at most 32767 characters each, and
     * the server must read them in that order.
     */
    private void sendSchedule() {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10807(pos);
        buf.writeInt(startHour);
        buf.writeInt(playlist.size());
        for (String name : playlist) buf.method_10788(name, 32767);
        ClientPlayNetworking.send(ModNetworking.SET_MP4_SCHEDULE, buf);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_25420(context);
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 16, 0xFFFFFF);
        context.method_27534(this.field_22793,
                class_2561.method_43470("Start Hour (0-23, empty = always on):"), this.field_22789 / 2, 34, 0xA0A0A0);
        context.method_27534(this.field_22793,
                class_2561.method_43470("Available MP4 Files (click to add):"), this.field_22789 / 2, 78, 0xA0A0A0);
        int cx = this.field_22789 / 2;
        context.method_27534(this.field_22793,
                class_2561.method_43470("Playlist (" + playlist.size() + " files queued):"), this.field_22789 / 2, 198, 0xA0A0A0);
        int py = 236;
        // Only the first four entries are listed, 14 px apart from y = 236, while the heading
        // shows the full count.
        int shown = Math.min(playlist.size(), 4);
        for (int i = 0; i < shown; i++) {
            String item = (i + 1) + ". " + playlist.get(i);
            context.method_27534(this.field_22793, class_2561.method_43470(item), cx, py, 0xFFFFFF);
            py += 14;
        }
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
