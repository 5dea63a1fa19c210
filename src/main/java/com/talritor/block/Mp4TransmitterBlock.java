/*
 * Transmitter block with a FACING property and an Mp4TransmitterBlockEntity at each position.
 * Using it sends the class_3222 player a packet on ModNetworking.OPEN_MP4_SCREEN that carries only
 * the block position. Replacing it, when state.method_27852 rejects newState.method_26204(), calls
 * ModNetworking.sendRemoveSource. Both calls happen only where world.field_9236 is false.
 */
package com.talritor.block;

import com.talritor.ModNetworking;
import com.talritor.block.entity.Mp4TransmitterBlockEntity;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_2540;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2753;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

public class Mp4TransmitterBlock extends class_2237 implements class_2343 {

    public static final class_2753 FACING = class_2741.field_12481;

    public Mp4TransmitterBlock(class_4970.class_2251 settings) {
        super(settings);
        // New states get FACING = class_2350.field_11043 until method_9605 or another method_11657
        // call changes it.
        method_9590(field_10647.method_11664().method_11657(FACING, class_2350.field_11043));
    }

    @Override
    public class_2680 method_9605(class_1750 ctx) {
        // FACING is ctx.method_8042() passed through method_10153.
        return method_9564().method_11657(FACING, ctx.method_8042().method_10153());
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new Mp4TransmitterBlockEntity(pos, state);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING);
    }

    @Override
    public class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    @Override
    public class_1269 method_9534(class_2680 state, class_1937 world, class_2338 pos, class_1657 player,
                                class_1268 hand, class_3965 hit) {
        // No block entity is looked up here. The packet holds pos alone, so the receiver gets a
        // position and nothing about the transmitter's contents.
        if (!world.field_9236 && player instanceof class_3222 serverPlayer) {
            class_2540 buf = PacketByteBufs.create();
            buf.method_10807(pos);
            ServerPlayNetworking.send(serverPlayer, ModNetworking.OPEN_MP4_SCREEN, buf);
        }
        // This result is returned whether or not a packet was sent.
        return class_1269.method_29236(true);
    }

    @Override
    public void method_9536(class_2680 state, class_1937 world, class_2338 pos,
                               class_2680 newState, boolean moved) {
        // moved is not tested, so a moved transmitter also calls sendRemoveSource. The network
        // call comes before super.method_9536.
        if (!world.field_9236 && !state.method_27852(newState.method_26204())) {
            if (world instanceof class_3218 serverWorld) {
                ModNetworking.sendRemoveSource(serverWorld, pos);
            }
        }
        super.method_9536(state, world, pos, newState, moved);
    }
}
