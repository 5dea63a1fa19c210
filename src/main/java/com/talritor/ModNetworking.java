/*
 * Declares the mod's network channel ids and handles the server side of its traffic. registerC2S
 * binds fifteen client-to-server ids to handlers. Each handler reads its fields from the buffer,
 * then queues a task with server.execute. That task looks up the block entity at the sent pos,
 * acts only if it has the expected type, and may answer. Most lookups go through reachable, which
 * refuses positions more than 8 blocks from the player. The send methods write pos first, then
 * their payload, and go to every player tracking that pos or, for join progress, to one player.
 */
package com.talritor;

import com.talritor.block.entity.CameraBlockEntity;
import com.talritor.block.entity.Mp4TransmitterBlockEntity;
import com.talritor.block.entity.TapeCameraBlockEntity;
import com.talritor.block.entity.TapeCopierBlockEntity;
import com.talritor.block.entity.TapeJoinerBlockEntity;
import com.talritor.block.entity.TapePlayerBlockEntity;
import com.talritor.block.entity.TapeTransmitterBlockEntity;
import com.talritor.block.entity.TelevisionBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ModNetworking {
    /**
     * Every member is static, and the private constructor keeps the class from being instantiated.
     */
    private ModNetworking() {
    }

    /**
     * Ids for server-to-client messages that open a machine's screen; no method in this class
     * sends or registers any of them.
     */
    public static final class_2960 OPEN_CAMERA_SCREEN = Cameramen.id("open_camera_screen");
    public static final class_2960 OPEN_TV_SCREEN = Cameramen.id("open_tv_screen");
    public static final class_2960 OPEN_MP4_SCREEN = Cameramen.id("open_mp4_screen");
    public static final class_2960 OPEN_TAPE_CAMERA_SCREEN = Cameramen.id("open_tape_camera_screen");
    public static final class_2960 OPEN_TAPE_TRANSMITTER_SCREEN = Cameramen.id("open_tape_transmitter_screen");
    public static final class_2960 OPEN_TAPE_PLAYER_SCREEN = Cameramen.id("open_tape_player_screen");
    public static final class_2960 OPEN_TAPE_COPIER_SCREEN = Cameramen.id("open_tape_copier_screen");
    public static final class_2960 OPEN_TAPE_JOINER_SCREEN = Cameramen.id("open_tape_joiner_screen");

    // screen -> server requests
    public static final class_2960 COPY_TAPE = Cameramen.id("copy_tape");
    public static final class_2960 EJECT_COPY_TAPE = Cameramen.id("eject_copy_tape");
    public static final class_2960 START_JOIN = Cameramen.id("start_join");
    public static final class_2960 FINALIZE_JOIN = Cameramen.id("finalize_join");
    public static final class_2960 EJECT_JOIN_TAPE = Cameramen.id("eject_join_tape");
    public static final class_2960 CANCEL_JOIN = Cameramen.id("cancel_join");
    // server -> screen progress report for a join
    public static final class_2960 JOIN_PROGRESS = Cameramen.id("join_progress");

    /**
     * Ids for client requests that change a machine's setting or drive a tape camera; registerC2S
     * binds each of them to a handler.
     */
    public static final class_2960 SET_CAMERA_FREQUENCY = Cameramen.id("set_camera_frequency");
    public static final class_2960 SET_TV_CHANNEL = Cameramen.id("set_tv_channel");
    public static final class_2960 SET_MP4_FREQUENCY = Cameramen.id("set_mp4_frequency");
    public static final class_2960 SET_MP4_SCHEDULE = Cameramen.id("set_mp4_schedule");
    public static final class_2960 SET_TAPE_FREQUENCY = Cameramen.id("set_tape_frequency");
    public static final class_2960 SET_TAPE_FPS = Cameramen.id("set_tape_fps");
    public static final class_2960 START_RECORDING = Cameramen.id("start_recording");
    public static final class_2960 STOP_RECORDING = Cameramen.id("stop_recording");
    public static final class_2960 EJECT_TAPE = Cameramen.id("eject_tape");

    /**
     * Ids for server-to-client updates written by the send methods below; the client has to read
     * each payload in the same order it is written there.
     */
    public static final class_2960 SYNC_CAMERA = Cameramen.id("sync_camera");
    public static final class_2960 SYNC_MP4 = Cameramen.id("sync_mp4");
    public static final class_2960 SYNC_TAPE = Cameramen.id("sync_tape");
    public static final class_2960 REMOVE_SOURCE = Cameramen.id("remove_source");

    /**
     * Requests only reach their handlers after this has run, and every id registered here has its
     * own handler method.
     */
    public static void registerC2S() {
        ServerPlayNetworking.registerGlobalReceiver(SET_CAMERA_FREQUENCY, ModNetworking::onSetCameraFrequency);
        ServerPlayNetworking.registerGlobalReceiver(SET_TV_CHANNEL, ModNetworking::onSetTvChannel);
        ServerPlayNetworking.registerGlobalReceiver(SET_MP4_FREQUENCY, ModNetworking::onSetMp4Frequency);
        ServerPlayNetworking.registerGlobalReceiver(SET_MP4_SCHEDULE, ModNetworking::onSetMp4Schedule);
        ServerPlayNetworking.registerGlobalReceiver(SET_TAPE_FREQUENCY, ModNetworking::onSetTapeFrequency);
        ServerPlayNetworking.registerGlobalReceiver(SET_TAPE_FPS, ModNetworking::onSetTapeFps);
        ServerPlayNetworking.registerGlobalReceiver(START_RECORDING, ModNetworking::onStartRecording);
        ServerPlayNetworking.registerGlobalReceiver(STOP_RECORDING, ModNetworking::onStopRecording);
        ServerPlayNetworking.registerGlobalReceiver(EJECT_TAPE, ModNetworking::onEjectTape);
        ServerPlayNetworking.registerGlobalReceiver(COPY_TAPE, ModNetworking::onCopyTape);
        ServerPlayNetworking.registerGlobalReceiver(EJECT_COPY_TAPE, ModNetworking::onEjectCopyTape);
        ServerPlayNetworking.registerGlobalReceiver(START_JOIN, ModNetworking::onStartJoin);
        ServerPlayNetworking.registerGlobalReceiver(FINALIZE_JOIN, ModNetworking::onFinalizeJoin);
        ServerPlayNetworking.registerGlobalReceiver(EJECT_JOIN_TAPE, ModNetworking::onEjectJoinTape);
        ServerPlayNetworking.registerGlobalReceiver(CANCEL_JOIN, ModNetworking::onCancelJoin);
    }

    /**
     * Writes pos, then facing as a single byte from method_10146, and sends that one buffer to
     * each player tracking pos; players elsewhere receive nothing.
     */
    public static void sendCameraSync(class_3218 world, class_2338 pos, class_2350 facing) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10807(pos);
        buf.writeByte(facing.method_10146());
        for (class_3222 player : PlayerLookup.tracking(world, pos)) {
            ServerPlayNetworking.send(player, SYNC_CAMERA, buf);
        }
    }

    /**
     * The payload is pos, start hour, entry count, then each name with the limit 32767, the same
     * limit onSetMp4Schedule uses when it reads a playlist.
     */
    public static void sendMp4Sync(class_3218 world, class_2338 pos, int startHour, List<String> playlist) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10807(pos);
        buf.writeInt(startHour);
        buf.writeInt(playlist.size());
        for (String name : playlist) {
            buf.method_10788(name, 32767);
        }
        for (class_3222 player : PlayerLookup.tracking(world, pos)) {
            ServerPlayNetworking.send(player, SYNC_MP4, buf);
        }
    }

    public static void sendTapeSync(class_3218 world, class_2338 pos, String recordingId) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10807(pos);
        // A null id goes out as an empty string, so a string always follows pos; 64 is the limit
        // here and in both join messages.
        buf.method_10788(recordingId == null ? "" : recordingId, 64);
        for (class_3222 player : PlayerLookup.tracking(world, pos)) {
            ServerPlayNetworking.send(player, SYNC_TAPE, buf);
        }
    }

    /**
     * Pos is the whole payload, sent to the same tracking players as the other sync messages.
     */
    public static void sendRemoveSource(class_3218 world, class_2338 pos) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10807(pos);
        for (class_3222 player : PlayerLookup.tracking(world, pos)) {
            ServerPlayNetworking.send(player, REMOVE_SOURCE, buf);
        }
    }

    /**
     * Unlike the sync methods this goes only to the given player; a null pendingId is written as
     * an empty string, and FINALIZE_JOIN reads the id back with the same limit 64.
     */
    public static void sendJoinProgress(class_3222 player, class_2338 pos, String pendingId) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10807(pos);
        buf.method_10788(pendingId == null ? "" : pendingId, 64);
        ServerPlayNetworking.send(player, JOIN_PROGRESS, buf);
    }

    /**
     * The block entity at pos for a screen request, or null when pos lies beyond the 8 blocks a
     * player can use a block from, so distant machines are neither changed nor loaded.
     */
    private static class_2586 reachable(class_3222 player, class_2338 pos) {
        // The bound 64.0 is 8 squared, matching the 8-block limit, so for example a value of 81
        // returns null; method_8321 is only called when the check passes.
        return player.method_5707(pos.method_46558()) > 64.0 ? null : player.method_37908().method_8321(pos);
    }

    private static void onSetCameraFrequency(MinecraftServer server, class_3222 player,
                                             class_3244 handler, class_2540 buf, PacketSender responder) {
        // Fields are read here, during the callback, because the buffer is only valid while it
        // runs; the world is touched only inside server.execute, which runs the task on the server
        // thread.
        class_2338 pos = buf.method_10811();
        int frequency = buf.readInt();
        server.execute(() -> {
            // The block entity is looked up when the task runs, so a block broken or replaced in
            // between fails the instanceof check and the request does nothing.
            class_2586 be = reachable(player, pos);
            if (be instanceof CameraBlockEntity cam) {
                cam.setFrequency(frequency);
            }
        });
    }

    private static void onSetTvChannel(MinecraftServer server, class_3222 player,
                                       class_3244 handler, class_2540 buf, PacketSender responder) {
        class_2338 pos = buf.method_10811();
        int channel = buf.readInt();
        server.execute(() -> {
            class_2586 be = reachable(player, pos);
            // With no block entity at pos, or one of another type, the channel value is discarded.
            if (be instanceof TelevisionBlockEntity tv) {
                tv.setChannel(channel);
            }
        });
    }

    private static void onSetMp4Frequency(MinecraftServer server, class_3222 player,
                                          class_3244 handler, class_2540 buf, PacketSender responder) {
        class_2338 pos = buf.method_10811();
        int frequency = buf.readInt();
        server.execute(() -> {
            class_2586 be = reachable(player, pos);
            if (be instanceof Mp4TransmitterBlockEntity mp4) {
                mp4.setFrequency(frequency);
            }
        });
    }

    private static void onSetMp4Schedule(MinecraftServer server, class_3222 player,
                                         class_3244 handler, class_2540 buf, PacketSender responder) {
        class_2338 pos = buf.method_10811();
        int startHour = buf.readInt();
        int count = buf.readInt();
        // The initial capacity is capped by readableBytes so a large count cannot reserve a large
        // list: count 1000000 with 40 bytes left reserves 40 slots, and a negative count reserves
        // 0 and the loop adds nothing.
        List<String> playlist = new ArrayList<>(Math.max(0, Math.min(count, buf.readableBytes())));
        // All names are read before the task is queued; if count is larger than the strings
        // actually present, reading runs past the buffer and throws here, and no task is queued.
        for (int i = 0; i < count; i++) {
            playlist.add(buf.method_10800(32767));
        }
        server.execute(() -> {
            class_2586 be = reachable(player, pos);
            if (be instanceof Mp4TransmitterBlockEntity mp4) {
                // The broadcast below uses getStartHour and getPlaylist instead of the request
                // values, so watchers get what the block entity holds after setSchedule.
                mp4.setSchedule(startHour, playlist);
                // sendMp4Sync needs a class_3218, so the sync is skipped for any other world type.
                if (player.method_37908() instanceof class_3218 sw) {
                    sendMp4Sync(sw, pos, mp4.getStartHour(), mp4.getPlaylist());
                }
            }
        });
    }

    private static void onSetTapeFrequency(MinecraftServer server, class_3222 player,
                                           class_3244 handler, class_2540 buf, PacketSender responder) {
        class_2338 pos = buf.method_10811();
        int frequency = buf.readInt();
        server.execute(() -> {
            class_2586 be = reachable(player, pos);
            if (be instanceof TapeTransmitterBlockEntity tx) {
                tx.setFrequency(frequency);
            }
        });
    }

    private static void onSetTapeFps(MinecraftServer server, class_3222 player,
                                     class_3244 handler, class_2540 buf, PacketSender responder) {
        class_2338 pos = buf.method_10811();
        int fps = buf.readInt();
        server.execute(() -> {
            class_2586 be = reachable(player, pos);
            if (be instanceof TapeCameraBlockEntity cam) {
                cam.setFps(fps);
            }
        });
    }

    private static void onStartRecording(MinecraftServer server, class_3222 player,
                                         class_3244 handler, class_2540 buf, PacketSender responder) {
        class_2338 pos = buf.method_10811();
        server.execute(() -> {
            class_2586 be = reachable(player, pos);
            if (be instanceof TapeCameraBlockEntity cam) {
                // A null id from startRecording means nothing is broadcast; otherwise every
                // tracking player receives the new id.
                String recordingId = cam.startRecording();
                if (recordingId != null && player.method_37908() instanceof class_3218 sw) {
                    sendTapeSync(sw, pos, recordingId);
                }
            }
        });
    }

    private static void onStopRecording(MinecraftServer server, class_3222 player,
                                        class_3244 handler, class_2540 buf, PacketSender responder) {
        class_2338 pos = buf.method_10811();
        int frames = buf.readInt();
        server.execute(() -> {
            class_2586 be = reachable(player, pos);
            if (be instanceof TapeCameraBlockEntity cam) {
                cam.stopRecording(frames);
                // The empty id sent after stopping is the same value sendTapeSync writes for a
                // null id.
                if (player.method_37908() instanceof class_3218 sw) {
                    sendTapeSync(sw, pos, "");
                }
            }
        });
    }

    private static void onEjectTape(MinecraftServer server, class_3222 player,
                                    class_3244 handler, class_2540 buf, PacketSender responder) {
        class_2338 pos = buf.method_10811();
        server.execute(() -> {
            class_2586 be = reachable(player, pos);
            // The three types are tried in order and only the first match ejects; for any other
            // block entity, ejected keeps class_1799.field_8037 and nothing is given.
            class_1799 ejected = class_1799.field_8037;
            if (be instanceof TapeCameraBlockEntity cam) {
                ejected = cam.ejectTape();
            } else if (be instanceof TapeTransmitterBlockEntity tx) {
                ejected = tx.ejectTape();
            } else if (be instanceof TapePlayerBlockEntity tapePlayer) {
                ejected = tapePlayer.ejectTape();
            }
            if (!ejected.method_7960()) {
                player.method_31548().method_7398(ejected);
            }
            // The sync goes out whenever reachable returned a block entity, even if nothing came
            // out, but never when pos was out of range.
            if (be != null && player.method_37908() instanceof class_3218 sw) {
                sendTapeSync(sw, pos, "");
            }
        });
    }

    private static void onCopyTape(MinecraftServer server, class_3222 player,
                                   class_3244 handler, class_2540 buf, PacketSender responder) {
        class_2338 pos = buf.method_10811();
        server.execute(() -> {
            class_2586 be = reachable(player, pos);
            if (be instanceof TapeCopierBlockEntity copier) {
                // A false result from copyTape sends the player this message; success sends
                // nothing from here.
                if (!copier.copyTape()) {
                    player.method_7353(class_2561.method_43470("Copy failed: need a recorded source and a blank target tape."), true);
                }
            }
        });
    }

    private static void onEjectCopyTape(MinecraftServer server, class_3222 player,
                                        class_3244 handler, class_2540 buf, PacketSender responder) {
        class_2338 pos = buf.method_10811();
        int slot = buf.readInt(); // 0 = source, otherwise target
        server.execute(() -> {
            class_2586 be = reachable(player, pos);
            class_1799 ejected = class_1799.field_8037;
            if (be instanceof TapeCopierBlockEntity copier) {
                // Any slot other than 0, such as 1 or -1, ejects the target.
                ejected = slot == 0 ? copier.ejectSource() : copier.ejectTarget();
            }
            if (!ejected.method_7960()) {
                player.method_31548().method_7398(ejected);
            }
        });
    }

    private static void onStartJoin(MinecraftServer server, class_3222 player,
                                    class_3244 handler, class_2540 buf, PacketSender responder) {
        class_2338 pos = buf.method_10811();
        server.execute(() -> {
            class_2586 be = reachable(player, pos);
            if (be instanceof TapeJoinerBlockEntity joiner) {
                // The reply goes to the requesting player even when startJoin returns null, which
                // arrives as an empty id.
                String pendingId = joiner.startJoin();
                sendJoinProgress(player, pos, pendingId);
            }
        });
    }

    private static void onFinalizeJoin(MinecraftServer server, class_3222 player,
                                       class_3244 handler, class_2540 buf, PacketSender responder) {
        class_2338 pos = buf.method_10811();
        // Read with limit 64, the limit sendJoinProgress writes the id with.
        String pendingId = buf.method_10800(64);
        int frames = buf.readInt();
        int fps = buf.readInt();
        server.execute(() -> {
            class_2586 be = player.method_37908().method_8321(pos);
            if (be instanceof TapeJoinerBlockEntity joiner) {
                // The id, frame count and fps from the client are handed on unchanged.
                joiner.finalizeJoin(pendingId, frames, fps);
            }
        });
    }

    private static void onEjectJoinTape(MinecraftServer server, class_3222 player,
                                        class_3244 handler, class_2540 buf, PacketSender responder) {
        class_2338 pos = buf.method_10811();
        int slot = buf.readInt(); // -1 = output, otherwise a source index
        server.execute(() -> {
            class_2586 be = reachable(player, pos);
            class_1799 ejected = class_1799.field_8037;
            if (be instanceof TapeJoinerBlockEntity joiner) {
                // Every slot other than -1, including other negative values, goes to ejectSource
                // exactly as it arrived.
                ejected = slot == -1
                        ? joiner.ejectOutput() : joiner.ejectSource(slot);
            }
            if (!ejected.method_7960()) {
                player.method_31548().method_7398(ejected);
            }
        });
    }

    private static void onCancelJoin(MinecraftServer server, class_3222 player,
                                     class_3244 handler, class_2540 buf, PacketSender responder) {
        class_2338 pos = buf.method_10811();
        server.execute(() -> {
            class_2586 be = player.method_37908().method_8321(pos);
            if (be instanceof TapeJoinerBlockEntity joiner) {
                // cancelJoin takes no arguments, so pos is all this request carries.
                joiner.cancelJoin();
            }
        });
    }
}
