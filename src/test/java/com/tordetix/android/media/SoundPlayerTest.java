package com.tordetix.android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Music: play(loop) starts the file, looping when asked; setVolume takes 0-100. */
@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest {

    @Test
    public void playsLoopingAtTheGivenVolume() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/bg.ogg"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        SoundPlayer sp = new SoundPlayer("/music/bg.ogg");
        sp.play(true);
        sp.setVolume(50);
        MediaPlayer player = ReflectionHelpers.getField(sp, "player");
        ShadowMediaPlayer shadow = shadowOf(player);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        assertTrue(player.isLooping());
        assertEquals(0.5f, shadow.getLeftVolume(), 0f);
    }
}
