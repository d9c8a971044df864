/*
 * Paints test frames through Canvas and GLGraphics and reads back pixels: an OpenGL-mode canvas
 * drawing a mirrored texture under scale, translation and clip, a recorded GLGraphics batch
 * replayed into a scaled and translated bitmap, and a string drawn with anchor 0. The canvas,
 * MIDlet, view and input state that a test may touch is static and outlives the test instance, so
 * reset clears all of it after each test.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.tordetix.android.GameActivity;
import com.tordetix.android.MidpTestRunner;
import com.tordetix.android.opengl.GLGraphics;
import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.entry.GameMain;
import com.tordetix.core.image.ImageSet;
import com.tordetix.core.mapview.GameView;
import com.tordetix.core.util.UserAction;
import com.tordetix.core.world.EventManager;

import javax.microedition.midlet.MIDlet;

import kip.sprite.SpriteTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The game canvas: frames painted through serviceRepaints (keys and touches: kip.InputTest;
 * pause and resume: MzxActivityTest).
 */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasTest {

    /**
     * Opaque ARGB values, the form Bitmap.getPixel returns.
     */
    private static final int BLACK = 0xFF000000, RED = 0xFFFF0000, BLUE = 0xFF0000FF, GREEN = 0xFF00FF00;

    @After
    public void reset() {
        Canvas.openglMode = false;
        Canvas.forceOpenGL = false;
        GLGraphics.newClipMode = false;
        GLGraphics.tick = 0;
        GameActivity.DEFAULT_ACTIVITY = null;
        MIDlet.DEFAULT_ACTIVITY = null;
        GameMIDlet.running = false;
        GameMIDlet.canvas = null;
        GameMain.inst = null;
        GameMIDlet.inst = null;
        GameView.viewWidth = GameView.viewHeight = GameView.showWidth = GameView.showHeight = 0;
        GameView.windowWidth = GameView.windowHeight = 0;
        UserAction.clearKeyStates();
        UserAction.clearTouchStates();
        EventManager.clear();
    }

    @Test
    public void frameShowsAMirroredTextureUnderScaleTranslateAndClip() throws Exception {
        // Both modes are switched on before the canvas is built; reset turns them off again.
        Canvas.openglMode = true;
        GLGraphics.newClipMode = true;
        final ImageSet set = new ImageSet(SpriteTest.png(4, 2, 2, RED));
        set.bindTexture("misc", "t.png");
        Canvas c = new Canvas() {
            protected void paint(Graphics g) {
                g.setColor(0);
                g.fillRect(0, 0, getWidth(), getHeight());
                GLGraphics gg = (GLGraphics) g;
                gg.setScale(2);
                gg.translate(10, 20);
                g.setClip(0, 0, 6, 2);
                set.drawFrame(g, 0, 0, 0, 2, Graphics.TOP | Graphics.LEFT);
                g.setColor(0x00FF00);
                g.fillRect(5, 0, 10, 2);
            }
        };
        // One serviceRepaints paints one frame, counted by GLGraphics.tick.
        c.serviceRepaints();
        assertEquals(1, GLGraphics.tick);
        // user (0,0) is (20,40) on the frame; the mirror puts blue left of red, each 4x4 pixels
        assertEquals(BLUE, c.frame.getPixel(21, 42));
        assertEquals(RED, c.frame.getPixel(26, 41));
        // the fill starts at user x 5 and stops at the clip's right edge, user x 6
        assertEquals(GREEN, c.frame.getPixel(30, 40));
        assertEquals(GREEN, c.frame.getPixel(31, 43));
        // Frame x 32 is user x 6, where the clip ends, so it stays black; 24,44 is user 2,2, below
        // the clip's two rows.
        assertEquals(BLACK, c.frame.getPixel(32, 40));
        assertEquals(BLACK, c.frame.getPixel(24, 44));
    }

    @Test
    public void recordedBatchReplaysUnderTheTargetsScaleAndTranslation() {
        // A GLGraphics with no target is used as a recording that drawBatch replays later.
        GLGraphics batch = new GLGraphics();
        batch.setColor(0xFF0000);
        batch.fillRect(1, 1, 2, 2);
        Bitmap frame = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        GLGraphics g = new GLGraphics(new android.graphics.Canvas(frame));
        g.setScale(2);
        g.translate(3, 4);
        g.drawBatch(batch);
        // (1,1)..(3,3) in user space is (8,10)..(12,14) on the bitmap
        assertEquals(0, frame.getPixel(7, 10));
        assertEquals(RED, frame.getPixel(8, 10));
        assertEquals(RED, frame.getPixel(11, 13));
        assertEquals(0, frame.getPixel(12, 13));
        // Once destroyed the batch draws nothing: 8,10 stays clear on the erased bitmap.
        batch.destroy();
        frame.eraseColor(0);
        g.drawBatch(batch);
        assertEquals(0, frame.getPixel(8, 10));
    }

    @Test
    public void stringAnchoredTopLeftDrawsBelowAndRightOfItsPoint() {
        Bitmap frame = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        Graphics g = new GLGraphics(new android.graphics.Canvas(frame));
        Font f = Font.getFont(0, 0, 20);
        g.setFont(f);
        g.setColor(0xFFFFFF);
        // With anchor 0 every lit pixel must fall in the box from 10,10 spanning the string's
        // width and the font's height; more than 20 must be lit, so a blank result fails.
        g.drawString("H", 10, 10, 0);
        int inside = 0;
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 60; x++) {
                if (frame.getPixel(x, y) == 0) continue;
                assertTrue(x + "," + y, x >= 10 && x < 10 + f.stringWidth("H") && y >= 10 && y < 10 + f.getHeight());
                inside++;
            }
        }
        assertTrue(inside > 20);
    }

}
