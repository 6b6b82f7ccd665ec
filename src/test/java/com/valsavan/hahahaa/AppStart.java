/*
 * Runs the app from its launcher intent under Robolectric and follows each screen it opens by
 * itself. Each activity is built and resumed, and then the main looper is polled for the next
 * started intent. Following stops when nothing new starts within eight seconds, or after ten
 * screens. The last activity's decor view is drawn into a PNG named after that screen.
 */
package com.valsavan.hahahaa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as its host does: the manifest's launcher intent under Robolectric, against the
 * local server of stubs/, following each screen the app opens by itself. Prints the screens it
 * reaches and writes a PNG of the last one to target/screens/. Run it with the README's command
 * (it is not one of the tests).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppTestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<String> screens = new ArrayList<>();
        Activity last = null;
        // The cap of ten ends the run even if screens keep starting one another.
        while (next != null && screens.size() < 10) {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            last = Robolectric.buildActivity(screen, next).setup().get();
            screens.add(screen.getSimpleName());
            next = null;
            long end = System.currentTimeMillis() + 8000;
            // Idles in 50 ms steps for up to eight seconds; the real sleep gives replies from the
            // local server, which come on other threads, time to post back to the looper.
            while (next == null && System.currentTimeMillis() < end) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                next = shadowOf(app).getNextStartedActivity();
                // An intent without a component is a system screen such as a permission request,
                // which cannot be built here, so it is only reported and the wait goes on.
                if (next != null && next.getComponent() == null) {
                    System.out.println("System screen asked for: " + next.getAction());
                    next = null;
                }
                Thread.sleep(50);
            }
        }
        View root = last.getWindow().getDecorView();
        // A view that was never laid out measures 0 by 0, and createBitmap rejects zero sizes, so
        // each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + screens.get(screens.size() - 1) + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screens reached: " + String.join(" -> ", screens));
        System.out.println("Screenshot of the last screen: " + png.getPath());
    }
}
