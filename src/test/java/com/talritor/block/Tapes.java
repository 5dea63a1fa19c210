package com.talritor.block;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talritor.ModBlocks;
import com.talritor.Play;
import com.talritor.block.entity.TapeCameraBlockEntity;
import com.talritor.client.TapeRecorder;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;

/** Steps of a player at the tape machines, and two tapes recorded once per JVM (real files under tapes/). */
final class Tapes {
    static final class_1268 HAND = class_1268.MAIN_HAND;
    private static final class_2338 RECORDER = new class_2338(58, 64, -58);
    private static final class_1799[] RECORDED = new class_1799[2];

    private Tapes() {
    }

    /** Places the block with the player three blocks south of it. */
    static class_2338 place(class_2338 pos, class_2248 block) {
        Play.standBy(pos);
        Play.game().placeBlock(pos, block);
        return pos;
    }

    /** Uses the block with a copy of each tape in hand, then empties the hand. */
    static void insert(class_2338 pos, class_1799... tapes) {
        Play.standBy(pos);
        for (class_1799 tape : tapes) {
            Play.game().setHeld(HAND, tape.method_7972());
            Play.game().useBlock(pos, HAND);
        }
        Play.game().setHeld(HAND, class_1799.field_8037);
        Play.ticks(2);
    }

    /** Uses the block with an empty hand, which opens its screen. */
    static void open(class_2338 pos) {
        Play.standBy(pos);
        Play.game().setHeld(HAND, class_1799.field_8037);
        Play.game().useBlock(pos, HAND);
        Play.ticks(1);
    }

    /** Steps the player 20 blocks south of pos, out of reach, with the screen still open. */
    static void stepAway(class_2338 pos) {
        Play.game().setPlayerPos(pos.method_10263() + 0.5, 64, pos.method_10260() + 20.5, 180, 0);
    }

    static void click(int x, int y) {
        Play.game().click(x, y);
        Play.ticks(2);
    }

    /** The stack the player's inventory got last. */
    static class_1799 lastGiven() {
        List<class_1799> stacks = Play.game().serverPlayer().method_31548().stacks();
        return stacks.get(stacks.size() - 1);
    }

    /** Clicks Start or Stop Recording on the tape camera's screen. */
    static void toggle(class_2338 camera) {
        open(camera);
        click(427, 126);
    }

    static class_1799 recorded(int i) {
        if (RECORDED[i] == null) {
            try {
                insert(place(RECORDER, ModBlocks.TAPE_CAMERA), Play.blankTape());
                toggle(RECORDER);
                assertTrue(Play.until(() -> TapeRecorder.getInstance().getFrameCount(RECORDER) > 2, 10));
                toggle(RECORDER);
                RECORDED[i] = Play.serverBe(RECORDER, TapeCameraBlockEntity.class).getTape();
            } finally {
                Play.game().breakBlock(RECORDER);
                Play.ticks(2);
            }
        }
        return RECORDED[i].method_7972();
    }
}
