/*
 * Sets up the client side of the mod. At startup it makes sure an mp4 folder exists and registers
 * renderers for two block entity types. It hooks one shared TvChannelManager into chunk load and
 * unload, the end of every client tick, and disconnect. It then registers receivers for
 * server-to-client packets. Each receiver reads its fields from the buffer when the packet
 * arrives, then queues the real work on the client thread through client.execute, where a screen
 * is opened or the channel manager is updated. The join-progress receiver may also send a cancel
 * packet back to the server.
 */
package com.talritor.client;

import com.talritor.ModBlockEntities;
import com.talritor.ModNetworking;
import com.talritor.client.screen.CameraScreen;
import com.talritor.client.screen.Mp4Screen;
import com.talritor.client.screen.TapeCameraScreen;
import com.talritor.client.screen.TapeCopierScreen;
import com.talritor.client.screen.TapeJoinerScreen;
import com.talritor.client.screen.TapePlayerScreen;
import com.talritor.client.screen.TapeTransmitterScreen;
import com.talritor.client.screen.TvScreen;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2540;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_634;

/**
 * Fabric calls onInitializeClient once, as the client-side entry point, so every registration
 * below happens a single time per client launch.
 */
public class CameramenClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Ensure the folder that holds .mp4 files exists.
        File mp4Dir = new File(class_310.method_1551().field_1697, "mp4");
        // The existence check skips creation when the folder is already there; mkdirs also creates
        // any missing parent folders.
        if (!mp4Dir.exists()) {
            mp4Dir.mkdirs();
        }

        // Register block entity renderers (client-side only)
        BlockEntityRendererRegistry.register(ModBlockEntities.TELEVISION, ctx -> new TelevisionBlockEntityRenderer());
        BlockEntityRendererRegistry.register(ModBlockEntities.TAPE_PLAYER, ctx -> new TapePlayerBlockEntityRenderer());

        // This single manager receives the chunk, tick and disconnect events below, and the packet
        // handlers fetch the same instance through getInstance, so all channel state lives in one
        // object.
        TvChannelManager manager = TvChannelManager.getInstance();

        // Maintain the client-side channel directory as chunks load/unload
        ClientChunkEvents.CHUNK_LOAD.register(manager::onChunkLoad);
        ClientChunkEvents.CHUNK_UNLOAD.register(manager::onChunkUnload);

        // Tick the channel manager every client tick
        ClientTickEvents.END_CLIENT_TICK.register(manager::tick);

        // End recordings and close every feed and sound when the player leaves the world
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> manager.closeAll());

        // ── S2C open-screen packets ──────────────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(ModNetworking.OPEN_CAMERA_SCREEN, CameramenClient::openCameraScreen);
        ClientPlayNetworking.registerGlobalReceiver(ModNetworking.OPEN_TV_SCREEN, CameramenClient::openTvScreen);
        ClientPlayNetworking.registerGlobalReceiver(ModNetworking.OPEN_MP4_SCREEN, CameramenClient::openMp4Screen);
        ClientPlayNetworking.registerGlobalReceiver(ModNetworking.OPEN_TAPE_CAMERA_SCREEN, CameramenClient::openTapeCameraScreen);
        ClientPlayNetworking.registerGlobalReceiver(ModNetworking.OPEN_TAPE_TRANSMITTER_SCREEN, CameramenClient::openTapeTransmitterScreen);
        ClientPlayNetworking.registerGlobalReceiver(ModNetworking.OPEN_TAPE_PLAYER_SCREEN, CameramenClient::openTapePlayerScreen);
        ClientPlayNetworking.registerGlobalReceiver(ModNetworking.OPEN_TAPE_COPIER_SCREEN, CameramenClient::openTapeCopierScreen);
        ClientPlayNetworking.registerGlobalReceiver(ModNetworking.OPEN_TAPE_JOINER_SCREEN, CameramenClient::openTapeJoinerScreen);
        // JOIN_PROGRESS sits with the screen packets but opens nothing; its handler either updates
        // an open joiner screen or replies to the server.
        ClientPlayNetworking.registerGlobalReceiver(ModNetworking.JOIN_PROGRESS, CameramenClient::onJoinProgress);

        // ── S2C sync packets ─────────────────────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(ModNetworking.SYNC_CAMERA, CameramenClient::onSyncCamera);
        ClientPlayNetworking.registerGlobalReceiver(ModNetworking.SYNC_MP4, CameramenClient::onSyncMp4);
        ClientPlayNetworking.registerGlobalReceiver(ModNetworking.SYNC_TAPE, CameramenClient::onSyncTape);
        // REMOVE_SOURCE carries only a position, and the manager drops whatever source it holds
        // there.
        ClientPlayNetworking.registerGlobalReceiver(ModNetworking.REMOVE_SOURCE, CameramenClient::onRemoveSource);
    }

    // ── Packet handlers ──────────────────────────────────────────────────────

    private static void onSyncCamera(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender) {
        // Every handler reads the whole buffer before calling client.execute, because the lambda
        // runs later on the client thread and captures only the decoded values. Fields must be
        // read in the order the server wrote them: here the position, then the facing as a single
        // byte index.
        class_2338 pos = buf.method_10811();
        class_2350 facing = class_2350.method_10143(buf.readByte());
        client.execute(() -> TvChannelManager.getInstance().addCamera(pos, facing));
    }

    private static void onSyncMp4(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender) {
        class_2338 pos = buf.method_10811();
        int startHour = buf.readInt();
        // Wire layout is position, start hour, a count, then that many strings of at most 32767
        // characters each; a count of 2 reads two strings into a list sized for two, while a
        // negative count makes the ArrayList constructor throw.
        int size = buf.readInt();
        List<String> playlist = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            playlist.add(buf.method_10800(32767));
        }
        client.execute(() -> TvChannelManager.getInstance().addMp4(pos, startHour, playlist));
    }

    private static void onSyncTape(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender) {
        class_2338 pos = buf.method_10811();
        // The recording id is read with a 64-character cap, the same cap used for the pending join
        // id below.
        String recordingId = buf.method_10800(64);
        // client.field_1687 is read inside the task, so the value passed is the one current when
        // the task runs on the client thread, not when the packet arrived.
        client.execute(() -> TvChannelManager.getInstance().onTapeSync(client.field_1687, pos, recordingId));
    }

    private static void onRemoveSource(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender) {
        class_2338 pos = buf.method_10811();
        client.execute(() -> TvChannelManager.getInstance().removeSource(pos));
    }

    // ── Screen openers ───────────────────────────────────────────────────────

    private static void openCameraScreen(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender) {
        class_2338 pos = buf.method_10811();
        // Each opener reads only a block position and builds its screen on the client thread,
        // replacing whatever screen is showing through method_1507.
        client.execute(() -> client.method_1507(new CameraScreen(pos)));
    }

    private static void openTvScreen(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender) {
        class_2338 pos = buf.method_10811();
        client.execute(() -> client.method_1507(new TvScreen(pos)));
    }

    private static void openMp4Screen(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender) {
        class_2338 pos = buf.method_10811();
        client.execute(() -> client.method_1507(new Mp4Screen(pos)));
    }

    private static void openTapeCameraScreen(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender) {
        class_2338 pos = buf.method_10811();
        client.execute(() -> client.method_1507(new TapeCameraScreen(pos)));
    }

    private static void openTapeTransmitterScreen(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender) {
        class_2338 pos = buf.method_10811();
        client.execute(() -> client.method_1507(new TapeTransmitterScreen(pos)));
    }

    private static void openTapePlayerScreen(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender) {
        class_2338 pos = buf.method_10811();
        client.execute(() -> client.method_1507(new TapePlayerScreen(pos)));
    }

    private static void openTapeCopierScreen(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender) {
        class_2338 pos = buf.method_10811();
        client.execute(() -> client.method_1507(new TapeCopierScreen(pos)));
    }

    private static void openTapeJoinerScreen(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender) {
        class_2338 pos = buf.method_10811();
        client.execute(() -> client.method_1507(new TapeJoinerScreen(pos)));
    }

    /**
     * Forwards the pending join id to the open joiner screen. If no joiner screen is open, a
     * non-empty id is cancelled on the server rather than silently dropped.
     */
    private static void onJoinProgress(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender) {
        class_2338 pos = buf.method_10811();
        String pendingId = buf.method_10800(64);
        client.execute(() -> {
            // The current screen is checked when the task runs, not when the packet arrives, so a
            // joiner screen closed in between leads to the cancel branch.
            class_437 current = client.field_1755;
            if (current instanceof TapeJoinerScreen joiner) {
                joiner.onJoinStarted(pendingId);
            } else if (!pendingId.isEmpty()) {
                class_2540 cancel = PacketByteBufs.create();
                // The cancel packet carries only the position taken from the progress packet,
                // which names the joiner whose pending join the server should drop.
                cancel.method_10807(pos);
                ClientPlayNetworking.send(ModNetworking.CANCEL_JOIN, cancel);
            }
        });
    }
}
