package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Canvas;

/**
 * MIDP game canvas, the base of the game's main canvas.
 */
public abstract class GameCanvas extends Canvas {

    protected GameCanvas(boolean suppressKeyEvents) {
    }
}
