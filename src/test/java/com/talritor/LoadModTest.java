/*
 * Boots the game once and checks the mod's registration and runtime wiring. It compares the
 * creative tab with ten item ids in order and counts eight mod entries in each of two registries.
 * It also checks the block entity renderers, the mp4 folder, the mixin accessors and injected
 * methods. Finally it exercises the frequency packet, the camera sync to the client, the refresh
 * of static noise on tick and the re-adding of a source when its chunk loads.
 */
package com.talritor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderSystem;
import com.talritor.block.entity.CameraBlockEntity;
import com.talritor.client.TapePlayerBlockEntityRenderer;
import com.talritor.client.TelevisionBlockEntityRenderer;
import com.talritor.client.TvChannelManager;
import com.talritor.mixin.SourceManagerAccessor;
import com.talritor.mixin.StaticSoundAccessor;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.StandInGame;
import net.minecraft.class_1140;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2540;
import net.minecraft.class_4224;
import net.minecraft.class_4231;
import net.minecraft.class_4235;
import net.minecraft.class_5614;
import net.minecraft.class_761;
import net.minecraft.class_7923;
import org.junit.jupiter.api.Test;

class LoadModTest {
    @Test
    void bootRegistersContentCallbacksAndMixins() {
        StandInGame game = Play.game();
        List<String> ids = List.of("camera_block", "television_block", "mp4_transmitter", "tape_camera",
                "tape_transmitter", "tape_player", "tape_copier", "tape_joiner", "remote", "video_tape");
        List<class_1792> tab = class_7923.field_44687.get(Cameramen.id("cameramen")).entries().stream()
                .map(class_1799::method_7909).toList();
        // The tab must list exactly these items, in this order.
        assertEquals(ids.stream().map(id -> class_7923.field_41178.get(Cameramen.id(id))).toList(), tab);
        // The first eight ids must be class_1747 items; the remote and the video tape are not
        // checked.
        tab.subList(0, 8).forEach(item -> assertInstanceOf(class_1747.class, item));
        for (class_2378<?> registry : List.of(class_7923.field_41175, class_7923.field_41181)) {
            assertEquals(8, registry.entries().keySet().stream().filter(id -> id.getNamespace().equals("cameramen")).count());
        }
        assertInstanceOf(TelevisionBlockEntityRenderer.class,
                BlockEntityRendererRegistry.get(ModBlockEntities.TELEVISION).create(new class_5614.class_5615()));
        assertInstanceOf(TapePlayerBlockEntityRenderer.class,
                BlockEntityRendererRegistry.get(ModBlockEntities.TAPE_PLAYER).create(new class_5614.class_5615()));
        // The mp4 folder under the client's field_1697 directory must already exist after boot.
        assertTrue(new File(game.client().field_1697, "mp4").isDirectory());
        assertTrue(StaticSoundAccessor.class.isAssignableFrom(class_4231.class));
        assertTrue(SourceManagerAccessor.class.isAssignableFrom(class_4235.class_4236.class));
        // A declared method whose name contains cameramen$ is taken to show that the mod's mixins
        // reached each of these target classes.
        for (Class<?> target : List.of(class_761.class, class_1140.class, class_4224.class)) {
            assertTrue(Arrays.stream(target.getDeclaredMethods()).anyMatch(m -> m.getName().contains("cameramen$")));
        }

        TvChannelManager tv = TvChannelManager.getInstance();
        // Cloned so the comparison after the tick sees the earlier pixels, even if the same array
        // is returned again.
        int[] noise = RenderSystem.texturePixels(tv.getStaticNoise().getTextureId()).clone();
        class_2338 pos = new class_2338(-40, 64, -40);
        game.placeBlock(pos, ModBlocks.CAMERA);
        Play.standBy(pos);
        try {
            // Built by hand: the block position followed by the frequency as an int.
            class_2540 buf = PacketByteBufs.create();
            buf.method_10807(pos);
            buf.writeInt(1001);
            ClientPlayNetworking.send(ModNetworking.SET_CAMERA_FREQUENCY, buf);
            Play.ticks(1);
            assertEquals(1001, Play.serverBe(pos, CameraBlockEntity.class).getFrequency());
            assertNotNull(tv.findSource(pos, 1001), "SYNC_CAMERA receiver");
            // A tick must have refilled the static with new random pixels.
            assertFalse(Arrays.equals(noise, RenderSystem.texturePixels(tv.getStaticNoise().getTextureId())), "tick");
            tv.removeSource(pos);
            // Chunk (-3, -3) holds pos because -40 >> 4 is -3 on both axes, so reloading it must
            // register the camera again.
            game.unloadChunk(-3, -3);
            game.loadChunk(-3, -3);
            assertNotNull(tv.findSource(pos, 1001), "chunk load callback");
        } finally {
            // Breaks the camera even when an assertion failed, so later tests start without it.
            game.breakBlock(pos);
            Play.ticks(1);
        }
    }
}
