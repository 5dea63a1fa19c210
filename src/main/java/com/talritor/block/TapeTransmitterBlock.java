/*
 * Defines a horizontally facing block that holds one video tape in its block entity and acts as a
 * broadcast source. On the server, right-clicking with a tape loads one tape from the hand and
 * sends its recording id through ModNetworking. Right-clicking with anything else asks the client
 * to open the transmitter screen for this position. When the block is broken or replaced by a
 * different block, the stored tape drops as an item and a remove-source message is sent, before
 * the parent removes the block entity.
 */
package com.talritor.block;

import com.talritor.ModNetworking;
import com.talritor.block.entity.TapeTransmitterBlockEntity;
import com.talritor.item.VideoTapeItem;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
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
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

public class TapeTransmitterBlock extends class_2237 implements class_2343 {

    public static final class_2753 FACING = class_2741.field_12481;

    public TapeTransmitterBlock(class_4970.class_2251 settings) {
        super(settings);
        // The default state faces north; method_9605 overrides this when a player places the
        // block.
        method_9590(field_10647.method_11664().method_11657(FACING, class_2350.field_11043));
    }

    @Override
    public class_2680 method_9605(class_1750 ctx) {
        // Faces opposite the player's horizontal look, so a player looking north places a block
        // whose front points south, back toward them.
        return method_9564().method_11657(FACING, ctx.method_8042().method_10153());
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new TapeTransmitterBlockEntity(pos, state);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING);
    }

    @Override
    public class_2464 method_9604(class_2680 state) {
        // Returns the model render type, because the block-with-entity base type renders nothing
        // by default.
        return class_2464.field_11458;
    }

    @Override
    public class_1269 method_9534(class_2680 state, class_1937 world, class_2338 pos, class_1657 player,
                              class_1268 hand, class_3965 hit) {
        // All changes happen on the server, and the client only reports success so the hand swings
        // without waiting.
        if (world.field_9236) return class_1269.method_29236(true);
        class_2586 be = world.method_8321(pos);
        if (!(be instanceof TapeTransmitterBlockEntity tb)) return class_1269.method_29236(true);

        class_1799 held = player.method_5998(hand);
        if (held.method_7909() instanceof VideoTapeItem) {
            if (tb.hasTape()) {
                player.method_7353(class_2561.method_43470("The transmitter already has a tape."), true);
            } else {
                // method_7971(1) splits one item off the held stack, so a hand holding 3 tapes is
                // left with 2 and the transmitter gets the third.
                tb.setTape(held.method_7971(1));
                world.method_8396(null, pos, class_3417.field_15228, class_3419.field_15245, 0.5f, 1.2f);
                if (world instanceof class_3218 sw)
                    ModNetworking.sendTapeSync(sw, pos, VideoTapeItem.getRecordingId(tb.getTape()));
            }
        } else if (player instanceof class_3222 sp) {
            class_2540 buf = PacketByteBufs.create();
            buf.method_10807(pos);
            // The packet carries only the block position of this transmitter.
            ServerPlayNetworking.send(sp, ModNetworking.OPEN_TAPE_TRANSMITTER_SCREEN, buf);
        }
        return class_1269.method_29236(true);
    }

    @Override
    public void method_9536(class_2680 state, class_1937 world, class_2338 pos,
                                class_2680 newState, boolean moved) {
        // Runs only on the server, only when the block becomes a different block rather than
        // another state of itself, and not when the block is being moved.
        if (!world.field_9236 && !state.method_27852(newState.method_26204()) && !moved) {
            class_2586 be = world.method_8321(pos);
            if (be instanceof TapeTransmitterBlockEntity tb && !tb.getTape().method_7960()) {
                world.method_8649(new class_1542(world,
                        pos.method_10263()+0.5, pos.method_10264()+0.5, pos.method_10260()+0.5, tb.getTape()));
            }
            if (world instanceof class_3218 sw)
                ModNetworking.sendRemoveSource(sw, pos);
        }
        // Called last because the parent removes the block entity when the block changes, after
        // which the tape could no longer be read.
        super.method_9536(state, world, pos, newState, moved);
    }
}
