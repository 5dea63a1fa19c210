/*
 * Records a 1.5 s tape with sound and puts it into a tape transmitter on 3200 and into a tape
 * player. Checks that a television tuned to 3200 gets a TapeFeed, that the last frame drew both
 * the television's feed texture and the player's, and that audio buffers get queued on the OpenAL
 * sink at the television.
 */
package com.talritor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talritor.block.entity.TapeTransmitterBlockEntity;
import com.talritor.block.entity.TelevisionBlockEntity;
import com.talritor.client.TvChannelManager;
import com.talritor.client.feed.TapeFeed;

import java.util.List;

import net.minecraft.StandInGame;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_289;
import org.junit.jupiter.api.Test;
import org.lwjgl.openal.AL10;

class TapePlaybackTest {
    @Test
    void recordedTapePlaysInTransmitterAndPlayer() throws Exception {
        // The tape camera stands at z 40, between the transmitter and the television, and record()
        // breaks it again before returning.
        class_1799 tape = TapeRecordingTest.record(new class_2338(-30, 64, 40), 1.5, true);
        StandInGame g = Play.game();
        class_2338 tx = new class_2338(-30, 64, 30), tv = new class_2338(-30, 64, 50), player = new class_2338(-25, 64, 50);
        try {
            g.placeBlock(tx, ModBlocks.TAPE_TRANSMITTER);
            Play.serverBe(tx, TapeTransmitterBlockEntity.class).setFrequency(3200);
            g.placeBlock(tv, ModBlocks.TELEVISION);
            Play.serverBe(tv, TelevisionBlockEntity.class).setChannel(3200);
            g.placeBlock(player, ModBlocks.TAPE_PLAYER);
            g.setHeld(TapeRecordingTest.HAND, tape.method_7972());
            g.useBlock(tx, TapeRecordingTest.HAND);
            g.setHeld(TapeRecordingTest.HAND, tape.method_7972());
            g.useBlock(player, TapeRecordingTest.HAND);
            // Two steps let the inserted tapes reach the channel manager and a frame be drawn
            // before the quads are read.
            Play.ticks(2);
            TvChannelManager.TvSource source = TvChannelManager.getInstance().findSource(tv, 3200);
            assertTrue(source.feed instanceof TapeFeed);
            List<Integer> drawn = class_289.method_1348().quads().stream().map(class_289.Quad::texture).toList();
            assertTrue(drawn.contains(source.feed.getTextureId()), "tv draws the tape");
            assertTrue(drawn.contains(TvChannelManager.getInstance().getTapeFeed(player).getTextureId()), "player draws the tape");
            // Polls up to 3 s of real time, because the sink may not exist yet and its queue may
            // still be empty.
            assertTrue(Play.until(() -> TvAudioTest.sinkAt(tv) != 0
                    && AL10.alGetSourcei(TvAudioTest.sinkAt(tv), AL10.AL_BUFFERS_QUEUED) > 0, 3), "tape sound queued at the tv");
        } finally {
            g.breakBlock(tx);
            g.breakBlock(tv);
            g.breakBlock(player);
        }
    }
}
