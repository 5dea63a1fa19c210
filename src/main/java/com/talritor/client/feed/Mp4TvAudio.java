package com.talritor.client.feed;

import java.util.ArrayDeque;

import org.lwjgl.openal.AL10;

/**
 * Plays a {@link TvAudioSource} at a television: an OpenAL source fed with the source's
 * chunks in order, one buffer per chunk, freeing the buffers it has played.
 */
public class Mp4TvAudio {
    private final TvAudioSource source;
    private final int alSource;
    /** Buffers queued on the source. */
    private final ArrayDeque<Integer> buffers = new ArrayDeque<>();
    private long lastSeq = -1;

    public Mp4TvAudio(TvAudioSource source, double x, double y, double z, float gain) {
        this.source = source;
        this.alSource = AL10.alGenSources();
        setPosition(x, y, z);
        setGain(gain);
    }

    public TvAudioSource getSource() {
        return source;
    }

    public void setPosition(double x, double y, double z) {
        AL10.alSource3f(alSource, AL10.AL_POSITION, (float) x, (float) y, (float) z);
    }

    public void setGain(float gain) {
        AL10.alSourcef(alSource, AL10.AL_GAIN, Math.max(0f, gain));
    }

    /** Frees played buffers, queues the chunks published since the last call, keeps playing. */
    public void update() {
        int processed = AL10.alGetSourcei(alSource, AL10.AL_BUFFERS_PROCESSED);
        for (int i = 0; i < processed; i++) {
            int buffer = AL10.alSourceUnqueueBuffers(alSource);
            buffers.remove(buffer);
            AL10.alDeleteBuffers(buffer);
        }
        while (lastSeq < source.getTailSeq()) {
            Mp4AudioSource.Chunk chunk = source.nextChunk(lastSeq);
            if (chunk == null) {
                break;
            }
            int buffer = AL10.alGenBuffers();
            AL10.alBufferData(buffer, chunk.alFormat, chunk.data, chunk.sampleRate);
            AL10.alSourceQueueBuffers(alSource, buffer);
            buffers.addLast(buffer);
            lastSeq = chunk.seq;
        }
        int state = AL10.alGetSourcei(alSource, AL10.AL_SOURCE_STATE);
        if ((state == AL10.AL_STOPPED || state == AL10.AL_INITIAL) && !buffers.isEmpty()) {
            AL10.alSourcePlay(alSource);
        }
    }

    public void close() {
        AL10.alSourceStop(alSource);
        // Stopping marks every queued buffer processed, so all can be detached before deletion.
        AL10.alSourcei(alSource, AL10.AL_BUFFER, 0);
        AL10.alDeleteSources(alSource);
        for (int buffer : buffers) {
            AL10.alDeleteBuffers(buffer);
        }
        buffers.clear();
    }
}
