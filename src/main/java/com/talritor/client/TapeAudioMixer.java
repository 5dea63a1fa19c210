package com.talritor.client;

import com.talritor.Cameramen;
import com.talritor.client.feed.TapeAudioCodec;
import com.talritor.mixin.SourceManagerAccessor;
import com.talritor.mixin.StaticSoundAccessor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.sound.sampled.AudioFormat;

import net.minecraft.class_1113;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_4224;
import net.minecraft.class_4231;
import net.minecraft.class_4234;
import net.minecraft.class_4235;

/**
 * Records, in software, the sounds playing near a tape camera into the tape's audio track.
 *
 * <p>Each buffer handed to the sound system is decoded (once), re-sampled to the tape's rate, scaled
 * by its volume and by its distance from the camera, mixed with the others, and appended to the
 * tape's audio file. Sources fed by a stream have no buffer to decode and are not on the tape.
 */
public final class TapeAudioMixer {

    /** The audio track's sample rate. */
    private static final int SAMPLE_RATE = TapeAudioCodec.SAMPLE_RATE;

    /** Hearing distance in blocks. */
    public static final double AUDIO_RANGE = 32.0;

    private static final TapeAudioMixer INSTANCE = new TapeAudioMixer();

    public static TapeAudioMixer getInstance() {
        return INSTANCE;
    }

    /** One tape being recorded. */
    private static final class Capture {
        final class_2338 pos;
        final File dir;
        RandomAccessFile out;

        /**
         * One second of mixed audio at SAMPLE_RATE. It is flushed as a chunk when full.
         */
        final double[] acc = new double[SAMPLE_RATE];
        int accIndex;

        /** Frames owed by the clock but not yet produced -- carried between ticks as a fraction. */
        double pending;

        /** Wall-clock time of the last tick, so a frame rate change does not change the recording length. */
        long lastTickMs = -1L;

        /**
         * Running total of what writeChunk returned. end() writes it into the header.
         */
        long dataSize;
        /**
         * Keyed by identity, so each playing instance keeps its own read position even if two
         * compare equal.
         */
        final IdentityHashMap<class_1113, SoundState> states = new IdentityHashMap<>();

        Capture(class_2338 pos, File dir) {
            this.pos = pos;
            this.dir = dir;
        }
    }

    /** A playing sound and its position within the data being mixed. */
    private static final class SoundState {
        final class_1113 instance;
        class_4224 source;
        boolean resolved;
        boolean streaming;
        DecodedSample decoded;
        double readPos;
        boolean finished;

        SoundState(class_1113 instance) {
            this.instance = instance;
        }
    }

    /** Mono float samples of one buffer, at the rate they were recorded. */
    private static final class DecodedSample {
        final float[] mono;
        final int sampleRate;
        final int frames;

        DecodedSample(float[] mono, int sampleRate, int frames) {
            this.mono = mono;
            this.sampleRate = sampleRate;
            this.frames = frames;
        }
    }

    private final Map<class_2338, Capture> captures = new HashMap<>();
    private final ConcurrentHashMap<class_4224, class_4231> buffers = new ConcurrentHashMap<>();

    /** A source that some stream is feeding -- it has no buffer to decode, so it cannot be re-mixed. */
    private final ConcurrentHashMap<class_4224, Boolean> streams = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<class_4231, DecodedSample> sampleCache = new ConcurrentHashMap<>();

    private TapeAudioMixer() {
    }

    // ── Source registration ────────────────────────────────────────────────────────────────────────

    public void registerBuffer(class_4224 source, class_4231 buffer) {
        // A non-null buffer also clears any stream mark, so a source reused for a buffer is mixed
        // again.
        if (buffer == null) {
            buffers.remove(source);
        } else {
            buffers.put(source, buffer);
            streams.remove(source);
        }
    }

    public void registerStream(class_4224 source, class_4234 stream) {
        if (stream == null) {
            streams.remove(source);
        } else {
            streams.put(source, Boolean.TRUE);
        }
    }

    // ── Capture control ────────────────────────────────────────────────────────────────────────────

    public void begin(class_2338 pos, File dir) {
        // Only one capture per position. A repeated begin keeps the running capture.
        if (captures.containsKey(pos)) {
            return;
        }
        Capture c = new Capture(pos, dir);
        try {
            c.out = new RandomAccessFile(new File(dir, "audio.vtap"), "rw");
            TapeAudioCodec.writeHeader(c.out, SAMPLE_RATE);
        } catch (IOException e) {
            Cameramen.LOGGER.warn("Failed to open audio tape at {}: {}", pos, e.getMessage());
            if (c.out != null) {
                try {
                    c.out.close();
                } catch (IOException ignored) {
                }
            }
            // A file that cannot be opened or given a header leaves no capture, so every capture
            // in the map has an open file.
            return;
        }
        captures.put(pos, c);
    }

