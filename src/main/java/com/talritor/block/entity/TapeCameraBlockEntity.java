/*
 * Holds the tape loaded in a tape camera, whether it is recording, and the frame rate to record
 * at. startRecording writes a fresh random RecordingId and the fps into the tape's own NBT, and
 * stopRecording adds the frame count, so the recording data travels with the item stack once it is
 * ejected. Every mutator marks the entity dirty and pushes the update packet to tracking players.
 */
package com.talritor.block.entity;

import com.talritor.ModBlockEntities;
import com.talritor.item.VideoTapeItem;

import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public class TapeCameraBlockEntity extends class_2586 {

    private class_1799 tape = class_1799.field_8037;
    private boolean recording;
    private int fps = VideoTapeItem.DEFAULT_FPS;

    public TapeCameraBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.TAPE_CAMERA, pos, state);
    }

    public boolean hasTape() {
        return !tape.method_7960();
    }

    public class_1799 getTape() {
        return tape;
    }

    public void setTape(class_1799 stack) {
        // Stores a one-item copy, so later changes to the caller's stack do not reach the stored
        // tape.
        tape = stack.method_7972();
        tape.method_7939(1);
        method_5431();
        syncToClients();
    }

    public class_1799 ejectTape() {
        class_1799 out = tape;
        tape = class_1799.field_8037;
        // Ejecting also ends recording, since no tape is left to write to.
        recording = false;
        method_5431();
        syncToClients();
        return out;
    }

    public boolean isRecording() {
        return recording;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        // Clamps the rate to 1..30, so 0 becomes 1 and 60 becomes 30.
        this.fps = Math.max(1, Math.min(30, fps));
        method_5431();
        syncToClients();
    }

    public String startRecording() {
        // Returns null when there is no tape or a recording is already running, so callers must
        // check the result before using it as an id.
        if (tape.method_7960() || recording) return null;
        String id = UUID.randomUUID().toString();
        // Gets or creates the tape's NBT and writes into it directly, so the stored stack itself
        // changes.
        class_2487 nbt = tape.method_7948();
        nbt.method_10582("RecordingId", id);
        nbt.method_10569("Fps", fps);
        recording = true;
        method_5431();
        syncToClients();
        return id;
    }

    public void stopRecording(int frames) {
        recording = false;
        if (!tape.method_7960()) {
            // A negative frame count is stored as 0. If the tape was already ejected, only the
            // recording flag is cleared.
            tape.method_7948().method_10569("Frames", Math.max(0, frames));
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
        // A missing Tape key means the camera was saved without a tape, matching method_11007,
        // which skips the key for an empty stack.
        tape = nbt.method_10545("Tape") ? class_1799.method_7915(nbt.method_10562("Tape")) : class_1799.field_8037;
        recording = nbt.method_10577("Recording");
        fps = nbt.method_10550("Fps");
    }

    @Override
    protected void method_11007(class_2487 nbt) {
        super.method_11007(nbt);
        if (!tape.method_7960()) nbt.method_10566("Tape", tape.method_7953(new class_2487()));
        nbt.method_10556("Recording", recording);
        nbt.method_10569("Fps", fps);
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
