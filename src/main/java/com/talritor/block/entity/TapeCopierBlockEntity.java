/*
 * Holds two tape slots, a source and a target, and copies a recorded tape onto a blank one.
 * insertTape fills the source first and the target second, each eject method empties one slot, and
 * copyTape replaces the target with a one-item copy of the source once its checks pass. Each
 * change marks the entity dirty and sends the update packet to tracking players. Each slot is
 * saved under its own NBT key, and only when filled.
 */
package com.talritor.block.entity;

import com.talritor.ModBlockEntities;
import com.talritor.item.VideoTapeItem;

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

public class TapeCopierBlockEntity extends class_2586 {

    private class_1799 source = class_1799.field_8037;
    private class_1799 target = class_1799.field_8037;

    public TapeCopierBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.TAPE_COPIER, pos, state);
    }

    public class_1799 getSource() {
        return source;
    }

    public class_1799 getTarget() {
        return target;
    }

    /** Inserts a tape (spilling over as target). Returns true if it was accepted. */
    public boolean insertTape(class_1799 stack) {
        // Fills the source slot first, sends a second insert to the target, and refuses a third
        // while both are full. Each slot keeps a one-item copy, and the caller's stack is not
        // changed here.
        if (source.method_7960()) {
            source = stack.method_7972();
            source.method_7939(1);
        } else if (target.method_7960()) {
            target = stack.method_7972();
            target.method_7939(1);
        } else {
            return false;
        }
        method_5431();
        syncToClients();
        return true;
    }

    public class_1799 ejectSource() {
        // Returns the stored stack and leaves the slot empty; where the tape goes is up to the
        // caller.
        class_1799 out = source;
        source = class_1799.field_8037;
        method_5431();
        syncToClients();
        return out;
    }

    public class_1799 ejectTarget() {
        class_1799 out = target;
        target = class_1799.field_8037;
        method_5431();
        syncToClients();
        return out;
    }

    /** Copies source's recording into the target tape. */
    public boolean copyTape() {
        // Fails unless the source holds a tape with a recording.
        if (source.method_7960() || !VideoTapeItem.hasRecording(source)) return false;
        // The target must be a VideoTapeItem without a recording; an empty slot, another item or
        // an already recorded tape makes the copy fail with nothing changed.
        if (target.method_7960() || !(target.method_7909() instanceof VideoTapeItem)) return false;
        if (VideoTapeItem.hasRecording(target)) return false;
        // The target becomes a copy of the whole source stack, so all of its NBT, including the
        // recording, carries over, while the source stays as it was.
        target = source.method_7972();
        target.method_7939(1);
        method_5431();
        syncToClients();
        return true;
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
        // Absent keys load as empty slots, mirroring method_11007, which writes only filled slots.
        source = nbt.method_10545("Source") ? class_1799.method_7915(nbt.method_10562("Source")) : class_1799.field_8037;
        target = nbt.method_10545("Target") ? class_1799.method_7915(nbt.method_10562("Target")) : class_1799.field_8037;
    }

    @Override
    protected void method_11007(class_2487 nbt) {
        super.method_11007(nbt);
        if (!source.method_7960()) nbt.method_10566("Source", source.method_7953(new class_2487()));
        if (!target.method_7960()) nbt.method_10566("Target", target.method_7953(new class_2487()));
    }

    @Override
    public class_2487 method_16887() {
        // Returns the full saved NBT so clients see both slots.
        return method_38244();
    }

    @Override
    public class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }
}
