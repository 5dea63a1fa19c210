/*
 * Holds a transmitter's frequency, an optional start hour and a list of media names, saves them to
 * NBT and sends every change to tracking players. setFrequency and setSchedule both normalise
 * their input, mark the entity dirty and sync. The playlist is stored flat, as a count plus one
 * string entry per index, and readers get it only as an unmodifiable view.
 */
package com.talritor.block.entity;

import com.talritor.ModBlockEntities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public class Mp4TransmitterBlockEntity extends class_2586 {

    public static final int DEFAULT_FREQUENCY = 200;
    public static final int MAX_FREQUENCY = 9999;
    /** startHour value meaning "always on the air". */
    public static final int ALWAYS_ON_AIR = -1;

    private int frequency = DEFAULT_FREQUENCY;
    private int startHour = ALWAYS_ON_AIR;
    private final List<String> playlist = new ArrayList<>();

    public Mp4TransmitterBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.MP4_TRANSMITTER, pos, state);
    }

    public int getFrequency() { return frequency; }

    public void setFrequency(int freq) {
        // Wraps like the camera frequency: 10000 becomes 1 and -5 becomes 9994.
        frequency = Math.floorMod(freq, MAX_FREQUENCY);
        method_5431();
        syncToClients();
    }

    public int getStartHour() { return startHour; }

    /**
     * A read-only view of the live list, so it reflects later setSchedule calls rather than
     * holding a snapshot.
     */
    public List<String> getPlaylist() { return Collections.unmodifiableList(playlist); }

    public void setSchedule(int startHour, List<String> playlist) {
        // Any negative hour becomes ALWAYS_ON_AIR; other values wrap into 0..23, so 25 becomes 1
        // and 24 becomes 0.
        this.startHour = startHour < 0 ? ALWAYS_ON_AIR : Math.floorMod(startHour, 24);
        this.playlist.clear();
        if (playlist != null) {
            for (String name : playlist) {
                // Names are trimmed, and null or blank entries are dropped, so the names " a.mp4
                // ", "" and null store only "a.mp4".
                if (name != null && !name.trim().isEmpty()) this.playlist.add(name.trim());
            }
        }
        method_5431();
        syncToClients();
    }

    private void syncToClients() {
        if (field_11863 instanceof class_3218 serverWorld) {
            var packet = method_38235();
            for (class_3222 player : PlayerLookup.tracking(serverWorld, field_11867)) {
                player.field_13987.method_14364(packet);
            }
        }
    }

    @Override
    public void method_11014(class_2487 nbt) {
        super.method_11014(nbt);
        frequency = nbt.method_10550("Frequency");
        startHour = nbt.method_10550("StartHour");
        playlist.clear();
        // Entries are read by index up to PlaylistSize. Empty strings, which a missing key also
        // yields, are skipped.
        int size = nbt.method_10550("PlaylistSize");
        for (int i = 0; i < size; i++) {
            String name = nbt.method_10558("Playlist_" + i);
            if (!name.isEmpty()) playlist.add(name);
        }
    }

    @Override
    protected void method_11007(class_2487 nbt) {
        super.method_11007(nbt);
        nbt.method_10569("Frequency", frequency);
        nbt.method_10569("StartHour", startHour);
        // The size is written first so method_11014 knows how many Playlist_ keys to read back.
        nbt.method_10569("PlaylistSize", playlist.size());
        for (int i = 0; i < playlist.size(); i++) {
            nbt.method_10582("Playlist_" + i, playlist.get(i));
        }
    }

    @Override
    public class_2487 method_16887() {
        return method_38244();
    }

    @Override
    public class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }
}
