/*
 * Holds a remote and uses it twice. Aimed at a television on 1200, it steps the channel to 1201
 * and shows that number on the action bar; turned away, it leaves the channel alone and shows a
 * hint instead.
 */
package com.talritor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talritor.block.entity.TelevisionBlockEntity;

import net.minecraft.StandInGame;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import org.junit.jupiter.api.Test;

class RemoteTest {
    @Test
    void remoteStepsTheAimedTvOrShowsTheHint() {
        StandInGame game = Play.game();
        class_2338 tv = new class_2338(-51, 64, -44);
        game.placeBlock(tv, ModBlocks.TELEVISION);
        try {
            Play.serverBe(tv, TelevisionBlockEntity.class).setChannel(1200);
            game.setHeld(class_1268.MAIN_HAND, new class_1799(ModItems.REMOTE));
            // Yaw 0 faces south (+z), toward the television at z -44 from z -46.5.
            game.setPlayerPos(-50.5, 63, -46.5, 0, 0);
            game.useItem(class_1268.MAIN_HAND);
            Play.ticks(1);
            assertEquals(1201, Play.clientBe(tv, TelevisionBlockEntity.class).getChannel());
            assertEquals("TV channel: 1201", game.actionBar());
            // Yaw 180 faces north, away from the television.
            game.setPlayerPos(-50.5, 63, -46.5, 180, 0);
            game.useItem(class_1268.MAIN_HAND);
            Play.ticks(1);
            assertEquals(1201, Play.serverBe(tv, TelevisionBlockEntity.class).getChannel());
            assertEquals("Aim at a TV to change its channel.", game.actionBar());
        } finally {
            // Empties the hand and ticks once, so later tests in the same game do not start
            // holding the remote.
            game.setHeld(class_1268.MAIN_HAND, class_1799.field_8037);
            game.breakBlock(tv);
            Play.ticks(1);
        }
    }
}
