/*
 * Shows an mp4 file's video on a television. A daemon thread started by the constructor decodes
 * each frame and waits until the frame's timestamp is reached, timed by the companion audio source
 * or, when no sound plays, by the system clock. It then scales the frame into a fixed 320×180
 * image. Callers of update upload that image to the texture when a new frame is pending, and
 * getTextureId reports -1 until the first upload. The lock orders image writes, uploads and
 * closing, and close stops and interrupts the thread before releasing the texture.
 */
package com.talritor.client.feed;

import com.talritor.Cameramen;

import java.io.File;
import java.io.IOException;

import net.minecraft.class_1011;
import net.minecraft.class_1043;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.JCodecException;
import org.jcodec.api.PictureWithMetadata;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rect;
import org.jcodec.scale.ColorUtil;

/**
 * Plays an mp4 file's H.264 track: a thread decodes frames in step with the file's
 * {@link Mp4AudioSource} (or the clock when it has no sound), loops with it, and scales
 * each frame into a persistent image that {@link #update()} reuploads.
 */
public class Mp4Feed implements ChannelFeed {
    /**
     * Every frame is sampled down or up to this fixed size, whatever the video's resolution.
     */
    public static final int WIDTH = 320;
    public static final int HEIGHT = 180;

    private final File file;
    private final Mp4AudioSource audio;
    private final class_1011 image = new class_1011(WIDTH, HEIGHT, false);
    private final class_1043 texture = new class_1043(image);
    private final Object lock = new Object();

    /**
     * Set by the decoder thread after it writes a frame and cleared by update once uploaded, both
     * under lock.
     */
    private volatile boolean dirty;
    private volatile boolean running = true;
    /**
     * Stays false until the first upload, so getTextureId returns -1 rather than an empty texture.
     */
    private boolean uploaded;
    private Thread thread;

    public Mp4Feed(File file, Mp4AudioSource audio) {
        this.file = file;
        this.audio = audio;
        this.thread = new Thread(this::run, "Cameramen MP4 Playback");
        this.thread.setDaemon(true);
        this.thread.start();
    }

    @Override
    public int getTextureId() {
        return uploaded ? texture.method_4624() : -1;
    }

    /**
     * Uploads the image only when a new frame has arrived since the last call; holding the lock
     * keeps the decoder from rewriting pixels during the upload.
     */
    public void update() {
        synchronized (lock) {
            if (dirty) {
                texture.method_4524();
                dirty = false;
                uploaded = true;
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
        // Under the lock, so the decoder never writes into a closed image.
        synchronized (lock) {
            texture.close();
        }
    }

    /**
     * Follows the audio only while it has an AAC track and its decoder thread still runs;
     * otherwise playback is timed by the clock and loops on its own.
     */
    private boolean synced() {
        return audio.hasAudio() && audio.isAlive();
    }

    private void run() {
        while (running) {
            try (SeekableByteChannel channel = NIOUtils.readableChannel(file)) {
                FrameGrab grab = FrameGrab.createFrameGrab(channel);
                // The sound pass this picture pass belongs to; a change of it means the sound has
                // looped.
                long pass = audio.getPassIndex();
                // Clock origin for the unsynced case: frame timestamps are measured from when this
                // pass started decoding.
                long passStart = System.nanoTime();
                PictureWithMetadata frame;
                while (running && (frame = grab.getNativeFrameWithMetadata()) != null) {
                    if (!waitFor(frame.getTimestamp(), pass, passStart)) {
                        break; // the sound looped first: restart the picture with it
                    }
                    publish(frame.getPicture());
                }
                // Hold the last frame until the sound loops too.
                while (running && synced() && audio.getPassIndex() == pass) {
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
                return;
            } catch (IOException | JCodecException | RuntimeException e) {
                if (running) Cameramen.LOGGER.warn("MP4 playback stopped for {}: {}", file.getName(), e.getMessage());
                return;
            }
        }
    }

    /** Sleeps until the given time of the pass; false when the sound moved on to its next pass. */
    private boolean waitFor(double seconds, long pass, long passStart) throws InterruptedException {
        while (running) {
            boolean synced = synced();
            if (synced && audio.getPassIndex() != pass) {
                return false;
            }
            // Position within the pass, taken from the sound when synced, else seconds since
            // passStart.
            double position = synced ? audio.getPositionSeconds() : (System.nanoTime() - passStart) / 1_000_000_000.0;
            if (position >= seconds) {
                return true;
            }
            // Sleeps the remaining time, but at most 50 ms so that a loop of the sound or close is
            // noticed promptly, and at least 1 ms. For example, 0.03 s left gives 30 ms, 4 s left
            // gives 50 ms, and 0.0005 s left truncates to 0 and becomes 1 ms.
            Thread.sleep(Math.max(1, Math.min(50, (long) ((seconds - position) * 1000))));
        }
        // Reached only when close has cleared running.
        return false;
    }

    private void publish(Picture picture) {
        // Converts into a full-size RGB picture with three bytes per pixel in plane 0.
        Picture rgb = Picture.create(picture.getWidth(), picture.getHeight(), ColorSpace.RGB);
        ColorUtil.getTransform(picture.getColor(), ColorSpace.RGB).transform(picture, rgb);
        byte[] data = rgb.getPlaneData(0);
        // The decoded picture can be larger than the visible area; the crop rectangle gives that
        // area's offset, and the cropped size its extent.
        Rect crop = picture.getCrop();
        int left = crop == null ? 0 : crop.getX();
        int top = crop == null ? 0 : crop.getY();
        int width = picture.getCroppedWidth();
        int height = picture.getCroppedHeight();
        synchronized (lock) {
            if (!running) {
                return;
            }
            for (int y = 0; y < HEIGHT; y++) {
                // Nearest-neighbour row pick: with a cropped height of 720, output row 90 reads
                // source row top + 90 * 720 / 180 = top + 360.
                int row = (top + y * height / HEIGHT) * picture.getWidth();
                for (int x = 0; x < WIDTH; x++) {
                    // Columns work the same way: with a cropped width of 1280, x = 160 reads
                    // column left + 640, and the index is times 3 for the RGB byte triple.
                    int i = (row + left + x * width / WIDTH) * 3;
                    // jcodec keeps 8-bit samples shifted down by 128.
                    int r = data[i] + 128;
                    int g = data[i + 1] + 128;
                    int b = data[i + 2] + 128;
                    // Packed as ABGR with full alpha, red in the low byte, the same order
                    // StaticNoise writes.
                    image.method_4305(x, y, 0xFF000000 | (b << 16) | (g << 8) | r);
                }
            }
            dirty = true;
        }
    }
}
