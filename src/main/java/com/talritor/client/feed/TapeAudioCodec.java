package com.talritor.client.feed;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;

/**
 * Codec for tape audio ({@code audio.vtap}). Each chunk is 16-bit PCM,
 * delta-encoded and deflated.
 */
public final class TapeAudioCodec {
    /**
     * Only the file name is fixed; TapeAudioSource reads it from whatever tape directory it is
     * given.
     */
    public static final String FILE_NAME = "audio.vtap";
    public static final String MAGIC = "CAMENAUD";
    public static final int VERSION = 1;
    public static final int HEADER_SIZE = 17; // magic 8 + version 1 + sampleRate 4 + data size 4
    public static final int SAMPLE_RATE = 8000;

    /** Samples per chunk — one second at the default sample rate. */
    public static final int CHUNK_SAMPLES = SAMPLE_RATE;

    private TapeAudioCodec() {
    }

    public static final class Decoded {
        public int sampleRate;
        public int chunkSamples;
        public List<byte[]> chunks = new ArrayList<>();
    }

    /** Writes the header with data size 0; {@link #finalizeHeader} patches it. */
    public static void writeHeader(RandomAccessFile raf, int sampleRate) throws IOException {
        raf.seek(0);
        // Truncating first means rewriting over a longer file leaves none of its old chunks
        // behind.
        raf.setLength(0);
        raf.write(MAGIC.getBytes(StandardCharsets.US_ASCII));
        raf.writeByte(VERSION);
        raf.writeInt(sampleRate);
        raf.writeInt(0);
    }

    public static void finalizeHeader(RandomAccessFile raf, long dataSize) throws IOException {
        // Offset 13 is the data size field, after 8 magic bytes, 1 version byte and 4 sample-rate
        // bytes. Only the low 32 bits of dataSize are stored.
        raf.seek(13);
        raf.writeInt((int) dataSize);
    }

    /** Encodes mono PCM (range -1..1) as one deflated chunk. */
    public static long writeChunk(RandomAccessFile raf, double[] pcm, int samples) throws IOException {
        short[] shorts = new short[samples];
        for (int i = 0; i < samples; i++) {
            // Clamp before scaling so out-of-range input saturates instead of wrapping. -1 maps to
            // -32767 and 1 to 32767, and 0.5 truncates to 16383. pcm needs at least samples
            // entries.
            double v = Math.max(-1, Math.min(1, pcm[i]));
            shorts[i] = (short) (v * 32767);
        }
        return writePcm(raf, shorts, samples);
    }

    /** Encodes one deflated chunk from signed 16-bit PCM; returns bytes written. */
    public static long writePcm(RandomAccessFile raf, short[] pcm, int samples) throws IOException {
        // Delta-encode as 16-bit (low byte first) so the deflater sees the small
        // inter-sample steps rather than the waveform itself.
        byte[] raw = new byte[samples * 2];
        // Each chunk restarts from 0, so every chunk decodes on its own.
        int prev = 0;
        for (int i = 0; i < samples; i++) {
            int s = pcm[i];
            // Masking keeps the difference mod 65536, and decodeChunk adds it back mod 65536. For
            // example, 100 then -100 stores 0xFF38; (100 + 0xFF38) & 0xFFFF is 0xFF9C, which casts
            // back to -100.
            int delta = (s - prev) & 0xFFFF;
            raw[i * 2] = (byte) delta;
            raw[i * 2 + 1] = (byte) (delta >> 8);
            prev = s;
        }
        byte[] compressed = deflate(raw);
        raf.writeInt(compressed.length);
        raf.write(compressed);
        // The count includes the 4-byte length prefix, so summing the returns gives the data size
        // for finalizeHeader.
        return 4 + compressed.length;
    }

    /** Decodes one chunk back to 16-bit PCM. */
    public static void decodeChunk(byte[] compressed, int chunkSamples, short[] out) throws IOException {
        byte[] raw;
        try {
            raw = TapeCodec.inflate(compressed, chunkSamples * 2);
        } catch (DataFormatException e) {
            throw new IOException("Corrupt audio chunk", e);
        }
        // Inflated data shorter than chunkSamples is padded with silence below, and any extra is
        // ignored. out must hold at least chunkSamples entries.
        int samples = Math.min(chunkSamples, raw.length / 2);
        int prev = 0;
        for (int i = 0; i < samples; i++) {
            int delta = ((raw[i * 2] & 0xFF) | ((raw[i * 2 + 1] & 0xFF) << 8));
            prev = (prev + delta) & 0xFFFF;
            out[i] = (short) prev;
        }
        for (int i = samples; i < chunkSamples; i++) {
            out[i] = 0;
        }
    }

    /** Reads just the sample rate from an audio file's header, or -1. */
    public static int readSampleRate(File dir) {
        File file = new File(dir, FILE_NAME);
        if (!file.isFile()) return -1;
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            byte[] magic = new byte[MAGIC.length()];
            raf.readFully(magic);
            if (!new String(magic, StandardCharsets.US_ASCII).equals(MAGIC)) return -1;
            // Skip the version byte, because the sample rate starts at offset 9. A file too short
            // for it returns -1.
            raf.seek(9);
            return raf.readInt();
        } catch (IOException e) {
            return -1;
        }
    }

    /** Reads a tape's audio, or null if absent or unreadable. All chunk bytes are kept in memory. */
    public static Decoded read(File dir) {
        File file = new File(dir, FILE_NAME);
        if (!file.isFile()) return null;
        Decoded decoded = new Decoded();
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            byte[] magic = new byte[MAGIC.length()];
            in.readFully(magic);
            if (!new String(magic, StandardCharsets.US_ASCII).equals(MAGIC)) return null;
            in.readUnsignedByte(); // version
            decoded.sampleRate = in.readInt();
            // Chunk length in samples is not stored. The reader assumes every chunk holds exactly
            // sampleRate samples, so writers must keep to that.
            decoded.chunkSamples = decoded.sampleRate; // one-second chunks
            in.readInt(); // data size (informational)
            // Chunks run until end of file; the header's data size does not bound them. A length
            // prefix followed by a short body fails the whole read with null.
            while (true) {
                int len;
                try {
                    len = in.readInt();
                } catch (IOException e) {
                    break; // end of chunks
                }
                // A negative or over-4 MiB length rejects the whole file, not just that chunk.
                if (len < 0 || len > 4 * 1024 * 1024) return null;
                byte[] data = new byte[len];
                in.readFully(data);
                decoded.chunks.add(data);
            }
            return decoded;
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] deflate(byte[] src) {
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(src);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream(src.length / 2 + 1024);
        byte[] buffer = new byte[4096];
        try {
            while (!deflater.finished()) {
                int n = deflater.deflate(buffer);
                out.write(buffer, 0, n);
            }
        } finally {
            deflater.end();
        }
        return out.toByteArray();
    }
}
