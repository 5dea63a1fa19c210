/*
 * Stores one broadcast frequency for a camera block, saves it to NBT and pushes every change to
 * players tracking the block. setFrequency normalises the value, marks the entity dirty for saving
 * and then sends the update packet. Clients receive the same NBT through method_16887 and
 * method_38235.
 */
package com.talritor.block.entity;

import com.talritor.ModBlockEntities;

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

public class CameraBlockEntity extends class_2586 {

    public static final int DEFAULT_FREQUENCY = 100;
    public static final int MAX_FREQUENCY = 9999;

    private int frequency = DEFAULT_FREQUENCY;

    public CameraBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.CAMERA, pos, state);
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int freq) {
        // floorMod keeps the value in 0..9998, so 10000 becomes 1, 9999 becomes 0 and -1 becomes
        // 9998.
        frequency = Math.floorMod(freq, MAX_FREQUENCY);
        method_5431();
        syncToClients();
    }

    private void syncToClients() {
        // Sends only from a server world; on the client, or before the world is set, nothing is
        // sent.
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
    }

    @Override
    protected void method_11007(class_2487 nbt) {
        super.method_11007(nbt);
        nbt.method_10569("Frequency", frequency);
    }

    @Override
    public class_2487 method_16887() {
        // Returns the full saved NBT, so both the update packet and the initial chunk data carry
        // the frequency.
        return method_38244();
    }

    @Override
    public class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }
}
