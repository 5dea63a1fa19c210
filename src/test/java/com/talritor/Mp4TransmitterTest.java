/*
 * Checks that an MP4 transmitter set up through its screen puts clip.mp4 on the air for a
 * television, and that a scheduled playlist goes on the air at its hour, moves on by elapsed ticks
 * and loops. clip() copies the test clip into the game directory's mp4 folder, and airing() asks
 * TvChannelManager what a frequency carries at one fixed position. Each test places its blocks and
 * breaks them again in a finally block.
 */
package com.talritor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderSystem;
import com.talritor.block.entity.Mp4TransmitterBlockEntity;
import com.talritor.block.entity.TelevisionBlockEntity;
import com.talritor.client.TvChannelManager;
import com.talritor.client.feed.ChannelFeed;
import com.talritor.client.feed.Mp4Feed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

import net.minecraft.StandInGame;
import net.minecraft.class_2338;
import net.minecraft.class_289;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class Mp4TransmitterTest {
    static void clip() throws IOException {
        // REPLACE_EXISTING lets every test that needs the clip call this, TvAudioTest included,
        // without failing once the file is already there.
        Files.copy(Path.of("src/test/resources/clip.mp4"), new File(Play.game().client().field_1697, "mp4/clip.mp4").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }

    static ChannelFeed airing(int frequency) {
        // A missing source gives null, which the schedule test reads as the frequency being off
        // the air.
        TvChannelManager.TvSource source = TvChannelManager.getInstance().findSource(new class_2338(0, 64, 0), frequency);
        return source == null ? null : source.feed;
    }

    @Test
    void screensPutTheClipOnTheAir() throws IOException {
        clip();
        StandInGame g = Play.game();
        class_2338 tx = new class_2338(-55, 64, 25), tv = new class_2338(-55, 64, 35);
        try {
            g.placeBlock(tx, ModBlocks.MP4_TRANSMITTER);
            Play.standBy(tx);
            g.useBlock(tx, TapeRecordingTest.HAND);
            Play.ticks(1);
            for (int i = 0; i < 3; i++) g.pressKey(GLFW.GLFW_KEY_BACKSPACE);
            g.type("3100");
            g.click(427, 92);
            g.click(427, 126);
            g.click(353, 58);
            g.type("0");
            g.click(459, 58);
            // The click assumes the screen lists the .mp4 files in sorted name order, in rows 20
            // pixels apart from y 101. If clip.mp4 sorts third (index 2), the click lands at y
            // 141.
            String[] files = new File(g.client().field_1697, "mp4").list((d, n) -> n.toLowerCase().endsWith(".mp4"));
            Arrays.sort(files);
            g.click(427, 101 + 20 * Arrays.asList(files).indexOf("clip.mp4"));
            Play.ticks(2);
            Mp4TransmitterBlockEntity server = Play.serverBe(tx, Mp4TransmitterBlockEntity.class);
            assertEquals(3100, server.getFrequency());
            assertEquals(0, server.getStartHour());
            assertEquals(List.of("clip.mp4"), server.getPlaylist());
            assertEquals(List.of("clip.mp4"), Play.clientBe(tx, Mp4TransmitterBlockEntity.class).getPlaylist());
            g.placeBlock(tv, ModBlocks.TELEVISION);
            Play.serverBe(tv, TelevisionBlockEntity.class).setChannel(3100);
            // The texture must hold at least one pixel whose low 24 colour bits are non-zero, with
            // alpha ignored. This waits for a decoded picture rather than just an allocated
            // texture, for up to 5 seconds of real game loop.
            assertTrue(Play.until(() -> airing(3100) instanceof Mp4Feed feed && feed.getTextureId() != -1
                    && Arrays.stream(RenderSystem.texturePixels(feed.getTextureId())).anyMatch(p -> (p & 0xFFFFFF) != 0), 5));
            // One more step draws a frame, so the quads now include the television's.
            Play.ticks(1);
            int texture = airing(3100).getTextureId();
            assertTrue(class_289.method_1348().quads().stream().anyMatch(q -> q.texture() == texture), "tv draws the clip");
        } finally {
            g.breakBlock(tx);
            g.breakBlock(tv);
        }
    }

    @Test
    void scheduleAirsFromItsHourByElapsedTimeAndLoops() throws IOException {
        clip();
        StandInGame g = Play.game();
        class_2338 tx = new class_2338(-55, 64, 55);
        try {
            g.placeBlock(tx, ModBlocks.MP4_TRANSMITTER);
            Mp4TransmitterBlockEntity mp4 = Play.serverBe(tx, Mp4TransmitterBlockEntity.class);
            mp4.setFrequency(3150);
            long day = g.clientWorld().method_8532() % 24000;
            // The hour is two hours past the current one, wrapped at 24 and never below 1. A day
            // value of 5500 gives 7, and 22500 gives 24 % 24 = 0, which is raised to 1.
            int hour = Math.max(1, (int) (day / 1000 + 2) % 24);
            // Only clip.mp4 is copied into the mp4 folder, so none.mp4 is the entry the assertion
            // message calls a file that cannot be probed.
            mp4.setSchedule(hour, List.of("clip.mp4", "none.mp4"));
            ModNetworking.sendMp4Sync(g.serverWorld(), tx, hour, mp4.getPlaylist());
            // Ticks to one before the hour starts. With day 5500 and hour 7 that is floorMod(7000
            // - 1 - 5500, 24000) = 1499 ticks, which ends at day time 6999.
            assertNull(after(Math.floorMod(hour * 1000 - 1 - day, 24000)), "off the air before its hour");
            ChannelFeed first = after(1);
            // The clip holds for ticks 1 to 60 of the hour, which is 3 s at 20 ticks a second, and
            // the 61st tick brings a new feed.
            assertTrue(first != null && first == after(59), "3 s of clip.mp4");
            ChannelFeed second = after(1);
            assertNotSame(first, second);
            // 1 + 1199 ticks is 1200 ticks, or 60 s. The next tick wraps the playlist back to its
            // first entry.
            assertSame(second, after(1199), "60 s for a file that cannot be probed");
            ChannelFeed third = after(1);
            assertNotSame(second, third);
            assertTrue(Play.until(() -> third.getTextureId() != -1, 3), "back to clip.mp4");
        } finally {
            g.breakBlock(tx);
        }
    }

    /** What frequency 3150 airs after n ticks. */
    private static ChannelFeed after(int ticks) {
        // Only ticks, no frames, unlike Play.ticks.
        for (int i = 0; i < ticks; i++) Play.game().tick();
        return airing(3150);
    }
}
