/*
 * Shows the source and target tapes of the copier at pos and sends copy or eject requests. render
 * reads the TapeCopierBlockEntity each frame to draw both tape states and to set the copy button's
 * field_22763 flag from a readiness check. Copy Tape sends only pos on COPY_TAPE. The eject
 * buttons send pos plus slot 0 for the source or 1 for the target on EJECT_COPY_TAPE. No button
 * here closes the screen, and with no text field there are no key overrides.
 */
package com.talritor.client.screen;

import com.talritor.ModNetworking;
import com.talritor.block.entity.TapeCopierBlockEntity;
import com.talritor.item.VideoTapeItem;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Two-slot tape copier UI. "Copy Tape" asks the server to copy the source tape
 * onto the target tape; either tape can be ejected.
 */
public class TapeCopierScreen extends class_437 {
    private final class_2338 pos;
    /**
     * Kept so render can update its field_22763 flag every frame.
     */
    private class_4185 copyButton;

    public TapeCopierScreen(class_2338 pos) {
        super(class_2561.method_43470("Tape Copier"));
        this.pos = pos;
    }

    @Override
    protected void method_25426() {
        int centerX = this.field_22789 / 2;

        this.copyButton = this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Copy Tape"), b -> copy())
                .method_46434(centerX - 75, 82, 150, 20).method_46431());

        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Eject Source"), b -> eject(0))
                .method_46434(centerX - 160, 116, 150, 20).method_46431());
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Eject Target"), b -> eject(1))
                .method_46434(centerX + 10, 116, 150, 20).method_46431());
    }

    /**
     * Returns null when the client world is null or the block entity at pos is not a
     * TapeCopierBlockEntity.
     */
    private TapeCopierBlockEntity copier() {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) return null;
        return client.field_1687.method_8321(pos) instanceof TapeCopierBlockEntity be ? be : null;
    }

    private void copy() {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10807(pos);
        ClientPlayNetworking.send(ModNetworking.COPY_TAPE, buf);
    }

    /**
     * Slot 0 is the source and slot 1 the target, matching the Eject Source and Eject Target
     * buttons.
     */
    private void eject(int slot) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10807(pos);
        buf.writeInt(slot);
        ClientPlayNetworking.send(ModNetworking.EJECT_COPY_TAPE, buf);
    }

    /**
     * Returns "Empty" for an empty stack, a summary such as "120 frames @ 5 fps" for a recorded
     * tape, and "Blank tape" otherwise.
     */
    private static String tapeStatus(class_1799 stack) {
        if (stack.method_7960()) return "Empty";
        if (VideoTapeItem.hasRecording(stack)) {
            return VideoTapeItem.getFrames(stack) + " frames @ " + VideoTapeItem.getFps(stack) + " fps";
        }
        return "Blank tape";
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_25420(context);
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 24, 0xFFFFFF);

        TapeCopierBlockEntity cp = copier();
        // When the block entity is missing, no tape lines are drawn and the copy button keeps its
        // last field_22763 value.
        if (cp != null) {
            context.method_27534(this.field_22793,
                    class_2561.method_43470("Source: " + tapeStatus(cp.getSource())), this.field_22789 / 2, 44, 0xA0A0A0);
            context.method_27534(this.field_22793,
                    class_2561.method_43470("Target: " + tapeStatus(cp.getTarget())), this.field_22789 / 2, 58, 0xA0A0A0);

            // The copy is disabled until there is a recorded source and a blank
            // target to copy onto.
            boolean ready = !cp.getSource().method_7960() && VideoTapeItem.hasRecording(cp.getSource())
                    && !cp.getTarget().method_7960() && !VideoTapeItem.hasRecording(cp.getTarget());
            // For example, a recorded source with a blank target gives true. An empty source, or a
            // target that already holds a recording, gives false, so this screen never offers to
            // overwrite a recording.
            copyButton.field_22763 = ready;
        }
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
