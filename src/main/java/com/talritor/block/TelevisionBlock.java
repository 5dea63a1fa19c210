/*
 * Defines a horizontally facing television block backed by TelevisionBlockEntity, placed, oriented
 * and rendered the same way as the tape transmitter. On the server, right-clicking while holding a
 * RemoteItem advances the channel by one, plays a click and shows the new channel on the action
 * bar. Right-clicking with anything else sends the player a packet, carrying this position, that
 * opens the TV screen.
 */
package com.talritor.block;

import com.talritor.ModNetworking;
import com.talritor.block.entity.TelevisionBlockEntity;
import com.talritor.item.RemoteItem;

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
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2753;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

public class TelevisionBlock extends class_2237 implements class_2343 {

    public static final class_2753 FACING = class_2741.field_12481;

    public TelevisionBlock(class_4970.class_2251 settings) {
        super(settings);
        method_9590(field_10647.method_11664().method_11657(FACING, class_2350.field_11043));
    }

    @Override
    public class_2680 method_9605(class_1750 ctx) {
        return method_9564().method_11657(FACING, ctx.method_8042().method_10153());
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new TelevisionBlockEntity(pos, state);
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
        // Evaluated on both sides, but only the server branch uses it. The empty check comes
        // first, so an empty hand never counts as a remote.
        boolean holdingRemote = !player.method_5998(hand).method_7960()
                && player.method_5998(hand).method_7909() instanceof RemoteItem;
        if (!world.field_9236) {
            class_2586 be = world.method_8321(pos);
            if (be instanceof TelevisionBlockEntity tv) {
                if (holdingRemote) {
                    // The message below reads the channel after this call, so it shows the new
                    // value rather than the old one.
                    tv.cycleChannel(1);
                    world.method_8396(null, pos, class_3417.field_15015.comp_349(),
                            class_3419.field_15245, 0.6f, 1.0f);
                    // The true flag shows the text on the action bar instead of in chat.
                    player.method_7353(class_2561.method_43470("TV channel: " + tv.getChannel()), true);
                } else if (player instanceof class_3222 sp) {
                    class_2540 buf = PacketByteBufs.create();
                    buf.method_10807(pos);
                    ServerPlayNetworking.send(sp, ModNetworking.OPEN_TV_SCREEN, buf);
                }
            }
        }
        // Success is returned on both sides and whether or not a block entity was found, so the
        // click is always consumed.
        return class_1269.method_29236(true);
    }
}
