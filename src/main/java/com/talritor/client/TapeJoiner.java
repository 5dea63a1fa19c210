/*
 * Stitches several stored recordings into one new recording on a single background worker. `start`
 * spawns `run`, which decodes each source video, re-encodes every frame into one `video.vtap` and
 * then calls `mergeAudio` to concatenate any audio. Progress, error and cancel live in volatile
 * fields, so other threads can poll the worker while it writes them. Every failure path sets
 * `error`, tells the server through `cancelJoin` and removes the partial output with `cleanup`.
 * Only a full success ends in `sendFinalize`.
 */
package com.talritor.client;

import com.talritor.ModNetworking;
import com.talritor.client.feed.TapeAudioCodec;
import com.talritor.client.feed.TapeCodec;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_310;

/**
 * Stitches several recordings into one fresh recording on a background thread. Joins video and,
 * when the source recordings have audio, their {@code audio.vtap} streams concatenated end to
 * end. Then the server is told to finalise the pending id.
 */
public final class TapeJoiner {
    private static final TapeJoiner INSTANCE = new TapeJoiner();

    /**
     * Volatile because the worker thread writes these fields while other threads read them through
     * the getters or set `cancel`.
     */
    private volatile Thread worker;
    private volatile boolean cancel;
    private volatile double progress;
    private volatile String error;

    private TapeJoiner() {
    }

    public static TapeJoiner getInstance() {
        return INSTANCE;
    }

    public boolean isRunning() {
        Thread current = worker;
        return current != null && current.isAlive();
    }

    public double getProgress() {
        return progress;
    }

    public String getError() {
        return error;
    }

    public void start(class_2338 pos, String pendingId, List<String> recordingIds) {
        // A second start while a join is alive is ignored, so only one worker ever writes to the
        // output directory.
        if (isRunning()) {
            return;
        }
        cancel = false;
        error = null;
        progress = 0.0;
        worker = new Thread(() -> run(pos, pendingId, recordingIds), "cameramen-tape-join");
        worker.setDaemon(true);
        worker.start();
    }

    public void cancel() {
        cancel = true;
    }

    private void run(class_2338 pos, String pendingId, List<String> recordingIds) {
        File base = tapesDir();
        List<TapeCodec.Decoded> decoded = new ArrayList<>();
        for (String id : recordingIds) {
            File source = new File(base, id);
            // Ids that resolve outside the tapes directory are treated like missing recordings, so
            // the whole join is aborted.
            TapeCodec.Decoded d = isInsideTapes(base, source) ? TapeCodec.read(source) : null;
            if (d == null) {
                error = "Missing recording: " + id;
                cancelJoin(pos);
                return;
            }
            decoded.add(d);
        }
        if (decoded.isEmpty()) {
            error = "Nothing to join.";
            cancelJoin(pos);
            return;
        }
        TapeCodec.Decoded first = decoded.get(0);
        // One RGB frame is three bytes per pixel, and both work buffers are sized from the first
        // recording only.
        int size = first.width * first.height * 3;
        int total = 0;
        for (TapeCodec.Decoded d : decoded) {
            total += d.frameCount;
        }
        File outDir = new File(base, pendingId);
        if (!isInsideTapes(base, outDir)) {
            error = "Invalid recording id: " + pendingId;
            cancelJoin(pos);
            return;
        }
        outDir.mkdirs();

        // Holds the final frame count after the try block closes the file, so it can be sent to
        // the server.
        final int frameIndex;
        long dataSize = 0;
        int index = 0;
        try (RandomAccessFile raf = new RandomAccessFile(new File(outDir, "video.vtap"), "rw")) {
            TapeCodec.writeHeader(raf, first.fps);
            byte[] prev = null;
            // Two buffers alternate so the frame just decoded stays intact as `prev` while the
            // next one is decoded into the other buffer.
            byte[] bufA = new byte[size];
            byte[] bufB = new byte[size];
            boolean intoA = true;
            for (TapeCodec.Decoded d : decoded) {
                byte[] prevInRecording = null;
                int indexInRecording = 0;
                for (byte[] compressed : d.frames) {
                    if (cancel) {
                        cleanup(outDir);
                        return;
                    }
                    // Decoding follows each source's own keyframe layout: the first frame of every
                    // recording is full, and so is every `keyframeInterval`-th frame (with 30,
                    // indices 0, 30, 60).
                    boolean fullInRecording = prevInRecording == null
                            || indexInRecording % d.keyframeInterval == 0;
                    byte[] target = intoA ? bufA : bufB;
                    try {
                        TapeCodec.decodeFrame(compressed, prevInRecording, fullInRecording, target);
                    } catch (IOException e) {
                        error = "Corrupt frame: " + e.getMessage();
                        cancelJoin(pos);
                        cleanup(outDir);
                        return;
                    }
                    // Re-encoding uses the joined index and `prev` carries over between
                    // recordings, so keyframes fall every KEYFRAME_INTERVAL frames of the new tape
                    // and a recording's first frame may be stored as a delta against the previous
                    // recording's last frame.
                    byte[] encoded = TapeCodec.encodeFrame(target, prev, index % TapeCodec.KEYFRAME_INTERVAL == 0);
                    raf.writeInt(encoded.length);
                    raf.write(encoded);
                    // Each stored frame adds a 4-byte length prefix plus its payload, which is the
                    // data size later written into the header.
                    dataSize += 4L + encoded.length;
                    prev = target;
                    prevInRecording = target;
                    intoA = !intoA;
                    index++;
                    indexInRecording++;
                    // With three recordings of 100 frames each, progress reaches 0.5 after frame
                    // 150. The zero-total branch avoids dividing by zero.
                    progress = total == 0 ? 1.0 : (double) index / total;
                }
            }
            TapeCodec.finalizeHeader(raf, index, dataSize);
            frameIndex = index;
        } catch (IOException e) {
            error = "Join failed: " + e.getMessage();
            cancelJoin(pos);
            cleanup(outDir);
            return;
        }
        // Catches a cancel that arrives after the last frame but before audio merging starts.
        if (cancel) {
            cleanup(outDir);
            return;
        }
        mergeAudio(pos, outDir, recordingIds);
        // A failed merge has already deleted the output and sent the cancel.
        if (cancel || error != null) {
            cleanup(outDir);
            return;
        }
        sendFinalize(pos, pendingId, frameIndex, first.fps);
    }

