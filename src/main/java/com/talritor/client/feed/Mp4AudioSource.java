package com.talritor.client.feed;

import com.talritor.Cameramen;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

import org.jcodec.codecs.aac.AACDecoder;
import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.SeekableDemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.AudioBuffer;
import org.jcodec.common.model.Packet;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.lwjgl.openal.AL10;

/**
 * Plays an mp4 file's AAC track: a thread decodes it into half-second PCM chunks, paces
 * them to real time and loops forever. {@link #getPassIndex()} counts loops and
 * {@link #getPositionSeconds()} tells how far the pass being heard has played.
 */
public final class Mp4AudioSource implements TvAudioSource {
    /** Same ring as {@link TapeAudioSource}: only the newest RING_SIZE chunks stay reachable. */
    private static final int RING_SIZE = 8;
    private static final long LOOKAHEAD_NANOS = 1_000_000_000L; // decode at most 1s ahead of real time

    /** A block of 16-bit little-endian PCM, ready for an OpenAL buffer. */
    public static final class Chunk {
        public final long seq;
        public final int alFormat;
        public final int sampleRate;
        /** Direct buffer; readers must not move its position. */
        public final ByteBuffer data;

        public Chunk(long seq, int alFormat, int sampleRate, ByteBuffer data) {
            this.seq = seq;
            this.alFormat = alFormat;
            this.sampleRate = sampleRate;
            this.data = data;
        }
    }

    private final Object lock = new Object();
    private final Chunk[] ring = new Chunk[RING_SIZE];
    private long tailSeq = -1;
    private boolean audioReady;
    private volatile boolean running = true;
    /**
     * Nanotime at which the pass being decoded is heard from its start, and that of the pass
     * before; decoding runs ahead, so the previous pass may still be the one heard.
     */
    private long passStartNanos = System.nanoTime();
    private long prevPassStartNanos = passStartNanos;
    private long passIndex;
    private Thread thread;

    public Mp4AudioSource(File file) {
        SeekableByteChannel channel = null;
        try {
            channel = NIOUtils.readableChannel(file);
            List<DemuxerTrack> tracks = MP4Demuxer.createMP4Demuxer(channel).getAudioTracks();
            // Only an AAC track is played; without one no thread starts and hasAudio stays false.
            if (!tracks.isEmpty() && tracks.get(0).getMeta().getCodec() == Codec.AAC) {
                SeekableDemuxerTrack track = (SeekableDemuxerTrack) tracks.get(0);
                AACDecoder decoder = new AACDecoder(track.getMeta().getCodecPrivate());
                SeekableByteChannel input = channel;
                audioReady = true;
                thread = new Thread(() -> run(input, track, decoder), "Cameramen MP4 Audio");
                thread.setDaemon(true);
                thread.start();
                return;
            }
        } catch (IOException | RuntimeException e) {
            Cameramen.LOGGER.warn("MP4 audio unavailable for {}: {}", file.getName(), e.getMessage());
        }
        NIOUtils.closeQuietly(channel);
    }

    @Override
    public boolean hasAudio() {
        return audioReady;
    }

    @Override
    public boolean isAlive() {
        Thread t = thread;
        return t != null && t.isAlive();
    }

    /** Loops completed by the audio being heard now. */
    public long getPassIndex() {
        synchronized (lock) {
            return System.nanoTime() >= passStartNanos ? passIndex : passIndex - 1;
        }
    }

    /** Seconds heard of the current pass. */
    public double getPositionSeconds() {
        synchronized (lock) {
            long now = System.nanoTime();
            return (now - (now >= passStartNanos ? passStartNanos : prevPassStartNanos)) / 1_000_000_000.0;
        }
    }

    @Override
    public long getTailSeq() {
        synchronized (lock) {
            return tailSeq;
        }
    }

    @Override
    public Chunk nextChunk(long afterSeq) {
        synchronized (lock) {
            if (tailSeq < 0) return null;
            long next = afterSeq + 1;
            if (next < tailSeq - RING_SIZE + 1) next = tailSeq; // player lagged past the ring
            if (next > tailSeq) return null;
            return ring[(int) (next % RING_SIZE)];
        }
    }

    @Override
    public void close() {
        running = false;
        Thread t = thread;
        if (t != null) {
            t.interrupt();
            thread = null;
        }
    }

    private void run(SeekableByteChannel channel, SeekableDemuxerTrack track, AACDecoder decoder) {
        try (channel) {
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            while (running) {
                long passStart;
                synchronized (lock) {
                    passStart = passStartNanos;
                }
                // Sample frames of this pass already published, and those waiting in pcm.
                long published = 0;
                int rate = 0;
                int channels = 1;
                Packet packet;
                while (running && (packet = track.nextFrame()) != null) {
                    AudioBuffer decoded = decoder.decodeFrame(packet.getData(), null);
                    rate = decoded.getFormat().getSampleRate();
                    channels = decoded.getFormat().getChannels();
                    ByteBuffer data = decoded.getData();
                    pcm.write(data.array(), data.arrayOffset() + data.position(), data.remaining());
                    if (pcm.size() >= rate / 2 * channels * 2) {
                        published = publish(pcm, passStart, published, rate, channels);
                    }
                }
                if (!running) return;
                if (pcm.size() > 0) {
                    published = publish(pcm, passStart, published, rate, channels);
                }
                if (published == 0) return; // nothing decodable: stop rather than spin
                // The next pass is heard right after this one ends.
                synchronized (lock) {
                    prevPassStartNanos = passStart;
                    passStartNanos = passStart + (long) (published * 1_000_000_000.0 / rate);
                    passIndex++;
                }
                track.gotoFrame(0);
            }
        } catch (IOException | RuntimeException e) {
            if (running) Cameramen.LOGGER.warn("MP4 audio decoding stopped: {}", e.getMessage());
        }
    }

    /** Publishes pcm as one chunk once it is due; returns the pass's published frame count. */
    private long publish(ByteArrayOutputStream pcm, long passStart, long published, int rate, int channels) {
        long wait = passStart + (long) (published * 1_000_000_000.0 / rate) - LOOKAHEAD_NANOS - System.nanoTime();
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1_000_000L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        byte[] bytes = pcm.toByteArray();
        pcm.reset();
        ByteBuffer data = ByteBuffer.allocateDirect(bytes.length);
        data.put(bytes).flip();
        Chunk chunk = new Chunk(tailSeq + 1, channels == 2 ? AL10.AL_FORMAT_STEREO16 : AL10.AL_FORMAT_MONO16, rate, data);
        synchronized (lock) {
            ring[(int) ((tailSeq + 1) % RING_SIZE)] = chunk;
            tailSeq++;
        }
        return published + bytes.length / (2 * channels);
    }
}
