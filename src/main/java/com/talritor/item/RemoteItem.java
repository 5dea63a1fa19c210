/*
 * Turns a right-click into a server-side channel change. The server ray-casts from the player,
 * ignoring fluids. If the hit block is a TelevisionBlock with a TelevisionBlockEntity, it advances
 * the channel by one, plays a click and shows the new channel on the action bar. Otherwise it
 * prompts the player to aim at a TV.
 */
package com.talritor.item;

import com.talritor.block.TelevisionBlock;
import com.talritor.block.entity.TelevisionBlockEntity;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

/**
 * Right-click while aiming at a TV to change its channel. The channel is
 * changed on the server side only.
 */
public class RemoteItem extends class_1792 {

    public RemoteItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        // The client passes at once, so only the server changes channels and sends messages.
        if (world.field_9236) return class_1271.method_22430(user.method_5998(hand));
        class_3965 hit = method_7872(world, user, class_3959.class_242.field_1348);
        if (hit.method_17783() == class_239.class_240.field_1332) {
            class_2338 pos = hit.method_17777();
            class_2680 state = world.method_8320(pos);
            if (state.method_26204() instanceof TelevisionBlock) {
                // If the block is a TV but has no TelevisionBlockEntity, nothing changes, yet the
                // use still returns the non-pass result below.
                if (world.method_8321(pos) instanceof TelevisionBlockEntity tv) {
                    tv.cycleChannel(1);
                    world.method_8396(null, pos, class_3417.field_15015.comp_349(), class_3419.field_15245, 0.6f, 1.0f);
                    user.method_7353(class_2561.method_43470("TV channel: " + tv.getChannel()), true);
                }
                return class_1271.method_29237(user.method_5998(hand), false);
            }
        }
        // Reached on a miss or on a non-TV block.
        user.method_7353(class_2561.method_43470("Aim at a TV to change its channel."), true);
        return class_1271.method_22430(user.method_5998(hand));
    }
}
