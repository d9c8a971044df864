package com.ixmelor.volam.gamevolam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.android.vending.billing.BillingServiceStandIn;
import com.tordetix.android.GameActivity;
import com.tordetix.googleplay.IabHelperV3;
import com.tordetix.googleplay.IabPurchaseListenerV3;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.tordetix.android.MidpTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** MzxActivity as the launcher starts it, with the MIDP screens and services it shows. */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MzxActivityTest {

    /** Stands in for kip._MIDlet where the test needs the platform only; records its lifecycle. */
    public static class RecordingMIDlet extends MIDlet {
        static final List<String> calls = new ArrayList<String>();

        protected void startApp() {
            calls.add("start");
        }

        protected void pauseApp() {
            calls.add("pause");
        }

        protected void destroyApp(boolean unconditional) {
            calls.add("destroy");
        }
    }

    /** Records what reaches a CommandListener or an IabPurchaseListenerV3. */
    static class Recorder implements CommandListener, IabPurchaseListenerV3 {
        final List<String> got = new ArrayList<String>();

        public void commandAction(Command c, Displayable d) {
            got.add(c.getLabel() + "@" + d.getClass().getSimpleName());
        }

        public void onPurchaseSuccess(String data, String signature) {
            got.add("paid");
        }

        public void onPurchaseError(int code, String msg) {
            got.add(code + " " + msg);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MzxActivity> controller;

    @Before
    public void useRecordingMIDlet() throws Exception {
        RecordingMIDlet.calls.clear();
        PackageManager pm = app.getPackageManager();
        ActivityInfo info = pm.getActivityInfo(new ComponentName(app, MzxActivity.class), PackageManager.GET_META_DATA);
        info.metaData.putString("midlet", RecordingMIDlet.class.getName());
        shadowOf(pm).addOrUpdateActivity(info);
    }

    @After
    public void resetStatics() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        IabHelperV3.dispose();
        GameActivity.DEFAULT_ACTIVITY = null;
        MIDlet.DEFAULT_ACTIVITY = null;
        WebActivity.webActivity = null;
    }

    private MzxActivity launch() {
        controller = Robolectric.buildActivity(MzxActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void createShowsSplashAndMakesTheMIDletWithoutStartingIt() {
        controller = Robolectric.buildActivity(MzxActivity.class).create();
        MzxActivity act = controller.get();
        ViewGroup content = (ViewGroup) act.findViewById(android.R.id.content);
        assertSame(act, GameActivity.DEFAULT_ACTIVITY);
        assertSame(act, MIDlet.DEFAULT_ACTIVITY);
        assertEquals(act.getFilesDir(), GameActivity.baseDir);
        ViewGroup splash = (ViewGroup) content.getChildAt(0);
        assertTrue(splash.getChildAt(0) instanceof ImageView);
        assertNull(act.curDisplay);
        assertTrue(RecordingMIDlet.calls.isEmpty());

        controller.start().resume();
        assertEquals("[start]", RecordingMIDlet.calls.toString());
    }

    @Test
    public void shortcutIsMadeOnFirstLaunchOnly() {
        launch();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        Intent shortcut = sent.get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals(app.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertTrue(icon.resourceName.endsWith("drawable/icon"));
        Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(MzxActivity.class.getName(), target.getComponent().getClassName());

        controller.pause().stop().destroy();
        shadowOf(app).clearBroadcastIntents();
        launch();
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void screenTimeoutIsAnHourWhileResumedAndRestoredOnPause() throws Exception {
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        launch();
        assertEquals(3600000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        controller.pause();
        assertEquals(30000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        controller.resume();
    }

    @Test
    public void backWithNoUiAsksToQuitAndOkEndsTheActivity() {
        MzxActivity act = launch();
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Xác nhận thoát game?", shadowOf(dialog).getMessage().toString());
        assertEquals("Hủy", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(act.isFinishing());

        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(act.isFinishing());
        controller.pause().stop().destroy();
        controller = null;
        assertEquals("[start, pause, destroy]", RecordingMIDlet.calls.toString());
    }

    @Test
    public void alertButtonReachesItsListenerOverTheCurrentView() {
        MzxActivity act = launch();
        Recorder listener = new Recorder();
        Alert alert = new Alert("title", "text", null, AlertType.INFO);
        alert.addCommand(new Command("yes", 6, 0));
        alert.addCommand(new Command("no", 2, 0));
        alert.setCommandListener(listener);
        Display.getDisplay(null).setCurrent(alert);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[no@Alert]", listener.got.toString());
        assertNull(act.curDisplay);
    }

    @Test
    public void androidKeysReachTheCurrentCanvasAsMidpCodes() {
        MzxActivity act = launch();
        final List<Integer> keys = new ArrayList<Integer>();
        Canvas canvas = new Canvas() {
            protected void paint(Graphics g) {
            }

            protected void keyPressed(int keyCode) {
                keys.add(keyCode);
            }

            protected void keyReleased(int keyCode) {
                keys.add(-keyCode);
            }
        };
        Display.getDisplay(null).setCurrent(canvas);
        shadowOf(Looper.getMainLooper()).idle();
        int[] codes = { KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER,
                KeyEvent.KEYCODE_SOFT_LEFT, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_STAR, KeyEvent.KEYCODE_POUND,
                KeyEvent.KEYCODE_VOLUME_UP };
        for (int code : codes) {
            act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        }
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals("[1, 4, 5, 6, 55, 42, 35, -1]", keys.toString());
    }

    @Test
    public void openWebViewStartsWebActivityAndUpPayLoadsThere() {
        MzxActivity act = launch();
        act.openWebView("http://127.0.0.1/pay");
        Intent started = shadowOf(act).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class, started).setup();
        WebView view = (WebView) ((ViewGroup) web.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1/pay", shadowOf(view).getLastLoadedUrl());
        WebActivity.webActivity.upPay("http://127.0.0.1/pay2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1/pay2", shadowOf(view).getLastLoadedUrl());
        web.pause().stop().destroy();
        assertNull(WebActivity.webActivity);
    }

    @Test
    public void purchaseWithTheStandInEndsUnpaid() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = "com.android.vending";
        resolve.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, resolve);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", resolve.serviceInfo.name), new BillingServiceStandIn(app));
        MzxActivity act = launch();
        assertTrue(IabHelperV3.isReady());
        assertTrue(IabHelperV3.getPurchases().isEmpty());
        assertEquals(0, IabHelperV3.consumePurchases("{\"purchaseToken\":\"t\"}"));

        Recorder listener = new Recorder();
        IabHelperV3.purchase(act, "sku", "", listener);
        assertEquals(IabHelperV3.REQUEST_CODE, shadowOf(act).getLastIntentSenderRequest().requestCode);
        shadowOf(act).callOnActivityResult(IabHelperV3.REQUEST_CODE, android.app.Activity.RESULT_CANCELED,
                new Intent().putExtra("RESPONSE_CODE", 1));
        assertEquals("[7 User canceled.]", listener.got.toString());
    }
}
