/*
 * Tests TwoFingerGestureDetector by feeding hand-built MotionEvents to onTouch and counting the
 * listener callbacks; a second test checks the sign of PointVector.angleBetween. The pinch test
 * must send its events in order (down, second pointer down, moves, pointer up) because the
 * detector carries its tracking state from one event to the next.
 */
package com.valsavan.hahahaa.gif.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TwoFingerGestureDetectorTest {

    /**
     * Builds one event with a pointer per row of points, with ids from 0 upward and the same
     * pressure for every finger, so a test can change the pressure of the whole touch at once.
     */
    private static MotionEvent event(int action, float[][] points, float pressure) {
        int n = points.length;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
            coords[i].pressure = pressure;
        }
        // Every event uses down time 0 and event time 10. The trailing arguments give no meta or
        // button state, a precision of 1 and zero device, edge, source and flags.
        return MotionEvent.obtain(0, 10, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Counts each callback and keeps the scale and focus reported by the latest update.
     */
    private static class Recorder implements TwoFingerGestureDetector.GestureListener {
        int begins, updates, ends;
        float lastScale, lastFocusX;

        public boolean onGestureBegin(View view, TwoFingerGestureDetector d) { begins++; return true; }

        public boolean onGestureUpdate(View view, TwoFingerGestureDetector d) {
            updates++;
            lastScale = d.getScaleFactor();
            lastFocusX = d.getFocusX();
            return true;
        }

        public void onGestureEnd(View view, TwoFingerGestureDetector d) { ends++; }
    }

    @Test
    public void pinchReportsScaleAndFocusThenEndsWhenAFingerLifts() {
        Recorder rec = new Recorder();
        TwoFingerGestureDetector detector = new TwoFingerGestureDetector(rec);
        View view = new View(RuntimeEnvironment.getApplication());
        // The pointer index goes into the action's index bits, so these actions say that pointer
        // 1, the second finger, went down or up.
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int pointerUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

        detector.onTouch(view, event(MotionEvent.ACTION_DOWN, new float[][]{{100, 100}}, 1f));
        detector.onTouch(view, event(pointerDown, new float[][]{{100, 100}, {200, 100}}, 1f));
        assertTrue(detector.isTracking());
        detector.onTouch(view, event(MotionEvent.ACTION_MOVE, new float[][]{{100, 100}, {300, 100}}, 1f));
        // The fingers move from 100 px apart to 200 px apart, so 200 / 100 gives a scale of 2; the
        // focus is the midpoint of x 100 and 300, which is 200.
        assertEquals(2f, rec.lastScale, 0.001f);
        assertEquals(200f, rec.lastFocusX, 0.001f);

        // A light touch (pressure under 67% of the start) is not delivered.
        detector.onTouch(view, event(MotionEvent.ACTION_MOVE, new float[][]{{100, 100}, {400, 100}}, 0.5f));
        // Still only the first move: pressure 0.5 is below 0.67 of the starting pressure 1.
        assertEquals(1, rec.updates);

        detector.onTouch(view, event(pointerUp, new float[][]{{100, 100}, {400, 100}}, 1f));
        assertEquals(1, rec.ends);
        // Lifting the second finger both ends the gesture once and clears tracking.
        assertFalse(detector.isTracking());
    }

    @Test
    public void angleBetweenIsSignedInDegrees() {
        PointVector u = new PointVector();
        u.set(2, 0);
        PointVector v = new PointVector();
        v.set(0, 5);
        // Turning from (2,0) on the x axis to (0,5) on the y axis gives +90 whatever the lengths;
        // swapping the arguments flips the sign, so the order of the arguments matters.
        assertEquals(90f, PointVector.angleBetween(u, v), 0.001f);
        assertEquals(-90f, PointVector.angleBetween(v, u), 0.001f);
    }
}
