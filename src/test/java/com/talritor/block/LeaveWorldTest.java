/*
 * Checks what leaving the world does to a running setup: a camera and a television share frequency
 * 2700, and a tape camera records a blank tape. After leaveWorld, the test reads the tape file
 * back from disk and checks that it holds exactly the frames counted before leaving. It then
 * checks that the next rendered frame draws only the static-noise texture. The finally block
 * breaks all three blocks and unloads and reloads every chunk from -4 to 4 on both axes, whether
 * the test passed or failed.
 */
package com.talritor.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talritor.ModBlocks;
import com.talritor.Play;
import com.talritor.block.entity.CameraBlockEntity;
import com.talritor.block.entity.TapeCameraBlockEntity;
import com.talritor.block.entity.TelevisionBlockEntity;
import com.talritor.client.TapeRecorder;
import com.talritor.client.TvChannelManager;
import com.talritor.client.feed.TapeCodec;
import com.talritor.item.VideoTapeItem;

import java.io.File;
import java.util.List;

import net.minecraft.class_2338;
import org.junit.jupiter.api.Test;

class LeaveWorldTest {
    private static final class_2338 CAMERA = new class_2338(50, 64, 70);
    private static final class_2338 RECORDER = new class_2338(54, 64, 70);
    private static final class_2338 TV = new class_2338(52, 64, 74);

    @Test
    void leavingEndsRecordingsWithTheirFramesAndTelevisionsFallBackToStatic() {
        TvChannelManager manager = TvChannelManager.getInstance();
        try {
            Tapes.place(CAMERA, ModBlocks.CAMERA);
            Play.serverBe(CAMERA, CameraBlockEntity.class).setFrequency(2700);
            Tapes.place(TV, ModBlocks.TELEVISION);
            // The TV must be tuned to the camera's 2700, or findSource(TV, 2700) below finds no
            // feed to wait on.
            Play.serverBe(TV, TelevisionBlockEntity.class).setChannel(2700);
            Tapes.insert(Tapes.place(RECORDER, ModBlocks.TAPE_CAMERA), Play.blankTape());
            Tapes.toggle(RECORDER);
            // Waits, within the limit of 10 given to Play.until, for more than two recorded frames
            // and for the TV feed to have a real texture (its id is no longer -1).
            assertTrue(Play.until(() -> TapeRecorder.getInstance().getFrameCount(RECORDER) > 2
                    && manager.findSource(TV, 2700).feed.getTextureId() != -1, 10));
            // Taken before leaving, so the file check below proves that leaving saved every frame,
            // no more and no fewer.
            int saved = TapeRecorder.getInstance().getFrameCount(RECORDER);

            Play.game().leaveWorld();
            // The recording id on the server's tape names the file under tapes/ in the client's
            // field_1697 directory.
            String id = VideoTapeItem.getRecordingId(Play.serverBe(RECORDER, TapeCameraBlockEntity.class).getTape());
            assertEquals(saved, TapeCodec.read(new File(Play.game().client().field_1697, "tapes/" + id)).frameCount);
            // One frame is rendered so that Play.quads reflects the state after leaving.
            Play.game().frame();
            int noise = manager.getStaticNoise().getTextureId();
            assertEquals(List.of(noise + "@1.0"), Play.quads());
        } finally {
            List.of(CAMERA, RECORDER, TV).forEach(Play.game()::breakBlock);
            Play.ticks(2);
            for (int cx = -4; cx <= 4; cx++) {
                for (int cz = -4; cz <= 4; cz++) {
                    Play.game().unloadChunk(cx, cz);
                    Play.game().loadChunk(cx, cz);
                }
            }
        }
    }
}
