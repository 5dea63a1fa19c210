package com.talritor.client.feed;

import com.talritor.Cameramen;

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
import java.util.zip.Inflater;

/**
 * Codec for {@code .vtap} tapes: delta + deflate compressed 160x90 frames.
 *
 * <p>The encoder byte-subtracts the previous frame before deflate, and the
 * decoder adds it back; keyframes are plain deflate at a fixed interval.</p>
 */
public final class TapeCodec {
    public static final String FILE_NAME = "video.vtap";
    public static final String MAGIC = "CAMENTAP";
    public static final int VERSION = 1;
    public static final int HEADER_SIZE = 22; // magic 8 + version 1 + w 1 + h 1 + fps 1 + keyframe interval 1 + frame count 4 + data size 4 + reserved 1
    public static final int KEYFRAME_INTERVAL = 30; // 1 keyframe per second at 30 fps

    private TapeCodec() {
    }

    /** Raw decoded tape: every compressed frame held in memory. */
    public static final class Decoded {
        public int width;
        public int height;
        public int fps;
        public int keyframeInterval;
        public int frameCount;
        public List<byte[]> frames = new ArrayList<>();
    }

    /** Writes the header with placeholder frame count; {@link #finalizeHeader} patches it. */
    public static void writeHeader(RandomAccessFile raf, int fps) throws IOException {
        raf.seek(0);
        raf.setLength(0);
        raf.write(MAGIC.getBytes(StandardCharsets.US_ASCII));
        raf.writeByte(VERSION);
        raf.writeByte(TapeFeed.WIDTH);
        raf.writeByte(TapeFeed.HEIGHT);
        // Only the low byte of each value is stored, so fps must stay within 1..255, and WIDTH and
        // HEIGHT must stay under 256.
        raf.writeByte(Math.max(1, fps));
        raf.writeByte(KEYFRAME_INTERVAL);
        raf.writeInt(0); // frame count
        raf.writeInt(0); // data size
        raf.writeByte(0); // reserved
    }

    public static void finalizeHeader(RandomAccessFile raf, int frameCount, long dataSize) throws IOException {
        // Offset 13 follows 8 magic bytes and one byte each for version, width, height, fps and
        // keyframe interval. Only the low 32 bits of dataSize are stored.
        raf.seek(13);
        raf.writeInt(frameCount);
        raf.writeInt((int) dataSize);
    }

    /**
     * Encodes one frame: byte-delta against {@code prev} (null/keyframe → raw),
     * then deflate. Decoding must use the same {@code prev} to invert it exactly.
     */
    public static byte[] encodeFrame(byte[] rgb, byte[] prev, boolean keyframe) {
        byte[] src = rgb;
        // prev must be at least rgb.length bytes. Differences wrap mod 256, so a previous 250 and
        // a current 4 store 10.
        if (!keyframe && prev != null) {
            src = new byte[rgb.length];
            for (int i = 0; i < rgb.length; i++) {
                src[i] = (byte) ((rgb[i] - prev[i]) & 0xFF);
            }
        }
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(src);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream(8192);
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

    /** Decodes the compressed frame and reconstructs RGB into {@code out} (length w*h*3). */
    public static void decodeFrame(byte[] compressed, byte[] prev, boolean keyframe, byte[] out) throws IOException {
        byte[] src;
        try {
            src = inflate(compressed, out.length);
        } catch (DataFormatException e) {
            throw new IOException("Corrupt tape frame", e);
        }
        // prev may be the same array as out. Each prev byte is read before that index is written,
        // so in-place decoding works. If a delta frame inflates to fewer bytes than out, it throws
        // ArrayIndexOutOfBoundsException.
        if (!keyframe && prev != null) {
            for (int i = 0; i < out.length; i++) {
                out[i] = (byte) ((prev[i] & 0xFF) + (src[i] & 0xFF));
            }
        } else {
            // A short keyframe leaves the rest of out holding its earlier contents.
            System.arraycopy(src, 0, out, 0, Math.min(out.length, src.length));
        }
    }

    /** Inflates a frame or an audio chunk; a stream that is corrupt or cut short throws. */
    static byte[] inflate(byte[] compressed, int sizeHint) throws DataFormatException {
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(compressed);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(sizeHint);
            byte[] buffer = new byte[4096];
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                // A stream cut short inside its stored length would wait for input forever.
                if (n == 0 && inflater.needsInput()) {
                    throw new DataFormatException("truncated");
                }
                bos.write(buffer, 0, n);
            }
            return bos.toByteArray();
        } finally {
            inflater.end();
        }
    }

    /** Reads just the fps byte from a tape's header, or -1 if unreadable. */
    public static int readFps(File dir) {
        try (RandomAccessFile raf = new RandomAccessFile(new File(dir, FILE_NAME), "r")) {
            byte[] magic = new byte[MAGIC.length()];
            raf.readFully(magic);
            if (!new String(magic, StandardCharsets.US_ASCII).equals(MAGIC)) return -1;
            // Offset 11 is fps, after 8 magic bytes plus the version, width and height bytes.
            raf.seek(11);
            return raf.readUnsignedByte();
        } catch (IOException e) {
            return -1;
        }
    }

    /** Reads a tape from disk, or null if missing or unreadable. */
    public static Decoded read(File dir) {
        File file = new File(dir, FILE_NAME);
        if (!file.isFile()) return null;
        Decoded decoded = new Decoded();
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            byte[] magic = new byte[MAGIC.length()];
            in.readFully(magic);
            if (!new String(magic, StandardCharsets.US_ASCII).equals(MAGIC)) return null;
            in.readUnsignedByte(); // version
            decoded.width = in.readUnsignedByte();
            decoded.height = in.readUnsignedByte();
            decoded.fps = in.readUnsignedByte();
            decoded.keyframeInterval = in.readUnsignedByte();
            decoded.frameCount = in.readInt();
            in.readInt(); // data size
            in.skipBytes(1); // reserved
            // The header's frameCount bounds the loop. A negative count yields no frames, and
            // bytes after the last frame are ignored.
            for (int i = 0; i < decoded.frameCount; i++) {
                int len = in.readInt();
                // 512 KiB is far above a 43200-byte raw 160x90 RGB frame. A bad length rejects the
                // whole tape.
                if (len < 0 || len > 512 * 1024) {
                    Cameramen.LOGGER.warn("Tape {}: implausible frame size {}", file.getName(), len);
                    return null;
                }
                byte[] data = new byte[len];
                in.readFully(data);
                decoded.frames.add(data);
            }
            return decoded;
        } catch (IOException e) {
            Cameramen.LOGGER.warn("Failed to read tape {}: {}", file.getName(), e.getMessage());
            return null;
        }
    }
}
