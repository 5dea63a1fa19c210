/*
 * Tape player block whose TapePlayerBlockEntity holds at most one tape. Loading a held
 * VideoTapeItem stores it through setTape, then reports its VideoTapeItem.getRecordingId to
 * clients with ModNetworking.sendTapeSync. Using the block with anything else sends a packet on
 * ModNetworking.OPEN_TAPE_PLAYER_SCREEN with the position. When the block is replaced without
 * moving, the tape is dropped and ModNetworking.sendRemoveSource is called. These steps happen
 * only where world.field_9236 is false.
 */
package com.talritor.block;

import com.talritor.ModNetworking;
import com.talritor.block.entity.TapePlayerBlockEntity;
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

public class TapePlayerBlock extends class_2237 implements class_2343 {

    public static final class_2753 FACING = class_2741.field_12481;

    public TapePlayerBlock(class_4970.class_2251 settings) {
        super(settings);
        // Every state starts with FACING = class_2350.field_11043.
        method_9590(field_10647.method_11664().method_11657(FACING, class_2350.field_11043));
    }

    @Override
    public class_2680 method_9605(class_1750 ctx) {
        return method_9564().method_11657(FACING, ctx.method_8042().method_10153());
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new TapePlayerBlockEntity(pos, state);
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
        // Where world.field_9236 is true the handler returns at once. Loading and syncing are done
        // only on the other side.
        if (world.field_9236) return class_1269.method_29236(true);
        class_2586 blockEntity = world.method_8321(pos);
        // With no TapePlayerBlockEntity at pos, the use is answered with method_29236(true) and
        // nothing else happens.
        if (!(blockEntity instanceof TapePlayerBlockEntity tapePlayer)) return class_1269.method_29236(true);
        class_1799 handStack = player.method_5998(hand);
        if (handStack.method_7909() instanceof VideoTapeItem) {
            // A second tape is refused. The message is shown through method_7353 with true, and no
            // sync is sent, so clients keep the recording id from the first tape.
            if (tapePlayer.hasTape()) {
                player.method_7353(class_2561.method_43470("The player already has a tape."), true);
                return class_1269.method_29236(true);
            }
            // setTape is reached only when hasTape was false, and it receives the result of
            // method_7971(1) rather than the held stack.
            tapePlayer.setTape(handStack.method_7971(1));
            world.method_8396(null, pos, class_3417.field_15228,
                class_3419.field_15245, 0.5f, 1.2f);
            // This must follow setTape, since the id is read through tapePlayer.getTape() rather
            // than from the hand stack.
            if (world instanceof class_3218 serverWorld) {
                // Only this loading path sends sendTapeSync. Removing the block later goes through
                // method_9536, which sends sendRemoveSource instead.
                ModNetworking.sendTapeSync(serverWorld, pos,
                    VideoTapeItem.getRecordingId(tapePlayer.getTape()));
            }
            return class_1269.method_29236(true);
        }
        // A held tape always returns above, so the screen packet is sent only for uses without a
        // VideoTapeItem.
        if (player instanceof class_3222 serverPlayer) {
            class_2540 buf = PacketByteBufs.create();
            buf.method_10807(pos);
            ServerPlayNetworking.send(serverPlayer, ModNetworking.OPEN_TAPE_PLAYER_SCREEN, buf);
        }
        return class_1269.method_29236(true);
    }

    @Override
    public void method_9536(class_2680 state, class_1937 world, class_2338 pos,
                               class_2680 newState, boolean moved) {
        // Needs world.field_9236 false, a failed method_27852 test and moved false. A moved player
        // keeps its tape and no removal is sent.
        if (!world.field_9236 && !state.method_27852(newState.method_26204()) && !moved) {
            // A tape is spawned only when getTape() is not method_7960. It appears at pos plus 0.5
            // on each axis, so pos (-8, 12, 40) gives (-7.5, 12.5, 40.5).
            if (world.method_8321(pos) instanceof TapePlayerBlockEntity tapePlayer
                    && !tapePlayer.getTape().method_7960()) {
                world.method_8649(new class_1542(world,
                    pos.method_10263() + 0.5, pos.method_10264() + 0.5,
                    pos.method_10260() + 0.5, tapePlayer.getTape()));
            }
            // This is sent even when no TapePlayerBlockEntity was found or the player was empty.
            if (world instanceof class_3218 serverWorld) {
                ModNetworking.sendRemoveSource(serverWorld, pos);
            }
        }
        // The tape is read before this call, so the drop uses the block entity's tape from before
        // the superclass handles the position.
        super.method_9536(state, world, pos, newState, moved);
    }
}