    public void end(class_2338 pos) {
        Capture c = captures.remove(pos);
        if (c == null) {
            return;
        }
        if (c.out != null) {
            try {
                // The partial last second is written before the header is finalized, so the stored
                // data size includes it.
                if (c.accIndex > 0) {
                    flushChunk(c);
                }
                TapeAudioCodec.finalizeHeader(c.out, c.dataSize);
            } catch (IOException e) {
                Cameramen.LOGGER.warn("Failed to finalize audio tape at {}: {}", pos, e.getMessage());
            } finally {
                try {
                    c.out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public boolean hasWork() {
        return !captures.isEmpty();
    }

    public void closeAll() {
        // The keys are copied because end() removes entries from captures.
        for (class_2338 pos : new ArrayList<>(captures.keySet())) {
            end(pos);
        }
    }

    /**
     * Advances every capture by the wall-clock time since its last call and mixes the currently
     * playing sounds into it. A failure to snapshot the playing sounds skips the call silently.
     */
    public void onSoundEngineTick(Map<class_1113, class_4235.class_4236> sources) {
        if (captures.isEmpty() || sources == null) {
            return;
        }
        List<Map.Entry<class_1113, class_4235.class_4236>> snapshot;
        try {
            // One copy serves every capture in this call. When the copy fails, no clock advances,
            // so the next call's dt still covers the skipped time.
            snapshot = new ArrayList<>(sources.entrySet());
        } catch (Throwable ignored) {
            return;
        }
        long now = System.currentTimeMillis();
        for (Capture c : captures.values()) {
            if (c.out == null) {
                continue;
            }
            // The first call after begin only starts the clock. Recorded time counts from here.
            if (c.lastTickMs < 0L) {
                c.lastTickMs = now;
                continue;
            }
            long dt = now - c.lastTickMs;
            c.lastTickMs = now;

            // Example: 50 ms elapsed adds 400 frames. A clock that steps back leaves pending
            // negative, and later ticks pay that off before any frames are produced.
            c.pending += dt / 1000.0 * SAMPLE_RATE;
            while (c.pending >= 1.0) {
                // Capped at the room left in acc, so mixInto never writes past it. With accIndex
                // 7800 and 400 frames pending, 200 frames fill the chunk, it is flushed, and the
                // loop mixes the other 200.
                int frames = (int) Math.min(c.pending, SAMPLE_RATE - c.accIndex);
                if (frames <= 0) {
                    break;
                }
                c.pending -= frames;
                mixInto(c, snapshot, frames);
                if (c.accIndex >= SAMPLE_RATE) {
                    flushChunk(c);
                }
            }
        }
    }

    private void mixInto(Capture c, List<Map.Entry<class_1113, class_4235.class_4236>> snapshot, int frames) {
        reconcileStates(c, snapshot);

        if (c.states.isEmpty()) {
            // Nothing is playing, so the span is silence -- and it still has to be written, or the
            // file ends up shorter than the video and the two drift apart.
            c.accIndex += frames;
            return;
        }

        class_310 mc = class_310.method_1551();
        // Distances are measured from the centre of the camera's block.
        double camX = c.pos.method_10263() + 0.5;
        double camY = c.pos.method_10264() + 0.5;
        double camZ = c.pos.method_10260() + 0.5;
        double[] acc = c.acc;
        int base = c.accIndex;

        for (SoundState s : c.states.values()) {
            // A state resolved with a failed decode keeps decoded null and stays silent until its
            // instance leaves the snapshot.
            if (s.finished || s.decoded == null || s.source == null || s.streaming) {
                continue;
            }
            class_1113 inst = s.instance;
            if (inst.method_4787() || inst.method_4777() != class_1113.class_1114.field_5476) {
                continue;
            }
            double dx = inst.method_4784() - camX;
            double dy = inst.method_4779() - camY;
            double dz = inst.method_4778() - camZ;
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Example: at 8 blocks the falloff factor is 1 - 8/32 = 0.75.
            if (dist > AUDIO_RANGE) {
                continue;
            }
            // Linear falloff over AUDIO_RANGE.
            float gain = inst.method_4781() * mc.field_1690.method_1630(inst.method_4774())
                    * (float) (1.0 - dist / AUDIO_RANGE);
            if (gain <= 0f) {
                continue;
            }
            float pitch = inst.method_4782();
            DecodedSample d = s.decoded;
            // Source frames per tape frame. A 44100 Hz sample at pitch 1.0 advances 5.5125 frames
            // each step.
            double step = (double) d.sampleRate / SAMPLE_RATE * pitch;
            double pos = s.readPos;
            for (int i = 0; i < frames; i++) {
                if (pos >= d.frames) {
                    if (inst.method_4786()) {
                        // Modulo keeps the fractional part, so each pass of the loop starts at the
                        // right sub-frame.
                        pos %= d.frames;
                    } else {
                        // The rest of this span gets nothing from this sound.
                        s.finished = true;
                        break;
                    }
                }
                int i0 = (int) pos;
                // Clamped so interpolation at the last frame reuses it instead of reading past the
                // array.
                int i1 = Math.min(i0 + 1, d.frames - 1);
                float frac = (float) (pos - i0);
                // Linear interpolation: pos 10.25 gives 0.75 * mono[10] + 0.25 * mono[11].
                float sample = d.mono[i0] * (1f - frac) + d.mono[i1] * frac;
                acc[base + i] += sample * gain;
                pos += step;
            }
            s.readPos = pos;
        }
        c.accIndex = base + frames;
    }

    private void reconcileStates(Capture c, List<Map.Entry<class_1113, class_4235.class_4236>> snapshot) {
        Set<class_1113> alive = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Map.Entry<class_1113, class_4235.class_4236> entry : snapshot) {
            class_1113 inst = entry.getKey();
            alive.add(inst);
            SoundState s = c.states.get(inst);
            if (s == null) {
                s = new SoundState(inst);
                c.states.put(inst, s);
            }
            // A resolved state is never looked at again, whatever its decode result.
            if (s.resolved) {
                continue;
            }
            try {
                class_4224 source = ((SourceManagerAccessor) entry.getValue()).cameramen$getSource();
                if (source == null) {
                    continue;
                }
                s.source = source;
                // Checked before the buffer map, so a source marked as streamed is never decoded.
                if (streams.containsKey(source)) {
                    // Streamed sources have no static buffer to decode.
                    s.streaming = true;
                    s.resolved = true;
                    continue;
                }
                class_4231 buffer = buffers.get(source);
                if (buffer == null) {
                    // No buffer known yet; try again next tick.
                    continue;
                }
                DecodedSample d = sampleCache.get(buffer);
                if (d == null) {
                    d = decode(buffer);
                    // Failed decodes are not cached and are tried again for the next instance that
                    // uses the same buffer.
                    if (d != null) {
                        sampleCache.put(buffer, d);
                    }
                }
                s.decoded = d;
                s.resolved = true;
            } catch (Throwable ignored) {
                // Left unresolved; retried next tick.
            }
        }
        // Drops the states of instances missing from the snapshot, so the map holds only playing
        // sounds.
        Iterator<SoundState> it = c.states.values().iterator();
        while (it.hasNext()) {
            if (!alive.contains(it.next().instance)) {
                it.remove();
            }
        }
    }

    private DecodedSample decode(class_4231 buffer) {
        try {
            ByteBuffer pcm = ((StaticSoundAccessor) buffer).cameramen$getSample();
            AudioFormat fmt = ((StaticSoundAccessor) buffer).cameramen$getFormat();
            if (pcm == null || fmt == null) {
                return null;
            }
            int channels = fmt.getChannels();
            int bits = fmt.getSampleSizeInBits();
            int rate = (int) fmt.getSampleRate();
            if (channels <= 0 || rate <= 0 || (bits != 8 && bits != 16)) {
                return null;
            }
            // Reading a duplicate from the start leaves the shared buffer's position untouched.
            ByteBuffer b = pcm.duplicate();
            b.rewind();
            int bytesPerFrame = channels * (bits / 8);
            // A trailing partial frame is dropped. Ten bytes of 16-bit stereo, at 4 bytes per
            // frame, give 2 frames.
            int frames = b.remaining() / bytesPerFrame;
            if (frames <= 0) {
                return null;
            }
            float[] mono = new float[frames];
            boolean bigEndian = fmt.isBigEndian();
            for (int i = 0; i < frames; i++) {
                float sum = 0f;
                for (int c = 0; c < channels; c++) {
                    if (bits == 16) {
                        int lo = b.get() & 0xFF;
                        int hi = b.get() & 0xFF;
                        // Signed 16-bit in the format's byte order. The value -32768 maps to -1.0.
                        short v = (short) (bigEndian ? (lo << 8 | hi) : (hi << 8 | lo));
                        sum += v / 32768f;
                    } else {
                        // 8-bit samples are read as unsigned, with 128 as silence.
                        sum += ((b.get() & 0xFF) - 128) / 128f;
                    }
                }
                // The channels are averaged into one mono value.
                mono[i] = sum / channels;
            }
            return new DecodedSample(mono, rate, frames);
        } catch (Throwable t) {
            return null;
        }
    }

    private void flushChunk(Capture c) {
        try {
            c.dataSize += TapeAudioCodec.writeChunk(c.out, c.acc, c.accIndex);
        } catch (IOException e) {
            Cameramen.LOGGER.warn("Failed to write audio chunk at {}: {}", c.pos, e.getMessage());
        }
        // Emptied even when the write failed, so the next second still has room to record.
        Arrays.fill(c.acc, 0, c.accIndex, 0);
        c.accIndex = 0;
    }
}
