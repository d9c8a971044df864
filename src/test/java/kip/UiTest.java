/*
 * Each test builds a script with EtfBuilder, launches the game through the LaunchedGame rule,
 * opens the script as a named UI, then drives it with D-pad and Back keys, Android widget calls or
 * an activity result. It reads back the system globals the script writes with 0x00E or 0x00F
 * through await and VMExcutor, and compares pixels of the drawn frame. Globals are reached through
 * static VMExcutor calls, so the @After method clears the ones these tests read.
 */
package kip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixmelor.volam.gamevolam.MzxActivity;

import com.tordetix.android.MidpTestRunner;
import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.entry.GameMain;
import com.tordetix.core.gui.Event.GEvent;
import com.tordetix.core.gui.Input.GInput;
import com.tordetix.core.gui.Layout.GLayout;
import com.tordetix.core.script.EtfBuilder;
import com.tordetix.core.script.VM;
import com.tordetix.core.script.VMExcutor;
import com.tordetix.core.util.GraphicsUtil;
import com.tordetix.googleplay.IabHelperV3;

import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The script side of the UI in the launched game: scripts served by the stand-in
 * and run on the game thread build widgets laid out, painted in the frame and given keys, focus and
 * actions; a Form and an Alert answer the script; a purchase ends unpaid.
 */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UiTest
{
    /**
     * Every test calls launch on this rule before it opens its script, sends keys, awaits globals
     * or grabs a frame.
     */
    @Rule
    public LaunchedGame game = new LaunchedGame();

    /**
     * Clears "cmd" (form test), "list" and "google_play_error" (purchase test) after each test, so
     * a value left by one test cannot satisfy a later test's reads.
     */
    @After
    public void clearGlobals()
    {
        for (String g : new String[] { "cmd", "list", "google_play_error" }) {
            // The cast picks the Object overload of setGlobalValue for the null.
            VMExcutor.setGlobalValue(g, (Object) null);
        }
    }

    /**
     * Emits script code that loads the global widget w, pushes slot and value, calls 0x007 with
     * those three arguments and drops its result. Slot 5 is the width and slot 6 the height, as
     * the pixel checks show: set(f, "p", 5, 60) gives a bar 60 px wide.
     */
    private static void set(EtfBuilder.Fn f, String w, int slot, int v)
    {
        f.gload(w).push(slot).push(v).sys(0x007, 3).op(EtfBuilder.POP);
    }

    @Test
    public void lineLayoutPlacesLabelsPaintedInTheFrameAndFocusAndActionReachTheScript()
        throws Exception
    {
        EtfBuilder ui = new EtfBuilder();
        // focus gained sets "focused" to 0 for a, 1 for b
        ui.fn("onFocus", 4, 4).lload(1).push(GEvent.IEventFocusGained).op(EtfBuilder.EQ).jz("x").pushs("focused")
            .lload(0).gload("b").op(EtfBuilder.EQ).sys(0x00E, 2).op(EtfBuilder.POP).label("x").push(1).ret();
        // Stores its third argument in "keyB"; the test expects GInput.KEY_LEFT there, so that
        // argument carries the key.
        ui.fn("onKeyB", 4, 4).pushs("keyB").lload(2).sys(0x00E, 2).op(EtfBuilder.POP).push(1).ret();
        // "acted" gets the result of comparing the third argument with "ok" through 0x00B; it
        // becomes 1 after init calls 0x317 on a with "ok".
        ui.fn("onAction", 4, 4).pushs("acted").lload(2).pushs("ok").sys(0x00B, 2).sys(0x00E, 2).op(EtfBuilder.POP)
            .push(1).ret();
        EtfBuilder.Fn f = ui.fn("init", 0, 0);
        // The root container gets slots 5 and 6 set to 800 x 480, the size the config qualifiers
        // give the screen.
        f.push(66).sys(0x005, 1).gstore("cu").gload("cu").pushs("cu").sys(0x301, 2).op(EtfBuilder.POP);
        set(f, "cu", 5, 800);
        set(f, "cu", 6, 480);
        String[] labels = { "a", "b" };
        // Colours carry no alpha here; the frame reads them back as opaque, e.g. 0xFF0000 becomes
        // 0xFFFF0000.
        int[] colors = { 0xFF0000, 0x00FF00 };
        for (int i = 0; i < 2; i++) {
            String w = labels[i];
            f.push(66).sys(0x005, 1).gstore(w).gload(w).pushs(w).pushs("").sys(0x302, 3).op(EtfBuilder.POP);
            // Each label is 40 x 20 with its own colour and the shared focus and action handlers
            // in slots 40 and 41.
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
        // A horizontal line with spacing 10: a covers x 0..39, black gap x 40..49, b x 50..89,
        // both 20 high. That gives red at (5,5), black at (45,5), green at (55,5) and (89,19), and
        // black at (55,25) below b.
        f.gload("cu").push(GLayout.I_H_LINE).push(GLayout.I_VTop).push(10).sys(0x315, 4).op(EtfBuilder.POP);
        for (String w : labels) {
            f.gload("cu").gload(w).push(0).push(0).sys(0x312, 4).op(EtfBuilder.POP);
        }
        // Focus is given to a with 0x314 before 0x317 fires its action, so "focused" reads 0
        // before "acted" reads 1.
        f.gload("cu").sys(0x311, 1).op(EtfBuilder.POP).gload("a").sys(0x314, 1).op(EtfBuilder.POP);
        f.gload("a").pushs("ok").sys(0x317, 2).ret();
        ui.entry(0, "init");
        MzxActivity act = game.launch();
        game.open("ui_gui", ui);

        game.await("focused", "0");
        game.await("acted", "1");
        // RIGHT, not consumed by a, moves the focus to its right neighbour; b consumes LEFT and keeps it
        game.key(KeyEvent.KEYCODE_DPAD_RIGHT, true);
        game.await("focused", "1");
        game.key(KeyEvent.KEYCODE_DPAD_RIGHT, false);
        game.key(KeyEvent.KEYCODE_DPAD_LEFT, true);
        game.await("keyB", "" + GInput.KEY_LEFT);
        game.key(KeyEvent.KEYCODE_DPAD_LEFT, false);
        assertEquals("1", VMExcutor.getGlobalString("focused"));

        Bitmap frame = game.frame();
        // A null systemError shows no error was recorded while the frame was painted.
        assertNull(GameMain.systemError);
        assertEquals(0xFFFF0000, frame.getPixel(5, 5));
        assertEquals(0xFF000000, frame.getPixel(45, 5));
        assertEquals(0xFF00FF00, frame.getPixel(55, 5));
        assertEquals(0xFF00FF00, frame.getPixel(89, 19));
        assertEquals(0xFF000000, frame.getPixel(55, 25));
    }

    @Test
    public void nestedLayoutsSizeAndPlaceTheirWidgetsAndProgressBarsShowFillAndPercentage()
        throws Exception
    {
        EtfBuilder ui = new EtfBuilder();
        EtfBuilder.Fn f = ui.fn("init", 0, 0);
        f.push(66).sys(0x005, 1).gstore("cu").gload("cu").pushs("cu").sys(0x301, 2).op(EtfBuilder.POP);
        set(f, "cu", 5, 800);
        set(f, "cu", 6, 480);
        set(f, "cu", 31, -1);
        // Spacing 0, so the line's children abut. bc is 4 + 20 = 24 wide (x 0..23) and d takes x
        // 24..43. The two grids add no width, p takes x 44..103 and q starts at x 104.
        f.gload("cu").push(GLayout.I_H_LINE).push(GLayout.I_VTop).push(0).sys(0x315, 4).op(EtfBuilder.POP);
        // in a line: a border layout with insets left 4 and top 10 around a red 20x20 center, a
        // green 20x20 label, two empty grids (2x2, 0x0), a 60x20 bar at 1100 of 1000..1100 showing
        // its percentage in blue, an upright image bar (orientation 32) at 50 of 0..100
        String[] w = { "bc", "c", "d", "eg", "eg0", "p", "q" };
        // An empty entry marks a plain label (c, d) made with 0x302. The others are containers
        // made with 0x300, each then given its layout type and two parameters through 0x315.
        int[][] layouts = { { GLayout.I_BORDER, 0, 0 }, {}, {}, { GLayout.I_GRID, 2, 2 }, { GLayout.I_GRID, 0, 0 } };
        for (int i = 0; i < 5; i++) {
            f.push(66).sys(0x005, 1).gstore(w[i]).gload(w[i]).pushs(w[i]);
            if (layouts[i].length == 0) {
                f.pushs("").sys(0x302, 3).op(EtfBuilder.POP);
                // c (index 1) is the red center, d the green label.
                int[][] sets = { { 5, 20 }, { 6, 20 }, { 8, 1 }, { 25, i == 1 ? 0xFF0000 : 0x00FF00 }, { 31, -1 } };
                for (int[] kv : sets) {
                    set(f, w[i], kv[0], kv[1]);
                }
                continue;
            }
            f.sys(0x300, 2).op(EtfBuilder.POP).gload(w[i]).push(layouts[i][0]).push(layouts[i][1]).push(layouts[i][2])
                .sys(0x315, 4).op(EtfBuilder.POP);
            set(f, w[i], 31, -1);
        }
        set(f, "bc", 19, 4);
        set(f, "bc", 21, 10);
        // c goes into bc with ICenter instead of into cu, which is why the loop at the end leaves
        // c out.
        f.gload("bc").gload("c").push(GLayout.ICenter).sys(0x316, 3).op(EtfBuilder.POP);
        // bar.pip (test resources): frame 0 red 20x6, frame 1 its left 16 pixels, frame 2 green 4x2
        f.pushs("bar.pip").sys(0x5000 + 6422, 1).sys(0x003, 1).gstore("img");
        // frame index, fill index, max, min, orientation, tip; then width and value
        int[][] bars = { { 0, 0, 1100, 1000, 16, 1, 60, 1100 }, { 0, 2, 100, 0, 32, 0, 6, 50 } };
        // p gets 0, 0 for its two image arguments and q gets the loaded image twice; the six bar
        // values follow, so 0x307 takes ten arguments counting the name.
        for (int i = 0; i < 2; i++) {
            int[] b = bars[i];
            String bar = w[5 + i];
            f.push(66).sys(0x005, 1).gstore(bar).gload(bar).pushs(bar);
            if (i == 0) {
                f.push(0).push(0);
            } else {
                f.gload("img").gload("img");
            }
            for (int k = 0; k < 6; k++) {
                f.push(b[k]);
            }
            // For p, value 1100 on a range of 1000..1100 is the full bar, so the percentage it
            // prints in blue is "100".
            f.sys(0x307, 10).op(EtfBuilder.POP);
            set(f, bar, 5, b[6]);
            set(f, bar, 6, 20);
            set(f, bar, 53, b[7]);
            set(f, bar, 26, 0x0000FF);
            set(f, bar, 31, -1);
        }
        // Only top-level widgets are added to cu; c is already inside bc.
        for (String c : new String[] { "bc", "d", "eg", "eg0", "p", "q" }) {
            f.gload("cu").gload(c).push(0).push(0).sys(0x312, 4).op(EtfBuilder.POP);
        }
        f.gload("cu").sys(0x311, 1).op(EtfBuilder.POP).pushs("ready").push(1).sys(0x00E, 2).ret();
        ui.entry(0, "init");
        game.launch();
        game.open("ui_layouts", ui);

        game.await("ready", "1");
        Bitmap frame = game.frame();
        assertNull(GameMain.systemError);
        // the center fills the content area, from (4, 10); the container is 24 wide, then d
        assertEquals(0xFFFF0000, frame.getPixel(4, 10));
        assertEquals(0xFFFF0000, frame.getPixel(23, 29));
        assertEquals(0xFF00FF00, frame.getPixel(24, 0));
        // the empty grids take no room: "100" on the bar at x 44..103 (blue on black), wider than "10"
        int left = 104, right = 0;
        for (int x = 44; x < 104; x++) {
            for (int y = 0; y < 20; y++) {
                int p = frame.getPixel(x, y);
                if ((p & 0xFF) > 0x80 && (p & 0xFFFF00) == 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        assertTrue(left + ".." + right, right - left > GraphicsUtil.font.stringWidth("10"));
        // the upright bar at x 104 fills its lower half: green from y 10 to 17, red above
        assertEquals(0xFF00FF00, frame.getPixel(107, 10));
        assertEquals(0xFF00FF00, frame.getPixel(106, 17));
        assertEquals(0xFFFF0000, frame.getPixel(107, 9));
    }

    @Test
    public void formTextAndAlertButtonReachTheWaitingScript()
        throws Exception
    {
        EtfBuilder ui = new EtfBuilder();
        // the IME action posts 20139; the script answers it with the form's command 0. Back up on
        // the form posts 20140; the script then shows the game canvas again.
        ui.fn("onEvent", 0, 0).sys(0x102, 0).push(20140).op(EtfBuilder.EQ).jnz("back")
            .push(0).sys(0x5000 + 2060, 1).ret()
            .label("back").push(0).sys(0x804, 1).op(EtfBuilder.POP).pushs("e20140").push(1).sys(0x00E, 2).ret();
        // Both event codes go to 0x100 before the form is built, and onEvent (entry 6) tells them
        // apart by comparing 0x102's result with 20140.
        EtfBuilder.Fn f = ui.fn("init", 0, 0).push(20139).sys(0x100, 1).op(EtfBuilder.POP);
        f.push(20140).sys(0x100, 1).op(EtfBuilder.POP);
        // Form, a text field with an empty start text and 10, 0 as its last arguments, then an
        // "OK" command of type 4 added with 0x803. After the IME action, onEvent passes 0 to
        // 0x5000+2060 and the wait at 0x001 resumes with that command's type, so "cmd" reads "4".
        f.pushs("Nhập tên").sys(0x800, 1).gstore("form").pushs("Tên").pushs("").push(10).push(0).sys(0x801, 4).gstore("tf");
        f.gload("form").gload("tf").sys(0x802, 2).op(EtfBuilder.POP);
        f.gload("form").pushs("OK").push(4).push(0).sys(0x803, 4).op(EtfBuilder.POP);
        f.gload("form").sys(0x804, 1).op(EtfBuilder.POP);
        // Gives field 0 the IME label "Xong" with IME_ACTION_DONE; it is called after 0x804 shows
        // the form, and the test checks the label on the EditText.
        f.gload("form").push(0).pushs("Xong").push(EditorInfo.IME_ACTION_DONE).sys(0x5000 + 2058, 4).op(EtfBuilder.POP);
        f.pushs("ready").push(1).sys(0x00E, 2).op(EtfBuilder.POP);
        // Passing 0 to 0x804 after the wait brings back the game canvas, which the test checks
        // with assertSame.
        f.pushs("cmd").sys(0x001, 0).sys(0x00E, 2).op(EtfBuilder.POP).push(0).sys(0x804, 1).op(EtfBuilder.POP);
        // An alert with title, message and two buttons. The wait after it resumes with 2 when the
        // negative button ("Không") is clicked.
        f.pushs("Gợi ý").pushs("Mua?").pushs("Có").pushs("Không").sys(0x5000 + 2052, 4).op(EtfBuilder.POP);
        // 0x00F stores the field's text as a string, which is why "typed" can hold "Minh".
        f.pushs("typed").gload("tf").sys(0x805, 1).sys(0x00F, 2).op(EtfBuilder.POP);
        f.pushs("answer").sys(0x001, 0).sys(0x00E, 2).op(EtfBuilder.POP);
        f.gload("form").sys(0x804, 1).op(EtfBuilder.POP).pushs("again").push(1).sys(0x00E, 2).op(EtfBuilder.POP);
        f.pushs("back").sys(0x001, 0).sys(0x00E, 2).ret();
        ui.entry(0, "init").entry(6, "onEvent");
        MzxActivity act = game.launch();
        game.open("ui_input", ui);

        game.await("ready", "1");
        Form form = (Form) act.curDisplay;
        // The TextField's view is a LinearLayout holding the EditText at child index 1.
        EditText edit = (EditText) ((LinearLayout) ((TextField) form.get(0)).getView()).getChildAt(1);
        assertEquals("Xong", edit.getImeActionLabel().toString());
        edit.setText("Minh");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        game.await("typed", "Minh");
        assertEquals("4", VMExcutor.getGlobalString("cmd"));
        assertSame(GameMIDlet.canvas, act.curDisplay);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Có", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the queued main-thread work so the button click reaches the game before the await.
        shadowOf(Looper.getMainLooper()).idle();
        game.await("answer", "2");

        // Back on the form: its back command (the synthetic one, type 0), then event 20140
        game.await("again", "1");
        // Runs the main-thread work of showing the form again before Back is sent to it.
        shadowOf(Looper.getMainLooper()).idle();
        game.key(KeyEvent.KEYCODE_BACK, true);
        game.key(KeyEvent.KEYCODE_BACK, false);
        game.await("back", "0");
        game.await("e20140", "1");
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(GameMIDlet.canvas, act.curDisplay);
    }

    @Test
    public void backOnAFormWithoutCommandsResumesTheScriptAndItsFieldWorksWhen2058FollowsShow()
        throws Exception
    {
        EtfBuilder ui = new EtfBuilder();
        // "ime" gets 0x103's result plus the round. With IME_ACTION_DONE 6 in round 1 the test
        // expects (6 << 4) + 1 = 97.
        ui.fn("onEvent", 0, 0).pushs("ime").sys(0x103, 0).gload("round").op(EtfBuilder.ADD).sys(0x00E, 2).ret();
        // The label follows the one 0x100 call, so each round builds a fresh form while the event
        // code is given once.
        EtfBuilder.Fn f = ui.fn("init", 0, 0).push(20139).sys(0x100, 1).op(EtfBuilder.POP).label("round");
        // a new form each round, shown, then 2058 at once while the UI thread attaches it
        f.pushs("Nhập tên").sys(0x800, 1).gstore("form").pushs("Tên").pushs("").push(10).push(0).sys(0x801, 4).gstore("tf");
        f.gload("form").gload("tf").sys(0x802, 2).op(EtfBuilder.POP).gload("form").sys(0x804, 1).op(EtfBuilder.POP);
        f.gload("form").push(0).pushs("Xong").push(EditorInfo.IME_ACTION_DONE).sys(0x5000 + 2058, 4).op(EtfBuilder.POP);
        // round counts 1, 2, 3 and is published in "ready" so the test knows which form is
        // showing.
        f.gload("round").push(1).op(EtfBuilder.ADD).gstore("round").pushs("ready").gload("round").sys(0x00E, 2).op(EtfBuilder.POP);
        // Back resumes the wait with the synthetic back command's type, 0
        f.pushs("back").sys(0x001, 0).gload("round").op(EtfBuilder.ADD).sys(0x00E, 2).op(EtfBuilder.POP);
        // Shows the canvas, then jumps back while round < 3, giving the three rounds the test loop
        // expects.
        f.push(0).sys(0x804, 1).op(EtfBuilder.POP).gload("round").push(3).op(EtfBuilder.LT).jnz("round").ret();
        ui.entry(0, "init").entry(6, "onEvent");
        MzxActivity act = game.launch();
        game.open("ui_form", ui);

        for (int round = 1; round <= 3; round++) {
            game.await("ready", "" + round);
            Form form = (Form) act.curDisplay;
            EditText edit = (EditText) ((LinearLayout) ((TextField) form.get(0)).getView()).getChildAt(1);
            // The field must be in the window even though 2058 runs right after show.
            assertTrue(edit.isAttachedToWindow());
            assertEquals("Xong", edit.getImeActionLabel().toString());
            edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
            game.await("ime", "" + ((EditorInfo.IME_ACTION_DONE << 4) + round));
            game.key(KeyEvent.KEYCODE_BACK, true);
            game.key(KeyEvent.KEYCODE_BACK, false);
            game.await("back", "" + round);
        }
        assertSame(GameMIDlet.canvas, act.curDisplay);
    }

    @Test
    public void purchaseFromUiRechargeEndsUnpaid()
        throws Exception
    {
        EtfBuilder ui = new EtfBuilder();
        // Starting the purchase of "gold_100" leads to an intent sender request, whose request
        // code the test checks against IabHelperV3.REQUEST_CODE.
        EtfBuilder.Fn f = ui.fn("init", 0, 0).pushs("gold_100").sys(0x5000 + 6437, 1).op(EtfBuilder.POP);
        // "r" is -1 before the wait, so await("r", "-1") shows the script has reached it.
        f.pushs("r").push(-1).sys(0x00E, 2).op(EtfBuilder.POP);
        f.pushs("r").sys(0x001, 0).push(1).op(EtfBuilder.ADD).sys(0x00E, 2).op(EtfBuilder.POP);
        // 0x003 turns 6438's result into a heap handle stored in "list"; the test resolves it with
        // VM.getHeapObj and expects an empty Vector.
        f.pushs("list").sys(0x5000 + 6438, 0).sys(0x003, 1).sys(0x00E, 2).op(EtfBuilder.POP);
        f.pushs("consumed").pushs("{\"purchaseToken\":\"t\"}").sys(0x5000 + 6439, 1).sys(0x00E, 2).ret();
        ui.entry(0, "init");
        MzxActivity act = game.launch();
        game.open("ui_recharge", ui);

        game.await("r", "-1");
        assertEquals(IabHelperV3.REQUEST_CODE, shadowOf(act).getLastIntentSenderRequest().requestCode);
        // A cancelled result with RESPONSE_CODE 1; the script resumes with 0, so r becomes 0 + 1,
        // and the error global reads "7".
        shadowOf(act).callOnActivityResult(IabHelperV3.REQUEST_CODE, Activity.RESULT_CANCELED,
            new Intent().putExtra("RESPONSE_CODE", 1));
        // resumed with 0 (stored plus one), the error code kept for the script
        game.await("consumed", "0");
        assertEquals("1", VMExcutor.getGlobalString("r"));
        assertEquals("7", VMExcutor.getGlobalString("google_play_error"));
        assertTrue(((Vector) VM.getHeapObj(Integer.parseInt(VMExcutor.getGlobalString("list")))).isEmpty());
    }
}
