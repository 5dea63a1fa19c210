/*
 * Shows a tape joiner's contents in a 4 by 3 grid, read from the client's copy of its block
 * entity, and turns clicks into packets for the server. Clicking a source slot ejects that tape,
 * and the buttons start a join, cancel it or eject the output. Every packet begins with the block
 * position so the server can find the joiner. The join itself is tracked by the shared TapeJoiner
 * instance, which onJoinStarted starts with the pending id and the block entity's recording ids.
 * Each frame polls that instance for progress or an error, and polls the block entity to enable or
 * disable the buttons.
 */
package com.talritor.client.screen;

import com.talritor.ModNetworking;
import com.talritor.block.entity.TapeJoinerBlockEntity;
import com.talritor.client.TapeJoiner;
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
 * The Tape Joiner GUI: a 4x3 grid of source-tape slots, start/cancel join buttons, and the
 * output tape with its eject button.
 */
public class TapeJoinerScreen extends class_437 {

    /**
     * Slot geometry in pixels, shared by slotAt and the render loop so that a click lands on the
     * slot drawn there; the grid spans 4*(96+6)-6 = 402 pixels across.
     */
    private static final int COLS = 4, ROWS = 3, SLOT_W = 96, SLOT_H = 15, GAP_X = 6, GAP_Y = 4;

    private final class_2338 pos;
    private class_4185 startButton;
    private class_4185 cancelButton;
    private class_4185 ejectOutputButton;
    /**
     * Red message set by onJoinStarted when a join fails; while it is non-null it takes the place
     * of the join error line.
     */
    private String status;

    public TapeJoinerScreen(class_2338 pos) {
        super(class_2561.method_43470("Tape Joiner"));
        this.pos = pos;
    }

    @Override
    protected void method_25426() {
        // Start and Cancel sit side by side, 10 pixels either side of the horizontal centre, and
        // Eject Output is centred below them.
        int cx = field_22789 / 2;
        startButton = class_4185.method_46430(class_2561.method_43470("Start Join"), b -> startJoin())
                .method_46434(cx - 160, 104, 150, 20).method_46431();
        cancelButton = class_4185.method_46430(class_2561.method_43470("Cancel"), b -> cancelJoin())
                .method_46434(cx + 10, 104, 150, 20).method_46431();
        // Slot -1 asks the server for the output tape rather than a source slot.
        ejectOutputButton = class_4185.method_46430(class_2561.method_43470("Eject Output"), b -> eject(-1))
                .method_46434(cx - 75, 130, 150, 20).method_46431();
        method_37063(startButton);
        method_37063(cancelButton);
        method_37063(ejectOutputButton);
    }

