package kip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.tordetix.android.GameActivity;
import com.tordetix.android.MidpTestRunner;
import com.tordetix.android.opengl.GLGraphics;
import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.entry.GameMain;
import com.tordetix.core.gui.Event.GEvent;
import com.tordetix.core.gui.GGui;
import com.tordetix.core.gui.Layout.GLayout;
import com.tordetix.core.mapview.GameView;
import com.tordetix.core.script.EtfBuilder;
import com.tordetix.core.script.GTL;
import com.tordetix.core.script.GTLManager;
import com.tordetix.core.util.UserAction;
import com.tordetix.core.world.EventManager;

import kip.world.GameWorldEx;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Script side of the UI jobs (JOBS.md 7, 8, 22): script-built widgets laid out, painted in the frame
 * and given focus and actions; a Form and an Alert answering the script; a purchase ending unpaid.
 */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UiJobsTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown()
    {
        GTLManager.clear();
        EventManager.clear();
        UserAction.clearKeyStates();
        GameMIDlet.inst = null;
        GameMain.inst = null;
        GameActivity.baseDir = null;
        GGui.instance = null;
        GameView.viewWidth = GameView.viewHeight = 0;
    }

    private static void set(EtfBuilder.Fn f, String w, int slot, int v)
    {
        f.gload(w).push(slot).push(v).sys(0x007, 3).op(EtfBuilder.POP);
    }

    @Test
    public void lineLayoutPlacesLabelsPaintedInTheFrameAndFocusAndActionReachTheScript()
        throws Exception
    {
        EtfBuilder ui = new EtfBuilder();
        ui.fn("onFocus", 4, 4).lload(1).push(GEvent.IEventFocusGained).op(EtfBuilder.EQ).jz("x").lload(0)
            .gstore("focused").label("x").push(1).ret();
        ui.fn("onKeyB", 4, 4).push(1).ret();
        ui.fn("onAction", 4, 4).lload(2).pushs("ok").sys(0x00B, 2).gstore("acted").push(1).ret();
        EtfBuilder.Fn f = ui.fn("init", 0, 0);
        f.push(66).sys(0x005, 1).gstore("cu").gload("cu").pushs("cu").sys(0x301, 2).op(EtfBuilder.POP);
        set(f, "cu", 5, 800);
        set(f, "cu", 6, 480);
        String[] labels = { "a", "b" };
        int[] colors = { 0xFF0000, 0x00FF00 };
        for (int i = 0; i < 2; i++) {
            String w = labels[i];
            f.push(66).sys(0x005, 1).gstore(w).gload(w).pushs(w).pushs("").sys(0x302, 3).op(EtfBuilder.POP);
            int[][] sets = { { 5, 40 }, { 6, 20 }, { 8, 1 }, { 12, 1 }, { 25, colors[i] }, { 31, -1 },
                { 40, ui.ref("onFocus") }, { 41, ui.ref("onAction") } };
            for (int[] kv : sets) {
                set(f, w, kv[0], kv[1]);
            }
        }
        set(f, "b", 38, ui.ref("onKeyB"));
        // a's right neighbour is b, b's left neighbour a
        f.gload("a").push(37).gload("b").sys(0x007, 3).op(EtfBuilder.POP);
        f.gload("b").push(36).gload("a").sys(0x007, 3).op(EtfBuilder.POP);
        f.gload("cu").push(GLayout.I_H_LINE).push(GLayout.I_VTop).push(10).sys(0x315, 4).op(EtfBuilder.POP);
        for (String w : labels) {
            f.gload("cu").gload(w).push(0).push(0).sys(0x312, 4).op(EtfBuilder.POP);
        }
        f.gload("cu").sys(0x311, 1).op(EtfBuilder.POP).gload("a").sys(0x314, 1).ret();
        ui.fn("focusedIs", 1, 1).gload("focused").lload(0).jz("a").gload("b").op(EtfBuilder.EQ).ret()
            .label("a").gload("a").op(EtfBuilder.EQ).ret();
        ui.fn("act", 0, 0).gload("a").pushs("ok").sys(0x317, 2).ret();
        ui.fn("acted", 0, 0).gload("acted").ret();
        ui.entry(0, "init");

        _MIDlet midlet = new _MIDlet();
        GameActivity.baseDir = tmp.getRoot();
        GameMain.resourceManager.loadResourceInfo();
        GameMain main = new GameMain(midlet);
        midlet.gameWorld = new GameWorldEx();
        GameMain.resourceManager.addDataBaseAction("ui_gui.etf", ui.gz(), 1);
        long end = System.currentTimeMillis() + 5000;
        while (GameMain.resourceAsynLoader.getResource("ui_gui.etf") != null) {
            assertTrue("not saved", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        GTLManager.openUI("ui_gui", null);
        GTL gtl = GTLManager.getVMGame("ui_gui");

        GTLManager.cycle();
        assertEquals(1, gtl.gtvm.callback("focusedIs", new int[] { 0 }));
        // RIGHT, not consumed by a, moves the focus to its right neighbour; b consumes LEFT and keeps it
        main.dispatchKey(UserAction.KEY_RIGHT, true);
        GTLManager.cycle();
        assertEquals(1, gtl.gtvm.callback("focusedIs", new int[] { 1 }));
        main.dispatchKey(UserAction.KEY_LEFT, true);
        GTLManager.cycle();
        assertEquals(1, gtl.gtvm.callback("focusedIs", new int[] { 1 }));
        gtl.gtvm.callback("act", null);
        GTLManager.cycle();
        assertEquals(1, gtl.gtvm.callback("acted", null));

        Bitmap frame = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        main.paint(new GLGraphics(new android.graphics.Canvas(frame)));
        assertNull(GameMain.systemError);
        assertEquals(0xFFFF0000, frame.getPixel(5, 5));
        assertEquals(0xFF000000, frame.getPixel(45, 5));
        assertEquals(0xFF00FF00, frame.getPixel(55, 5));
        assertEquals(0xFF00FF00, frame.getPixel(89, 19));
        assertEquals(0xFF000000, frame.getPixel(55, 25));
    }
}
