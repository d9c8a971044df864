package kip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tordetix.android.MidpTestRunner;
import com.tordetix.core.script.EtfBuilder;
import com.tordetix.core.script.VM;
import com.tordetix.core.script.VMExcutor;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The player's keys and touches and the scripts that take them in the launched
 * game: two fingers' touches on the canvas as events 6/7/8 and 20132-20134 (keys: WorldTest,
 * UiTest), Back as event 20501 or, on a listed UI, a quit dialog whose Ok posts 20131; a UI
 * linked to a library a script has the game fetch from the stand-in.
 */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class InputTest
{
    @Rule
    public LaunchedGame game = new LaunchedGame();

    @After
    public void clearGlobals()
    {
        VMExcutor.setGlobalValue("uis", (Object) null);
    }

    @Test
    public void twoFingersTouchesReachTheScriptAsEvents()
        throws Exception
    {
        EtfBuilder ui = new EtfBuilder();
        // each event's param (x << 16 | y) in the global "e" + its type
        ui.fn("onEvent", 0, 0).pushs("e").sys(0x102, 0).sys(0x00A, 1).sys(0x009, 2).sys(0x103, 0).sys(0x00E, 2).ret();
        EtfBuilder.Fn f = ui.fn("init", 0, 0);
        int[][] events = { { 6, 100, 50 }, { 20132, 300, 200 }, { 8, 110, 60 }, { 20134, 310, 210 }, { 7, 120, 70 },
            { 20133, 320, 220 } };
        for (int[] e : events) {
            f.push(e[0]).sys(0x100, 1).op(EtfBuilder.POP);
        }
        f.push(0).ret();
        ui.entry(0, "init").entry(6, "onEvent");
        game.launch();
        game.openAndWait("ui_touch", ui);

        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        game.touch(MotionEvent.ACTION_DOWN, 100, 50);
        game.touch(MotionEvent.ACTION_POINTER_DOWN | second, 100, 50, 300, 200);
        game.touch(MotionEvent.ACTION_MOVE, 110, 60, 310, 210);
        game.touch(MotionEvent.ACTION_POINTER_UP | second, 110, 60, 320, 220);
        game.touch(MotionEvent.ACTION_UP, 120, 70);
        for (int[] e : events) {
            game.await("e" + e[0], "" + (e[1] << 16 | e[2]));
        }
    }

    @Test
    public void backPostsEvent20501WithTheTopUiIdsAndOnAListedUiOkPosts20131()
        throws Exception
    {
        EtfBuilder empty = new EtfBuilder();
        EtfBuilder bag = new EtfBuilder();
        bag.fn("init", 0, 0).push(20501).sys(0x100, 1).op(EtfBuilder.POP).push(20131).sys(0x100, 1).ret();
        // 20131's param in "quit"; 20501's, the top UIs' ids, kept in "uis"
        bag.fn("onEvent", 0, 0).sys(0x102, 0).push(20131).op(EtfBuilder.EQ).jz("uis").pushs("quit").sys(0x103, 0)
            .sys(0x00E, 2).ret().label("uis").pushs("uis").sys(0x103, 0).sys(0x003, 1).sys(0x00E, 2).ret();
        bag.entry(0, "init").entry(6, "onEvent");
        game.launch();
        game.openAndWait("ui_mainTag", empty);
        game.openAndWait("ui_bag", bag);

        game.key(KeyEvent.KEYCODE_BACK, true);
        game.key(KeyEvent.KEYCODE_BACK, false);
        LaunchedGame.waitFor("no 20501", () -> !VMExcutor.getGlobalString("uis").isEmpty());
        assertArrayEquals(new String[] { "ui_bag", "ui_mainTag" },
            (String[]) VM.getHeapObj(Integer.parseInt(VMExcutor.getGlobalString("uis"))));

        // ui_relive is one the activity lists as asking to quit; with scripts running, Ok hands
        // quitting to them
        game.openAndWait("ui_relive", empty);
        game.key(KeyEvent.KEYCODE_BACK, true);
        game.key(KeyEvent.KEYCODE_BACK, false);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        game.await("quit", "1");
        assertFalse(game.act.isFinishing());
    }

    @Test
    public void uiImportsALibraryAScriptHadTheGameFetch()
        throws Exception
    {
        EtfBuilder lib = new EtfBuilder();
        lib.fn("twice", 1, 1).lload(0).push(2).op(EtfBuilder.MUL).ret();
        EtfBuilder ui = new EtfBuilder().lib("mathlib").imp("mathlib", "twice");
        ui.fn("init", 0, 0).pushs("r").push(21).call("twice", 1).sys(0x00E, 2).ret();
        ui.entry(0, "init");
        // the loader loads the library (type 2), then, once it is in (event 4 with its key), the UI
        EtfBuilder loader = new EtfBuilder();
        loader.fn("init", 0, 0).push(4).sys(0x100, 1).op(EtfBuilder.POP).pushs("mathlib").push(2).sys(0x200, 2)
            .gstore("lib").push(0).ret();
        loader.fn("onEvent", 0, 0).sys(0x103, 0).gload("lib").op(EtfBuilder.EQ).jz("x").pushs("ui_main").push(1)
            .sys(0x200, 2).op(EtfBuilder.POP).label("x").push(0).ret();
        loader.entry(0, "init").entry(6, "onEvent");
        game.launch();
        game.serve("mathlib", lib);
        game.serve("ui_main", ui);
        game.open("ui_loader", loader);
        game.await("r", "42");
    }

    /** A UI that hides itself and moves to the top (0x209, 0x204) no longer counts as opaque. */
    @Test
    public void hiddenUiMovedToTheTopLeavesNoOpaqueUi()
        throws Exception
    {
        EtfBuilder hid = new EtfBuilder();
        // its first cycle hides it, puts it on top and closes game_init
        hid.fn("cycle", 0, 0).push(0).sys(0x209, 1).op(EtfBuilder.POP).pushs("ui_hid").sys(0x204, 1)
            .op(EtfBuilder.POP).pushs("game_init").sys(0x202, 1).op(EtfBuilder.POP).pushs("hid").push(1)
            .sys(0x00E, 2).ret();
        hid.entry(1, "cycle");
        // transparent and taking no input; whether all UIs are transparent (0x5000+155) in "all"
        EtfBuilder check = new EtfBuilder();
        check.fn("init", 0, 0).push(1).sys(0x20A, 1).op(EtfBuilder.POP).push(0).sys(0x20B, 1).ret();
        check.fn("cycle", 0, 0).pushs("all").push(1).sys(0x5000 + 155, 1).sys(0x00E, 2).ret();
        check.entry(0, "init").entry(1, "cycle");
        game.launch();
        game.openAndWait("ui_hid", hid);
        game.await("hid", "1");
        game.openAndWait("ui_check", check);
        game.await("all", "1");
    }
}