    /**
     * Looks the joiner up in the client world on each call; it is null when no world is loaded or
     * the block at pos is not a tape joiner, so every caller must handle null.
     */
    private TapeJoinerBlockEntity joiner() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return null;
        return mc.field_1687.method_8321(pos) instanceof TapeJoinerBlockEntity be ? be : null;
    }

    private void startJoin() {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10807(pos);
        ClientPlayNetworking.send(ModNetworking.START_JOIN, buf);
    }

    private void cancelJoin() {
        // The local join is stopped before the server is told, so the job ends on both sides.
        TapeJoiner.getInstance().cancel();
        class_2540 buf = PacketByteBufs.create();
        buf.method_10807(pos);
        ClientPlayNetworking.send(ModNetworking.CANCEL_JOIN, buf);
    }

    private void eject(int slot) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10807(pos);
        // The slot is 0 to 11 for a source tape, or -1 for the output.
        buf.writeInt(slot);
        ClientPlayNetworking.send(ModNetworking.EJECT_JOIN_TAPE, buf);
    }

    /** Called with the pending join id; an empty id means the join could not start. */
    public void onJoinStarted(String pendingId) {
        TapeJoinerBlockEntity be = joiner();
        // The empty id is checked first, so the failure shows even without a block entity. A join
        // that starts clears it, since while status is set it hides the join error line.
        if (pendingId.isEmpty()) {
            status = "Join could not start.";
            return;
        }
        status = null;
        if (be != null) {
            TapeJoiner.getInstance().start(pos, pendingId, be.getRecordingIds());
        }
    }

    private static String tapeStatus(class_1799 s) {
        if (s.method_7960()) return "Empty";
        if (VideoTapeItem.hasRecording(s)) {
            return VideoTapeItem.getFrames(s) + "f @" + VideoTapeItem.getFps(s) + "fps";
        }
        return "Blank";
    }

    /** Which source slot (0-based) was clicked, otherwise -1. */
    private int slotAt(double mx, double my) {
        // Centres the grid; at a width of 480, gridX is (480-402)/2 = 39, so slot 5 (column 1, row
        // 1) spans x 141 to 237 and y 51 to 66, with the right and bottom edges excluded.
        int gridX = (field_22789 - (COLS * (SLOT_W + GAP_X) - GAP_X)) / 2;
        int gridY = 32;
        for (int i = 0; i < COLS * ROWS; i++) {
            int col = i % COLS, row = i / COLS;
            int x = gridX + col * (SLOT_W + GAP_X), y = gridY + row * (SLOT_H + GAP_Y);
            if (mx >= x && mx < x + SLOT_W && my >= y && my < y + SLOT_H) return i;
        }
        return -1;
    }

    @Override
    public boolean method_25402(double mx, double my, int button) {
        int slot = slotAt(mx, my);
        if (slot >= 0) {
            eject(slot); // click a source slot to eject that tape
            return true;
        }
        // Clicks outside the grid go on to the buttons.
        return super.method_25402(mx, my, button);
    }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        this.method_25420(ctx);
        ctx.method_27534(this.field_22793, this.field_22785, field_22789 / 2, 16, 0xFFFFFF);
        TapeJoinerBlockEntity be = joiner();

        int gridX = (field_22789 - (COLS * (SLOT_W + GAP_X) - GAP_X)) / 2;
        int gridY = 32;
        for (int i = 0; i < COLS * ROWS; i++) {
            int col = i % COLS, row = i / COLS;
            int x = gridX + col * (SLOT_W + GAP_X), y = gridY + row * (SLOT_H + GAP_Y);
            // Slots beyond the block entity's source array draw as empty, and so does every slot
            // when the block entity is missing.
            class_1799 s = (be != null && i < be.getSources().length) ? be.getSources()[i] : class_1799.field_8037;
            // Dark grey marks an empty slot, green a recorded tape and brown a blank one.
            int fill = s.method_7960() ? 0xFF202020 : (VideoTapeItem.hasRecording(s) ? 0xFF105020 : 0xFF403010);
            ctx.method_25294(x, y, x + SLOT_W, y + SLOT_H, fill);
            ctx.method_49601(x, y, SLOT_W, SLOT_H, 0xFF707070);
            // The label is centred 48 pixels in, half of SLOT_W.
            ctx.method_27534(this.field_22793, class_2561.method_43470("S" + (i + 1) + ": " + tapeStatus(s)), x + 48, y + 3, 0xE0E0E0);
        }
        if (be != null) {
            ctx.method_27534(this.field_22793,
                    class_2561.method_43470("Output: " + tapeStatus(be.getOutput())), field_22789 / 2, 90, 0xA0A0A0);
            // Start needs at least two recorded sources and no join in progress; when the block
            // entity is missing, all three buttons keep their last state.
            boolean canStart = !be.isJoining() && be.recordedCount() >= 2;
            startButton.field_22763 = canStart;
            // Cancel stays enabled while either the block entity reports a join or the local
            // joiner is still running.
            cancelButton.field_22763 = be.isJoining() || TapeJoiner.getInstance().isRunning();
            ejectOutputButton.field_22763 = !be.isJoining() && !be.getOutput().method_7960();
        }
        if (status != null) {
            ctx.method_27534(this.field_22793, class_2561.method_43470(status), field_22789 / 2, 156, 0xFF6060);
        }
        TapeJoiner tapeJoiner = TapeJoiner.getInstance();
        if (tapeJoiner.isRunning()) {
            // The cast truncates, so a progress of 0.996 shows as 99%.
            int pct = (int) (tapeJoiner.getProgress() * 100.0);
            ctx.method_27534(this.field_22793,
                    class_2561.method_43470("Joining... " + pct + "%"), field_22789 / 2, 156, 0x80FF80);
        } else if (tapeJoiner.getError() != null && status == null) {
            ctx.method_27534(this.field_22793,
                    class_2561.method_43470("Join failed: " + tapeJoiner.getError()), field_22789 / 2, 156, 0xFF6060);
        }
        super.method_25394(ctx, mx, my, delta);
    }
}
