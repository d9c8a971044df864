/*
 * Steps several MovieUnit animations on one shared tick counter and draws them. Units are held as
 * Hashtable values, so their update and draw order is not fixed. stopPlay only pauses: nothing
 * here resets the counter.
 */
package com.tordetix.core.animate;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * 多任务动画执行控制
 */
public class MoviePlayer {
    boolean playing;             //是否播放动画中
    int curCycleCouner;          //当前循环计数
    int cycleSum;                //循环总次数
    Hashtable movieUnits = new Hashtable();

    public void startPlay() {
        playing = true;
    }

    public void stopPlay() {
        playing = false;
    }

    public void cycle() {
        if (playing) {
            MovieUnit mu = null;
            Enumeration enume = movieUnits.elements();
            while (enume.hasMoreElements()) {
                mu = (MovieUnit) enume.nextElement();

                // A unit with startPlayPoint 2 is rewound and started when the counter is 2, then
                // advanced on every later cycle.
                if (curCycleCouner == mu.startPlayPoint) {
                    mu.startPlay();
                } else if (curCycleCouner >= mu.startPlayPoint) {
                    mu.cycle();
                }
            }

            curCycleCouner++;
        }
    }

    public void draw(Graphics g) {
        if (playing) {
            MovieUnit mu = null;
            Enumeration enume = movieUnits.elements();
            while (enume.hasMoreElements()) {
                mu = (MovieUnit) enume.nextElement();
                if (curCycleCouner >= mu.startPlayPoint) {
                    mu.draw(g);
                }
            }
        }
    }
}
