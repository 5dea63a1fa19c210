/*
 * Gives each block entity kind some state, writes its NBT, reads that into a fresh entity of the
 * same block and requires the same NBT back. fresh() builds the entity through the block's entity
 * provider at a fixed position with the block's default state, without placing anything in a
 * world. roundTrip() returns the loaded copy, so a test can also check its getters.
 */
package com.talritor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talritor.block.entity.CameraBlockEntity;
import com.talritor.block.entity.Mp4TransmitterBlockEntity;
import com.talritor.block.entity.TapeCameraBlockEntity;
import com.talritor.block.entity.TapeCopierBlockEntity;
import com.talritor.block.entity.TapeJoinerBlockEntity;
import com.talritor.block.entity.TapePlayerBlockEntity;
import com.talritor.block.entity.TapeTransmitterBlockEntity;
import com.talritor.block.entity.TelevisionBlockEntity;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import org.junit.jupiter.api.Test;

class SavingTest {
    private static final class_2338 POS = new class_2338(-58, 64, -58);

    /**
     * The caller's assignment chooses T, so the cast cannot be checked here.
     */
    @SuppressWarnings("unchecked")
    private static <T extends class_2586> T fresh(class_2248 block) {
        return (T) ((class_2343) block).method_10123(POS, block.method_9564());
    }

    /** Reads be's NBT into a fresh block entity, which must write the same NBT back. */
    private static <T extends class_2586> T roundTrip(T be) {
        class_2487 nbt = be.method_38244();
        // Taking the block from the entity's own state makes the copy the same kind as the
        // original.
        T loaded = fresh(be.method_11010().method_26204());
        loaded.method_11014(nbt);
        // The message names the failing entity class, because every kind goes through this one
        // helper.
        assertEquals(nbt, loaded.method_38244(), be.getClass().getSimpleName());
        return loaded;
    }

    /**
     * Sets the tape's RecordingId, Fps and Frames tags straight in its NBT, so nothing is recorded
     * and no tape files exist.
     */
    private static class_1799 tape(String id) {
        class_1799 tape = Play.blankTape();
        tape.method_7948().method_10582("RecordingId", id);
        tape.method_7948().method_10569("Fps", 12);
        tape.method_7948().method_10569("Frames", 40);
        return tape;
    }

    @Test
    void everyBlockEntityWritesAndReadsItsState() {
        // Boots the shared game before any block or item is used.
        Play.game();
        CameraBlockEntity camera = fresh(ModBlocks.CAMERA);
        camera.setFrequency(1401);
        roundTrip(camera);
        TelevisionBlockEntity tv = fresh(ModBlocks.TELEVISION);
        tv.setChannel(1402);
        roundTrip(tv);
        Mp4TransmitterBlockEntity mp4 = fresh(ModBlocks.MP4_TRANSMITTER);
        mp4.setFrequency(1403);
        mp4.setSchedule(7, List.of("a.mp4", "b.mp4"));
        assertEquals(List.of("a.mp4", "b.mp4"), roundTrip(mp4).getPlaylist());
        TapeCameraBlockEntity tapeCamera = fresh(ModBlocks.TAPE_CAMERA);
        tapeCamera.setTape(Play.blankTape());
        tapeCamera.setFps(12);
        tapeCamera.startRecording();
        // A recording still in progress must survive the round trip.
        assertTrue(roundTrip(tapeCamera).isRecording());
        TapeTransmitterBlockEntity transmitter = fresh(ModBlocks.TAPE_TRANSMITTER);
        transmitter.setTape(tape("t1"));
        transmitter.setFrequency(1404);
        roundTrip(transmitter);
        TapePlayerBlockEntity player = fresh(ModBlocks.TAPE_PLAYER);
        player.setTape(tape("t2"));
        roundTrip(player);
        TapeCopierBlockEntity copier = fresh(ModBlocks.TAPE_COPIER);
        copier.insertTape(tape("t3"));
        copier.insertTape(Play.blankTape());
        roundTrip(copier);

        TapeJoinerBlockEntity joiner = fresh(ModBlocks.TAPE_JOINER);
        for (String id : List.of("j0", "j1", "j2")) joiner.insertTape(tape(id));
        // Three tapes go in, and ejecting slot 0 leaves j1 and j2. The loaded copy must keep that
        // list, the empty slot 0 and the join in progress.
        joiner.ejectSource(0);
        joiner.setOutput(Play.blankTape());
        joiner.startJoin();
        TapeJoinerBlockEntity loaded = roundTrip(joiner);
        assertEquals(List.of("j1", "j2"), loaded.getRecordingIds());
        assertTrue(loaded.getSources()[0].method_7960() && loaded.isJoining());
    }
}
