package com.talritor.client.feed;

/**
 * A picture source a television or tape player can show.
 */
public interface ChannelFeed {
    /** GL texture id of the current picture, or -1 while there is nothing to draw. */
    int getTextureId();

    void close();
}
