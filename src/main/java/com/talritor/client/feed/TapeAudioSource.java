/*
 * Plays a tape's audio in a loop. The constructor reads every compressed chunk into memory up
 * front; if there are none, the source stays silent and starts no thread. Otherwise a daemon
 * thread decodes the chunks in order. Before each chunk it waits until that chunk is at most one
 * second ahead of real time, then publishes it into an eight-slot ring under `lock` with a rising
 * sequence number. Consumers poll `nextChunk` with the last sequence they played. After each full
 * pass, `passIndex` is incremented and `loopStartNanos` is reset.
 */
package com.talritor.client.feed;

import com.talritor.Cameramen;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

import org.lwjgl.openal.AL10;

/**
 * Plays a tape's audio: decodes {@code audio.vtap} chunk by chunk, paces them
 * to real time, and loops forever; {@link #getPassIndex()} counts restarts.
 */
public final class TapeAudioSource implements TvAudioSource {
    /**
     * Only the newest eight chunks can be fetched; sequence `n` is kept in slot `n % 8` until
     * sequence `n + 8` overwrites it.
     */
    private static final int RING_SIZE = 8;
    private static final long LOOKAHEAD_NANOS = 1_000_000_000L; // decode at most 1s ahead of real time

    private final Object lock = new Object();
    private final Mp4AudioSource.Chunk[] ring = new Mp4AudioSource.Chunk[RING_SIZE];
    private final int sampleRate;
    private final int chunkSamples;
    private final List<byte[]> chunks;
    /**
     * Only the producer thread changes this, and always under `lock`; it stays -1 until the first
     * chunk is published.
     */
    private long tailSeq = -1;
    private volatile boolean audioReady;
    private volatile boolean running = true;
    private volatile long passIndex;
    /** Nanotime when the current loop pass began. */
    private volatile long loopStartNanos = System.nanoTime();
    private Thread thread;

    public TapeAudioSource(File dir) {
        TapeAudioCodec.Decoded decoded = TapeAudioCodec.read(dir);
        if (decoded == null || decoded.chunks.isEmpty()) {
            this.sampleRate = TapeAudioCodec.SAMPLE_RATE;
            this.chunkSamples = TapeAudioCodec.CHUNK_SAMPLES;
            this.chunks = List.of();
            return;
        }
        // Falls back to the codec defaults when the header holds zero or a negative value.
        this.sampleRate = decoded.sampleRate > 0 ? decoded.sampleRate : TapeAudioCodec.SAMPLE_RATE;
        this.chunkSamples = decoded.chunkSamples > 0 ? decoded.chunkSamples : sampleRate;
        this.chunks = decoded.chunks;
        this.audioReady = true;
        thread = new Thread(this::run, "Cameramen Tape Audio");
        thread.setDaemon(true);
        thread.start();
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

    public long getPassIndex() {
        return passIndex;
    }

    public double getPositionSeconds() {
        // Measured from `loopStartNanos`, which is set when the object is created and again each
        // time a pass finishes decoding.
        return (System.nanoTime() - loopStartNanos) / 1_000_000_000.0;
    }

    @Override
    public long getTailSeq() {
        synchronized (lock) {
            return tailSeq;
        }
    }

    @Override
    public Mp4AudioSource.Chunk nextChunk(long afterSeq) {
        synchronized (lock) {
            if (tailSeq < 0) return null;
            long next = afterSeq + 1;
            // Example: with tailSeq 20 and afterSeq 5, sequence 6 has already been overwritten
            // (the oldest kept is 13), so the reader skips ahead to 20.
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

    private void run() {
        // Reused for every chunk; `addChunk` copies it into a new buffer, so chunks already
        // published don't change.
        short[] pcm = new short[chunkSamples];
        while (running) {
            long passStart = System.nanoTime();
            long samplesInPass = 0;
            for (byte[] chunk: chunks) {
                if (!running) return;
                try {
                    TapeAudioCodec.decodeChunk(chunk, chunkSamples, pcm);
                } catch (Exception e) {
                    if (running) Cameramen.LOGGER.warn("Tape audio chunk failed: {}", e.getMessage());
                    // Stops the thread, so `isAlive` then reports false.
                    return;
                }
                waitUntilPlayTime(passStart, samplesInPass);
                addChunk(pcm);
                samplesInPass += chunkSamples;
            }
            if (running) {
                passIndex++;
                loopStartNanos = System.nanoTime();
                try {
                    Thread.sleep(20); // brief gap between loops
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private void waitUntilPlayTime(long passStart, long samplesInPass) {
        // Chunk start time relative to the loop; decode no more than LOOKAHEAD ahead.
        long target = passStart + (long) (samplesInPass * 1_000_000_000.0 / sampleRate) - LOOKAHEAD_NANOS;
        long wait = target - System.nanoTime();
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1_000_000L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void addChunk(short[] pcm) {
        // Little-endian 16-bit samples in a direct buffer; `flip` sets the limit so readers see
        // the whole chunk.
        ByteBuffer data = ByteBuffer.allocateDirect(pcm.length * 2);
        for (short s: pcm) {
            data.put((byte) (s & 0xFF));
            data.put((byte) ((s >> 8) & 0xFF));
        }
        data.flip();
        Mp4AudioSource.Chunk chunk = new Mp4AudioSource.Chunk(tailSeq + 1, AL10.AL_FORMAT_MONO16, sampleRate, data);
        synchronized (lock) {
            // The slot is filled before `tailSeq` moves, so a reader never gets a sequence whose
            // slot is still empty.
            ring[(int) ((tailSeq + 1) % RING_SIZE)] = chunk;
            tailSeq++;
        }
    }
}
