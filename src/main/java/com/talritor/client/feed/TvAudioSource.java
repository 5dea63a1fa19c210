package com.talritor.client.feed;

/**
 * The audio side of a TV channel.
 */
public interface TvAudioSource extends AutoCloseable {
    boolean hasAudio();

    /** False once the producer thread has stopped. */
    boolean isAlive();

    /** Highest chunk sequence number published so far, or -1 before the first. */
    long getTailSeq();

    /** Next playable chunk after {@code afterSeq}, null if none ready yet. */
    Mp4AudioSource.Chunk nextChunk(long afterSeq);

    /**
     * Narrows AutoCloseable.close so callers need not handle a checked exception.
     */
    @Override
    void close();
}
