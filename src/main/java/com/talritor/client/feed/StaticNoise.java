package com.talritor.client.feed;

import java.util.Random;

import net.minecraft.class_1011;
import net.minecraft.class_1043;

/**
 * TV static: a small texture refilled with random grey pixels on every {@link #refresh()}.
 */
public class StaticNoise {
    public static final int WIDTH = 64;
    public static final int HEIGHT = 36;

    private final Random random = new Random();
    private final class_1011 image = new class_1011(WIDTH, HEIGHT, false);
    private final class_1043 texture = new class_1043(image);

    public void refresh() {
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                int grey = random.nextInt(256);
                // ABGR, opaque: the same value in blue, green and red.
                image.method_4305(x, y, 0xFF000000 | (grey << 16) | (grey << 8) | grey);
            }
        }
        texture.method_4524();
    }

    public int getTextureId() {
        return texture.method_4624();
    }
}
