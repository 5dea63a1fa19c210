package com.talritor.item;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;

import org.jetbrains.annotations.Nullable;

/**
 * A video tape. Its data lives on the stack as NBT: the id of the
 * recording it holds, how many frames that recording contains, and the
 * frame rate the frames were captured at. An empty id means a blank tape.
 */
public class VideoTapeItem extends class_1792 {
    public static final String NBT_RECORDING_ID = "RecordingId";
    public static final String NBT_FPS = "Fps";
    public static final String NBT_FRAMES = "Frames";
    public static final int DEFAULT_FPS = 5;

    public VideoTapeItem(class_1792.class_1793 settings) {
        super(settings);
    }

    public static String getRecordingId(class_1799 stack) {
        // A missing tag gives "", which hasRecording reads as a blank tape.
        return stack.method_7969() != null ? stack.method_7969().method_10558(NBT_RECORDING_ID) : "";
    }

    public static boolean hasRecording(class_1799 stack) {
        return !getRecordingId(stack).isEmpty();
    }

    public static int getFps(class_1799 stack) {
        // A missing tag or a stored value of 0 or less falls back to DEFAULT_FPS, so this never
        // returns 0; a stored -3 reads as 5.
        int fps = stack.method_7969() != null ? stack.method_7969().method_10550(NBT_FPS) : 0;
        return fps > 0 ? fps : DEFAULT_FPS;
    }

    public static int getFrames(class_1799 stack) {
        // No fallback here: a missing tag gives 0 frames.
        return stack.method_7969() != null ? stack.method_7969().method_10550(NBT_FRAMES) : 0;
    }

    @Override
    public void method_7851(class_1799 stack, @Nullable class_1937 world, List<class_2561> tooltip, class_1836 context) {
        // The tooltip keys off the id alone; a tape with an id but no Frames tag shows "0 frames @
        // 5 fps".
        if (hasRecording(stack)) {
            tooltip.add(class_2561.method_43470(getFrames(stack) + " frames @ " + getFps(stack) + " fps")
                .method_27692(class_124.field_1080));
        } else {
            tooltip.add(class_2561.method_43470("Blank tape").method_27692(class_124.field_1063));
        }
    }
}
