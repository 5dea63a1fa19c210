package com.talritor;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.fabricmc.loader.standin.Launcher;
import net.minecraft.StandInGame;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_289;

/**
 * Shared by the tests: one stand-in game per JVM, started through the launcher (agent and
 * mixins applied), and a few steps a player takes.
 */
public final class Play {
    private Play() {
    }

    public static StandInGame game() {
        try {
            return Launcher.boot();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** n game-loop steps: tick then frame, without waiting. */
    public static void ticks(int n) {
        for (int i = 0; i < n; i++) {
            game().tick();
            game().frame();
        }
    }

    /** Runs the game loop in real time until the condition holds; false after the timeout. */
    public static boolean until(BooleanSupplier condition, double seconds) {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (System.nanoTime() < end) {
            if (condition.getAsBoolean()) return true;
            game().run(0.05);
        }
        return condition.getAsBoolean();
    }

    /** Stands the player three blocks south of pos, facing it, so its screen is within reach. */
    public static void standBy(class_2338 pos) {
        game().setPlayerPos(pos.method_10263() + 0.5, 64, pos.method_10260() + 3.5, 180, 0);
    }

    public static <T> T serverBe(class_2338 pos, Class<T> type) {
        return type.cast(game().serverWorld().method_8321(pos));
    }

    public static <T> T clientBe(class_2338 pos, Class<T> type) {
        return type.cast(game().clientWorld().method_8321(pos));
    }

    /** Texture and alpha of each quad the last frame drew, as "texture@alpha". */
    public static List<String> quads() {
        return class_289.method_1348().quads().stream().map(q -> q.texture() + "@" + q.color()[3]).toList();
    }

    public static class_1799 blankTape() {
        return new class_1799(ModItems.VIDEO_TAPE);
    }
}
