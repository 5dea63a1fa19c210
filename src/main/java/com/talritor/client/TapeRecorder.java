package com.talritor.client;

import com.talritor.Cameramen;
import com.talritor.block.entity.TapeCameraBlockEntity;
import com.talritor.client.feed.CameraFeed;
import com.talritor.client.feed.TapeCodec;
import com.talritor.item.VideoTapeItem;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1011;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2586;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_757;
import net.minecraft.class_761;
import net.minecraft.class_765;

/**
 * Records tape cameras that are currently recording onto disk, one directory per tape under
 * {@code tapes/<id>/} ({@code video.vtap}, plus audio via {@link TapeAudioMixer}).
 * Frames are {@link #WIDTH}x{@link #HEIGHT} with a keyframe every 30 frames. Recording is
 * client-local.
 */
public final class TapeRecorder {
    public static final int WIDTH = 160;
    public static final int HEIGHT = 90;

    /**
     * Recording holds the per-camera state. A Recording is stored only after its file opened, so
     * out is never null for stored entries.
     */
    private static final class Recording {
        class_2338 pos;
        class_2350 facing;
        File dir;
        RandomAccessFile out;
        byte[] prev;
        int fps;
        int frameIndex;
        long dataSize;
        long lastFrameMs;
        boolean wantsCapture;
        CameraFeed feed;
    }

    private static final TapeRecorder INSTANCE = new TapeRecorder();

    /**
     * The map is keyed by camera position, so there is at most one recording per camera.
     */
    private final Map<class_2338, Recording> recordings = new HashMap<>();

    private TapeRecorder() {
    }

    public static TapeRecorder getInstance() {
        return INSTANCE;
    }