    /** Concatenates the recordings' audio streams into audio.vtap. A no-op (no file) when
     *  no recording has audio. */
    private void mergeAudio(class_2338 pos, File outDir, List<String> recordingIds) {
        List<TapeAudioCodec.Decoded> audios = new ArrayList<>();
        for (String id : recordingIds) {
            // Recordings with no audio or with an empty chunk list are left out, so the merged
            // stream only holds audio that exists.
            TapeAudioCodec.Decoded audio = TapeAudioCodec.read(new File(tapesDir(), id));
            if (audio != null && !audio.chunks.isEmpty()) {
                audios.add(audio);
            }
        }
        if (audios.isEmpty()) {
            return;
        }
        int rate = TapeAudioCodec.SAMPLE_RATE;
        try (RandomAccessFile raf = new RandomAccessFile(new File(outDir, "audio.vtap"), "rw")) {
            TapeAudioCodec.writeHeader(raf, rate);
            long dataSize = 0;
            // Every chunk is decoded into this buffer of `rate` samples, and the whole buffer is
            // written each time.
            short[] pcm = new short[rate];
            for (TapeAudioCodec.Decoded audio : audios) {
                for (byte[] compressed : audio.chunks) {
                    if (cancel) {
                        // Returns early and leaves a partial audio file, which the caller removes
                        // because `cancel` is set.
                        return;
                    }
                    TapeAudioCodec.decodeChunk(compressed, rate, pcm);
                    dataSize += TapeAudioCodec.writePcm(raf, pcm, pcm.length);
                }
            }
            TapeAudioCodec.finalizeHeader(raf, dataSize);
        } catch (IOException e) {
            error = "Audio join failed: " + e.getMessage();
            cancelJoin(pos);
            cleanup(outDir);
        }
    }

    private void sendFinalize(class_2338 pos, String pendingId, int frames, int fps) {
        class_310 client = class_310.method_1551();
        class_2540 buf = PacketByteBufs.create();
        buf.method_10807(pos);
        buf.method_10788(pendingId, 64);
        buf.writeInt(frames);
        buf.writeInt(fps);
        // The buffer is filled on the worker thread, but the packet is sent from the client thread
        // through `execute`.
        client.execute(() -> ClientPlayNetworking.send(ModNetworking.FINALIZE_JOIN, buf));
    }

    private void cancelJoin(class_2338 pos) {
        class_310 client = class_310.method_1551();
        class_2540 buf = PacketByteBufs.create();
        buf.method_10807(pos);
        client.execute(() -> ClientPlayNetworking.send(ModNetworking.CANCEL_JOIN, buf));
    }

    private void cleanup(File outDir) {
        File video = new File(outDir, "video.vtap");
        if (video.exists()) {
            video.delete();
        }
        File audio = new File(outDir, "audio.vtap");
        if (audio.exists()) {
            audio.delete();
        }
        // Deletes the directory only when it is empty, so any other files in it stay in place.
        outDir.delete();
    }

    private static boolean isInsideTapes(File base, File file) {
        try {
            Path basePath = base.getCanonicalFile().toPath();
            Path path = file.getCanonicalFile().toPath();
            // Canonical paths resolve `..` and links. The equality check also rejects a path that
            // resolves to the tapes directory itself.
            return !path.equals(basePath) && path.startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    private static File tapesDir() {
        File dir = new File(class_310.method_1551().field_1697, "tapes");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
