package com.valneza.dudegenie;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.function.BooleanSupplier;

/**
 * Shared test helpers: the stand-in server, waiting for answers that come from other threads, and
 * finding and tapping what a screen shows.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts the stand-in server (stubs/server) in its own JVM, as the start command does, unless
     * one already listens. Its own JVM keeps its TLS apart from the provider Robolectric installs.
     */
    public static synchronized void startServer() {
        // Anything already accepting connections on local port 443 counts as the server.
        if (listening(443)) {
            return;
        }
        try {
            // Same java binary and classpath as the tests, so the server's classes resolve;
            // stub.keystore must be set, as its folder holds the log.
            Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "-cp", System.getProperty("java.class.path"),
                    "-Dstub.keystore=" + System.getProperty("stub.keystore"),
                    "stubs.server.StandInServer")
                    .redirectErrorStream(true)
                    .redirectOutput(new File(new File(System.getProperty("stub.keystore")).getParent(),
                            "stand-in-server.log"))
                    .start();
            // The child process is destroyed when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Up to 30 seconds, checked every 100 ms.
        long end = System.currentTimeMillis() + 30000;
        while (!listening(443)) {
            if (System.currentTimeMillis() > end) {
                fail("the stand-in server did not start");
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers can still see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    private static boolean listening(int port) {
        // A connection that opens is the whole probe; it is closed at once.
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Runs the main looper until the condition holds (Volley answers arrive from its threads). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // Up to 20 seconds; each round runs the main looper's pending tasks before checking.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The pause lets work on other threads move on between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The text view under root that shows the text, or null. */
    public static TextView text(View root, String text) {
        // The whole text must match exactly; the first match in depth-first order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        TextView found = null;
        for (int i = 0; found == null && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found = text(((ViewGroup) root).getChildAt(i), text);
        }
        return found;
    }

    /** Taps the card holding the view. */
    public static void click(View view) {
        // The view or one of its ancestors must have a click listener, or the walk runs past the
        // view tree.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
