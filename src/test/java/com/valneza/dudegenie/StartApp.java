package com.valneza.dudegenie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.valneza.dudegenie.landing.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): launches the app in its host, Robolectric, as a phone does: the
 * launcher activity through its lifecycle, then each screen it opens in turn. Prints each screen's
 * activity and saves a screenshot of it under target/screens/. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        // An installed app is signed; the host's package record starts without a signature.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1})};
        File screens = new File("target/screens");
        screens.mkdirs();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The walk ends when a screen starts no other one while polled, so the last screen reached
        // is the app's resting screen.
        for (int n = 1; activity != null; n++) {
            System.out.println("Screen " + n + ": " + activity.getClass().getName());
            // Gives queued work and server answers a second to draw before the screenshot.
            settle(Duration.ofSeconds(1));
            screenshot(activity, new File(screens, n + "-" + activity.getClass().getSimpleName() + ".png"));
            Intent next = null;
            // Up to 100 polls of 100 ms: about 10 seconds for a screen to start the next one.
            for (int i = 0; i < 100 && next == null; i++) {
                settle(Duration.ofMillis(100));
                next = shadowOf(activity).getNextStartedActivity();
            }
            // Built from the started intent so the next screen gets its extras; a class that is
            // not an Activity fails asSubclass.
            activity = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
    }

    /** Lets queued work and answers from the stand-in server run, the clock moving as it waits. */
    private static void settle(Duration time) throws InterruptedException {
        Thread.sleep(time.toMillis());
        // The looper clock moves by the same amount as the real sleep, so delayed posts due within
        // it run.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Measured and laid out at exactly 480x800 so the view fills the bitmap created for it.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
