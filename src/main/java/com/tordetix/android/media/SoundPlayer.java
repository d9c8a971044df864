package com.tordetix.android.media;

/**
 * A background music player.
 */
public class SoundPlayer {

    public void play(boolean loop) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }

    /**
     * volume runs from 0 to 100.
     */
    public void setVolume(int volume) {
        throw new UnsupportedOperationException("written by issue #3 (Platform)");
    }
}
