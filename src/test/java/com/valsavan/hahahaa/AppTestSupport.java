package com.valsavan.hahahaa;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valsavan.stubserver.LocalServer;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Test helpers: the local server from stubs/ on the port AppConstants names, and a wait that
 * runs the main looper while the app's HTTP calls come back.
 */
public final class AppTestSupport {

    private static LocalServer server;

    private AppTestSupport() {
    }

    /** Starts the local server afresh from its data files, on port 8089 (AppConstants.baseUrl). */
    public static synchronized LocalServer startServer() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = LocalServer.start(8089);
        return server;
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
