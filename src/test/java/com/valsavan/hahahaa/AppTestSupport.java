/*
 * Gathers test helpers around one static LocalServer and the Robolectric main looper. startServer
 * must run before a test reaches the network. Every wait goes through waitFor, which alternates
 * idling the looper with a real sleep so that HTTP replies on other threads can post back.
 * nextStarted builds on waitFor to catch and check the next activity the app starts.
 */
package com.valsavan.hahahaa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.valsavan.hahahaa.api.AudioPlayer;
import com.valsavan.stubserver.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Test helpers: the local server from stubs/ on the port AppConstants names, and a wait that
 * runs the main looper while the app's HTTP calls come back.
 */
public final class AppTestSupport {

    /**
     * Static, so the next startServer call can stop the previous test's server before it binds the
     * same port again.
     */
    private static LocalServer server;

    private AppTestSupport() {
    }

    /**
     * Starts the local server afresh from its data files, on port 8089 (AppConstants.baseUrl).
     * The app's one AudioPlayer outlives a test (Robolectric keeps its classes), so its player
     * is reset too.
     */
    public static synchronized LocalServer startServer() throws Exception {
        AudioPlayer.getInstance().getMediaPlayer().reset();
        if (server != null) {
            server.stop();
        }
        server = LocalServer.start(8089);
        return server;
    }

    /** Builds and resumes the activity, as Android starts it from the intent. */
    public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the next activity the app starts, skipping system screens (permissions). */
    public static Intent nextStarted(final Class<? extends Activity> expected) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // A one-slot array lets the anonymous Callable hand the intent back out, since captured
        // locals must be final.
        final Intent[] found = new Intent[1];
        waitFor("start of " + expected.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(app).getNextStartedActivity();
                // An intent with no component, such as a system screen, is taken from the queue
                // and ignored, and the wait goes on.
                if (next != null && next.getComponent() != null) {
                    found[0] = next;
                }
                return found[0] != null;
            }
        });
        // Full class names are compared, so if another screen starts first the test fails at once
        // rather than waiting for the expected one.
        if (!expected.getName().equals(found[0].getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getName() + " but " + found[0].getComponent().getClassName() + " started");
        }
        return found[0];
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling comes before the check, so the condition sees the effects of any callbacks
            // already queued.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            // The deadline is tested after the condition, so a condition that becomes true just at
            // the limit still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
