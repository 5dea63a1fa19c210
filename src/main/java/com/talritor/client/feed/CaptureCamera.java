package com.talritor.client.feed;

import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2350;
import net.minecraft.class_4184;

/**
 * A game camera standing at a camera block and looking the way the block faces.
 */
public class CaptureCamera extends class_4184 {
    private final class_2338 pos;
    private final class_2350 facing;

    public CaptureCamera(class_2338 pos, class_2350 facing) {
        this.pos = pos;
        this.facing = facing;
    }

    /** Readies the camera for a world render, then moves it to the lens on the block's front face. */
    public void prepare(class_1922 world, class_1297 entity, float tickDelta) {
        method_19321(world, entity, false, false, tickDelta);
        class_243 center = pos.method_46558();
        method_19327(center.field_1352 + facing.method_10148() * 0.5,
                center.field_1351,
                center.field_1350 + facing.method_10165() * 0.5);
        method_19325(facing.method_10144(), 0.0F);
    }
}
