package kip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.vending.billing.BillingServiceStandIn;
import com.ixmelor.volam.gamevolam.MzxActivity;
import com.ixmelor.volam.gamevolam.MzxActivityTest;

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
import com.tordetix.core.script.VMExcutor;
import com.tordetix.core.util.UserAction;
import com.tordetix.core.world.EventManager;
import com.tordetix.googleplay.IabHelperV3;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import kip.world.GameWorldEx;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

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

    private ActivityController<MzxActivity> controller;

    private _MIDlet midlet;

    private GameMain main;

    /**
     * The MIDlet whose executors run the scripts, its canvas and resource store; with activity, in
     * MzxActivity as launched (platform MIDlet as in MzxActivityTest, the billing stand-in bound).
     */
    private void start(boolean activity)
        throws Exception
    {
        if (activity) {
            Application app = RuntimeEnvironment.getApplication();
            PackageManager pm = app.getPackageManager();
            ActivityInfo info = pm.getActivityInfo(new ComponentName(app, MzxActivity.class), PackageManager.GET_META_DATA);
            info.metaData.putString("midlet", MzxActivityTest.RecordingMIDlet.class.getName());
            shadowOf(pm).addOrUpdateActivity(info);
            Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
            ResolveInfo resolve = new ResolveInfo();
            resolve.serviceInfo = new ServiceInfo();
            resolve.serviceInfo.packageName = "com.android.vending";
            resolve.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
            shadowOf(pm).addResolveInfoForIntent(bind, resolve);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", resolve.serviceInfo.name), new BillingServiceStandIn(app));
            controller = Robolectric.buildActivity(MzxActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
        } else {
            GameActivity.baseDir = tmp.getRoot();
            // GL mode, as MzxActivity sets it
            Canvas.openglMode = true;
        }
        midlet = new _MIDlet();
        main = new GameMain(midlet);
        GameMIDlet.display = Display.getDisplay(midlet);
        GameMain.resourceManager.loadResourceInfo();
    }

    /** Stores the script as a downloaded file is stored and opens it as a UI. */
    private GTL open(String name, EtfBuilder b)
        throws Exception
    {
        GameMain.resourceManager.addDataBaseAction(name + ".etf", b.gz(), 1);
        long end = System.currentTimeMillis() + 5000;
        while (GameMain.resourceAsynLoader.getResource(name + ".etf") != null) {
            assertTrue("not saved", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        GTLManager.openUI(name, null);
        return GTLManager.getVMGame(name);
    }

    @After
    public void tearDown()
    {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        IabHelperV3.dispose();
        GameActivity.DEFAULT_ACTIVITY = null;
        MIDlet.DEFAULT_ACTIVITY = null;
        GameMIDlet.display = null;
        Canvas.openglMode = false;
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

        start(false);
        midlet.gameWorld = new GameWorldEx();
        GTL gtl = open("ui_gui", ui);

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

    @Test
    public void formTextAndAlertButtonReachTheWaitingScript()
        throws Exception
    {
        EtfBuilder ui = new EtfBuilder();
        ui.fn("init", 0, 0).push(20139).sys(0x100, 1).ret();
        // the IME action posts 20139; the script answers it with the form's command 0
        ui.fn("onEvent", 0, 0).push(0).sys(0x5000 + 2060, 1).ret();
        EtfBuilder.Fn f = ui.fn("form", 0, 0);
        f.pushs("Nhập tên").sys(0x800, 1).gstore("form").pushs("Tên").pushs("").push(10).push(0).sys(0x801, 4).gstore("tf");
        f.gload("form").gload("tf").sys(0x802, 2).op(EtfBuilder.POP);
        f.gload("form").pushs("OK").push(4).push(0).sys(0x803, 4).op(EtfBuilder.POP);
        f.gload("form").sys(0x804, 1).op(EtfBuilder.POP);
        f.gload("form").push(0).pushs("Xong").push(EditorInfo.IME_ACTION_DONE).sys(0x5000 + 2058, 4).op(EtfBuilder.POP);
        f.sys(0x001, 0).gstore("cmd").pushs("typed").gload("tf").sys(0x805, 1).sys(0x00F, 2).ret();
        ui.fn("alert", 0, 0).pushs("Gợi ý").pushs("Mua?").pushs("Có").pushs("Không").sys(0x5000 + 2052, 4)
            .op(EtfBuilder.POP).sys(0x001, 0).gstore("answer").push(0).ret();
        ui.fn("get", 1, 1).lload(0).jz("c").gload("answer").ret().label("c").gload("cmd").ret();
        ui.entry(0, "init").entry(6, "onEvent");
        start(true);
        MzxActivity act = controller.get();
        GTL gtl = open("ui_input", ui);

        gtl.gtvm.callback("form", null);
        shadowOf(Looper.getMainLooper()).idle();
        Form form = (Form) act.curDisplay;
        EditText edit = (EditText) ((LinearLayout) ((TextField) form.get(0)).getView()).getChildAt(1);
        assertEquals("Xong", edit.getImeActionLabel().toString());
        edit.setText("Minh");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        EventManager.cycle();
        GTLManager.cycle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, gtl.gtvm.callback("get", new int[] { 0 }));
        assertEquals("Minh", VMExcutor.getGlobalString("typed"));
        assertSame(main, act.curDisplay);

        gtl.gtvm.callback("alert", null);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Có", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GTLManager.cycle();
        assertEquals(2, gtl.gtvm.callback("get", new int[] { 1 }));
    }

    @Test
    public void purchaseFromUiRechargeEndsUnpaid()
        throws Exception
    {
        EtfBuilder ui = new EtfBuilder();
        ui.fn("buy", 0, 0).pushs("gold_100").sys(0x5000 + 6437, 1).op(EtfBuilder.POP).sys(0x001, 0).push(1)
            .op(EtfBuilder.ADD).gstore("r").push(0).ret();
        ui.fn("result", 0, 0).gload("r").ret();
        ui.fn("list", 0, 0).sys(0x5000 + 6438, 0).sys(0x003, 1).ret();
        ui.fn("consume", 0, 0).pushs("{\"purchaseToken\":\"t\"}").sys(0x5000 + 6439, 1).ret();
        start(true);
        MzxActivity act = controller.get();
        GTL gtl = open("ui_recharge", ui);

        gtl.gtvm.callback("buy", null);
        assertEquals(IabHelperV3.REQUEST_CODE, shadowOf(act).getLastIntentSenderRequest().requestCode);
        GTLManager.cycle();
        assertEquals(0, gtl.gtvm.callback("result", null));
        shadowOf(act).callOnActivityResult(IabHelperV3.REQUEST_CODE, Activity.RESULT_CANCELED,
            new Intent().putExtra("RESPONSE_CODE", 1));
        GTLManager.cycle();
        // resumed with 0 (stored plus one), the error code kept for the script
        assertEquals(1, gtl.gtvm.callback("result", null));
        assertEquals("7", VMExcutor.getGlobalString("google_play_error"));
        assertTrue(((Vector) gtl.gtvm.followPointer(gtl.gtvm.callback("list", null))).isEmpty());
        assertEquals(0, gtl.gtvm.callback("consume", null));
    }
}
