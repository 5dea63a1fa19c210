package com.talritor.client.feed;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_310;
import net.minecraft.class_6367;

/**
 * Live picture of a camera block: an off-screen framebuffer that {@code WorldCapture}
 * re-renders from the camera's viewpoint every {@link #CAPTURE_INTERVAL_MS}.
 */
public class CameraFeed implements ChannelFeed {
    public static final int WIDTH = 160;
    public static final int HEIGHT = 90;
    private static final long CAPTURE_INTERVAL_MS = 100;

    private final class_2338 sourcePos;
    private final class_2350 facing;
    private final class_6367 framebuffer = new class_6367(WIDTH, HEIGHT, true, class_310.field_1703);
    private boolean captured;
    private long lastCapture;

    public CameraFeed(class_2338 sourcePos, class_2350 facing) {
        this.sourcePos = sourcePos;
        this.facing = facing;
    }

    public class_6367 getFramebuffer() {
        return framebuffer;
    }

    public class_2338 getSourcePos() {
        return sourcePos;
    }

    public class_2350 getFacing() {
        return facing;
    }

    /** True when no frame was captured yet or the interval has passed since the last one. */
    public boolean wantsCapture(long now) {
        return !captured || now - lastCapture >= CAPTURE_INTERVAL_MS;
    }

    public void markCaptured(long time) {
        captured = true;
        lastCapture = time;
    }

    @Override
    public int getTextureId() {
        // Nothing to show until the first capture filled the framebuffer.
        return captured ? framebuffer.method_30277() : -1;
    }

    @Override
    public void close() {
        framebuffer.method_1238();
    }
}
