/*
 * Plays a video tape in a loop. The constructor reads all compressed frames; if there are none,
 * the texture wraps a blank image and no thread starts. Otherwise a daemon thread decodes the
 * frames in order, carrying the previous frame forward for delta decoding. It writes each result
 * into `image` under `lock` and sets `dirty`. `update`, called from another thread, then calls
 * `texture.method_4524` once per dirty frame. `close` stops the thread and closes the texture
 * under the same lock.
 */
package com.talritor.client.feed;

import com.talritor.Cameramen;

import java.io.File;
import java.io.IOException;

import net.minecraft.class_1011;
import net.minecraft.class_1043;

/**
 * Plays a {@code .vtap} tape: a thread decodes delta-compressed frames,
 * sleeps to the tape's fps, loops forever, and uploads each frame to a GPU
 * texture via a persistent image (reuploaded in place).
 */
public class TapeFeed implements ChannelFeed {
    public static final int WIDTH = 160;
    public static final int HEIGHT = 90;

    private final String recordingId;
    private final int fps;
    private final class_1011 image = new class_1011(WIDTH, HEIGHT, false);
    private final class_1043 texture;
    private final Object lock = new Object();

    private volatile boolean dirty;
    private volatile boolean running = true;
    private Thread thread;

    public TapeFeed(String recordingId, File dir, int fps) {
        this.recordingId = recordingId;
        TapeCodec.Decoded decoded = TapeCodec.read(dir);
        if (decoded == null || decoded.frames.isEmpty()) {
            this.fps = Math.max(1, fps);
            this.texture = new class_1043(image);
            Cameramen.LOGGER.warn("No playable tape at {} ({})", dir.getAbsolutePath(), recordingId);
            return;
        }
        // The tape's own fps wins; the argument, clamped to at least 1, is used only when the
        // header holds 0.
        this.fps = decoded.fps > 0 ? decoded.fps : Math.max(1, fps);
        this.texture = new class_1043(image);
        this.thread = new Thread(() -> run(decoded), "Cameramen Tape Playback");
        this.thread.setDaemon(true);
        this.thread.start();
    }

    public String getRecordingId() {
        return recordingId;
    }

    @Override
    public int getTextureId() {
        return this.texture.method_4624();
    }

    public void update() {
        synchronized (lock) {
            if (dirty) {
                texture.method_4524();
                dirty = false;
            }
        }
    }

    @Override
    public void close() {
        running = false;
        Thread current = thread;
        if (current != null) {
            current.interrupt();
            thread = null;
        }
        // Under the lock, so the playback thread never writes into a closed image.
        synchronized (lock) {
            texture.close();
        }
    }

    private void run(TapeCodec.Decoded decoded) {
        // Example: 30 fps gives 33 ms; rates above 1000 would give 0, so the value is clamped to
        // 1.
        long periodMs = Math.max(1, 1000L / fps);
        byte[] current = new byte[WIDTH * HEIGHT * 3];
        byte[] prev = null;
        int index = 0;
        while (running) {
            byte[] compressed = decoded.frames.get(index);
            // With interval 30, frames 0, 30, 60 and so on are keyframes; an interval of 0 makes
            // only frame 0 a keyframe.
            boolean keyframe = decoded.keyframeInterval == 0 ? index == 0
                    : index % decoded.keyframeInterval == 0;
            try {
                TapeCodec.decodeFrame(compressed, prev, keyframe, current);
                // `prev` and `current` are the same array from here on. This works because
                // decoding each byte reads only the same index of `prev`.
                prev = current;
                publish(prev);
            } catch (IOException | RuntimeException e) {
                // A failed frame is skipped; playback moves on to the next index.
                Cameramen.LOGGER.warn("Tape frame {} skipped for {}: {}", index, recordingId, e.getMessage());
            }
            index++;
            if (index >= decoded.frames.size()) {
                index = 0;
                prev = null; // fresh loop starts with a keyframe
            }
            if (running) {
                try {
                    Thread.sleep(periodMs);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private void publish(byte[] rgb) {
        synchronized (lock) {
            // Once `close` has cleared `running`, nothing more is written into the image, even if
            // decoding finished just before.
            if (!running) {
                return;
            }
            for (int y = 0; y < HEIGHT; y++) {
                for (int x = 0; x < WIDTH; x++) {
                    int i = (y * WIDTH + x) * 3;
                    int r = rgb[i] & 0xFF;
                    int g = rgb[i + 1] & 0xFF;
                    int b = rgb[i + 2] & 0xFF;
                    // Packs alpha, blue, green and red from high byte to low; for example, r=0x10,
                    // g=0x20, b=0x30 gives 0xFF302010.
                    image.method_4305(x, y, 0xFF000000 | (b << 16) | (g << 8) | r);
                }
            }
            dirty = true;
        }
    }
}