    /**
     * Starts recording onto the tape's video file. No-op when already attached to this id or
     * when the id is empty.
     */
    public void begin(class_2338 pos, class_2350 facing, String recordingId, int fps) {
        Recording existing = recordings.get(pos);
        // The recording id is compared against the tape directory's name.
        if (existing != null && existing.dir.getName().equals(recordingId)) {
            return; // already attached to this tape
        }
        if (existing != null) {
            // The old recording is ended before the empty-id check, so switching to a tape with an
            // empty id still stops it.
            end(pos); // a different tape -> restart cleanly
        }
        if (recordingId.isEmpty()) {
            return;
        }
        File base = tapesDir();
        File dir = new File(base, recordingId);
        if (!isInsideTapes(base, dir)) {
            Cameramen.LOGGER.warn("Ignoring tape recording at {} with invalid id {}", pos, recordingId);
            return;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        Recording recording = new Recording();
        recording.pos = pos;
        recording.facing = facing;
        recording.dir = dir;
        // The value is clamped to at least 1 so the frame period computed in tick never divides by
        // zero.
        recording.fps = Math.max(1, fps);
        recording.frameIndex = 0;
        recording.dataSize = 0;
        // The first frame becomes due one period after start.
        recording.lastFrameMs = System.currentTimeMillis();
        recording.feed = new CameraFeed(pos, facing);
        try {
            recording.out = new RandomAccessFile(new File(dir, "video.vtap"), "rw");
            TapeCodec.writeHeader(recording.out, recording.fps);
        } catch (IOException e) {
            Cameramen.LOGGER.warn("Failed to open tape file for recording at {}: {}", pos, e.getMessage());
            if (recording.out != null) {
                try {
                    recording.out.close();
                } catch (IOException ignored) {
                }
            }
            // The recording was never stored, so its feed is closed here and no audio is started.
            recording.feed.close();
            return;
        }

        // Open the accompanying audio stream.
        TapeAudioMixer.getInstance().begin(pos, dir);

        recordings.put(pos, recording);
        Cameramen.LOGGER.info("Tape recording started at {} -> {}", pos, dir.getName());
    }

    /** Stops recording and finalises the video header. */
    public void end(class_2338 pos) {
        // Removing first makes a repeated end a no-op.
        Recording recording = recordings.remove(pos);
        if (recording != null) {
            recording.feed.close();
            if (recording.out != null) {
                try {
                    // The header records only the frames actually saved. The file is closed in
                    // finally even if finalising fails.
                    TapeCodec.finalizeHeader(recording.out, recording.frameIndex, recording.dataSize);
                } catch (IOException e) {
                    Cameramen.LOGGER.warn("Failed to finalize tape header at {}: {}", pos, e.getMessage());
                } finally {
                    try {
                        recording.out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            TapeAudioMixer.getInstance().end(pos);
            Cameramen.LOGGER.info("Tape recording stopped at {} ({} frames)", pos, recording.frameIndex);
        }
    }

    /** @return the frames captured this session, or -1 when not recording at this position. */
    public int getFrameCount(class_2338 pos) {
        Recording recording = recordings.get(pos);
        return recording == null ? -1 : recording.frameIndex;
    }

    /** True while at least one recording is active. */
    public boolean hasWork() {
        return !recordings.isEmpty();
    }

    /** Snapshot of the positions currently being recorded. */
    public List<class_2338> getRecordingKeys() {
        return new ArrayList<>(recordings.keySet());
    }

    /**
     * Ends recordings whose camera is gone, stopped recording or holds a different tape, and
     * flags recordings whose frame interval elapsed.
     */
    public void tick(class_310 client) {
        if (client.field_1687 == null || recordings.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        List<class_2338> toEnd = new ArrayList<>();
        for (Map.Entry<class_2338, Recording> entry : recordings.entrySet()) {
            class_2338 pos = entry.getKey();
            Recording recording = entry.getValue();
            class_2586 blockEntity = client.field_1687.method_8321(pos);
            if (!(blockEntity instanceof TapeCameraBlockEntity camera)
                    || !camera.isRecording()
                    || !VideoTapeItem.getRecordingId(camera.getTape()).equals(recording.dir.getName())) {
                // Ends are collected and applied after the loop, because end removes from the map
                // being iterated.
                toEnd.add(pos);
                continue;
            }
            // For example, fps 20 gives a 50 ms period. Above 1000 fps the period is 0 and a frame
            // is due every tick.
            long period = 1000L / recording.fps;
            if (now - recording.lastFrameMs >= period) {
                // tick only flags the frame; captureOne does the rendering in the render path.
                recording.wantsCapture = true;
            }
        }
        for (class_2338 pos : toEnd) {
            end(pos);
        }
    }

    /**
     * Captures and saves at most one due frame.
     *
     * @return {@code true} if a frame was captured
     */
    public boolean captureOne(class_310 client, class_761 worldRenderer, float tickDelta, long limitTime,
                              class_757 gameRenderer, class_765 lightmap) {
        long now = System.currentTimeMillis();
        // At most one capture per call bounds render cost. Other flagged recordings wait for later
        // calls.
        for (Recording recording : recordings.values()) {
            if (!recording.wantsCapture) {
                continue;
            }
            recording.wantsCapture = false;
            WorldCapture.captureFrame(client, worldRenderer, recording.feed, tickDelta, limitTime, gameRenderer, lightmap);
            // The timer moves on one period from the frame's due time, so the tape keeps its rate,
            // but never lags more than one period behind, so late frames do not cause catch-up
            // bursts.
            long period = 1000L / recording.fps;
            recording.lastFrameMs = Math.max(recording.lastFrameMs + period, now - period);
            saveFrame(recording);
            return true;
        }
        return false;
    }

    private void saveFrame(Recording recording) {
        try {
            class_1011 image = class_318.method_1663(recording.feed.getFramebuffer());
            try {
                byte[] rgb = new byte[WIDTH * HEIGHT * 3];
                for (int y = 0; y < HEIGHT; y++) {
                    for (int x = 0; x < WIDTH; x++) {
                        // The pixel is packed with red in the low byte, then green, then blue.
                        int abgr = image.method_4315(x, y);
                        int i = (y * WIDTH + x) * 3;
                        rgb[i] = (byte) (abgr & 0xFF);          // R
                        rgb[i + 1] = (byte) ((abgr >> 8) & 0xFF); // G
                        rgb[i + 2] = (byte) ((abgr >> 16) & 0xFF); // B
                    }
                }
                // Frame 0 is always full, so prev is null only for a full frame.
                boolean full = recording.frameIndex % TapeCodec.KEYFRAME_INTERVAL == 0;
                byte[] encoded = TapeCodec.encodeFrame(rgb, recording.prev, full);
                recording.out.writeInt(encoded.length);
                recording.out.write(encoded);
                recording.dataSize += 4L + encoded.length;
                // rgb is allocated fresh for each frame, so keeping it as prev is not overwritten
                // later.
                recording.prev = rgb;
                recording.frameIndex++;
            } finally {
                image.close();
            }
        } catch (IOException | RuntimeException e) {
            Cameramen.LOGGER.warn("Failed to save tape frame at {}: {}", recording.pos, e.getMessage());
        }
    }

    private static boolean isInsideTapes(File base, File file) {
        try {
            Path basePath = base.getCanonicalFile().toPath();
            Path path = file.getCanonicalFile().toPath();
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
