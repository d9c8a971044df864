/*
 * Plays one AnimatePlayer at offset x, y once a MoviePlayer's counter reaches startPlayPoint; the
 * playing flag gates both frame advance and drawing.
 */
package com.tordetix.core.animate;

import javax.microedition.lcdui.Graphics;

/**
 * 动画播放单元
 */
public class MovieUnit implements IAnimateCallback {
    AnimatePlayer aniPlayer;

    int startPlayPoint; //什么时候开始执行该动画
    //动画执行位置偏移: x, y
    int x, y;
    boolean playing;

    public MovieUnit(AnimatePlayer aniPlayer) {
        this.aniPlayer = aniPlayer;
    }

    public void callback(int callFunc, int animateKey, Object data) {
    }

    public void startPlay() {
        playing = true;

        // Rewinding to frame 0 makes every start replay the animation from its first frame.
        aniPlayer.frame = 0;
        aniPlayer.isShown = true;
    }

    public void stopPlay() {
        playing = false;
    }

    public void flyCallback(Object data) {

    }

    public void cycle() {
        if (playing) {
            aniPlayer.cycle();
        }
    }

    public void draw(Graphics g) {
        if (playing) {
            aniPlayer.draw(g, x, y);
        }
    }
}
