package com.tordetix.android.media;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * A background music player: a MediaPlayer over a sound file.
 */
public class SoundPlayer {

    private final MediaPlayer player = new MediaPlayer();

    /**
     * path names the sound file, e.g. one GameWorldEx.getFile wrote.
     */
    public SoundPlayer(String path) throws IOException {
        player.setDataSource(path);
        player.prepare();
    }

    public void play(boolean loop) {
        player.setLooping(loop);
        player.start();
    }

    /**
     * volume runs from 0 to 100.
     */
    public void setVolume(int volume) {
        player.setVolume(volume / 100f, volume / 100f);
    }
}
