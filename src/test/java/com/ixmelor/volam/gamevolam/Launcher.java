package com.ixmelor.volam.gamevolam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import com.android.vending.billing.BillingServiceStandIn;
import com.tordetix.android.MidpTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The host: starts MzxActivity as a device would (landscape 800x480, native graphics), lets the
 * game run for -Dlauncher.seconds (default 20), then saves the last frame to target/launcher/frame.png
 * and the log to target/launcher/log.txt. It answers nothing itself. Not part of the default test run:
 * mvn -B test -Dtest=Launcher -Dlauncher.seconds=20 -Dgamevolam.server=localhost:7010
 */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void run() throws Exception {
        File dir = new File("target/launcher");
        dir.mkdirs();
        PrintStream log = new PrintStream(new FileOutputStream(new File(dir, "log.txt")), true, "UTF-8");
        ShadowLog.stream = log;
        PrintStream out = System.out;
        System.setOut(log);
        System.setErr(log);
        bindBillingStandIn();
        // a device has a screen timeout set; the game keeps it while it runs and restores it
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        ActivityController<MzxActivity> controller = Robolectric.buildActivity(MzxActivity.class).setup();
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("launcher.seconds", 20);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            Thread.sleep(40);
        }
        View root = controller.get().getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(frame));
        FileOutputStream png = new FileOutputStream(new File(dir, "frame.png"));
        frame.compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();
        controller.pause().stop().destroy();
        out.println("frame: " + new File(dir, "frame.png") + ", log: " + new File(dir, "log.txt"));
    }

    /** Binds the billing stand-in where the app looks for Google Play's billing service. */
    public static void bindBillingStandIn() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = "com.android.vending";
        resolve.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, resolve);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", resolve.serviceInfo.name), new BillingServiceStandIn(app));
    }
}
