/*
 * Turns touch events on one text view into changes of its translation, scale and rotation. Every
 * event first goes to the two-finger detector; while it tracks a pinch, the one-finger drag stands
 * aside so the two never both move the view. activePointerId and previousX/Y hold the dragging
 * finger and its last position in the view's frame, downRawX/Y the screen position for the tap
 * test, and moved whether the touch has stopped being a tap. PinchListener keeps the pivot and
 * finger vector from the start of a pinch.
 */
package com.valsavan.hahahaa.gif.photoeditor;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.TextView;

/**
 * Moves a text added by PhotoEditor with one finger and, when scaling is on, scales and rotates it
 * with two through TwoFingerGestureDetector. A touch that neither moves past the touch slop nor
 * uses a second finger counts as a tap.
 *
 * Touch coordinates arrive in the text's own (moved, scaled, rotated) frame. Once a change is
 * applied the fingers sit where they were in that frame again, so each measurement is taken
 * against the state at the start of the gesture and still yields only the change since the last
 * event.
 */
class TextTouchListener implements View.OnTouchListener {

    /**
     * Bounds of the view's scale: a pinch never shrinks a text below half or grows it past ten
     * times its size.
     */
    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 10f;
    /**
     * findPointerIndex returns -1 for this id, so MOVE events after an up or cancel are ignored.
     */
    private static final int NO_POINTER = -1;

    private final PhotoEditor editor;
    private final boolean scalable;
    private final TwoFingerGestureDetector gestureDetector;
    private int activePointerId = NO_POINTER;
    private float previousX;
    private float previousY;
    private float downRawX;
    private float downRawY;
    private boolean moved;

    TextTouchListener(PhotoEditor editor, boolean scalable) {
        this.editor = editor;
        this.scalable = scalable;
        this.gestureDetector = new TwoFingerGestureDetector(new PinchListener());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The detector sees every event first, so isTracking below already reflects a pinch on the
        // same event.
        gestureDetector.onTouch(view, event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                previousX = event.getX();
                previousY = event.getY();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // On ACTION_DOWN the only finger is at index 0.
                activePointerId = event.getPointerId(0);
                moved = false;
                // Raising the touched text draws it above the others and gives it the touches
                // where texts overlap.
                view.bringToFront();
                // Keeps a scrolling parent from taking over the drag.
                ViewParent parent = view.getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                editor.onTextTouchStarted();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(activePointerId);
                if (index < 0) {
                    break;
                }
                if (!moved) {
                    // Screen coordinates are used because the view moves with the finger, so its
                    // local coordinates barely change during a drag. With a slop of 16 px, a
                    // finger 10 px right and 10 px down is about 14 px away and still a tap.
                    float slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                    // Once true it stays true until the next ACTION_DOWN.
                    moved = Math.hypot(event.getRawX() - downRawX, event.getRawY() - downRawY) > slop;
                }
                // While a pinch is tracked, PinchListener moves the view through the focus point
                // instead.
                if (!gestureDetector.isTracking()) {
                    // previousX/Y stay as they are: if the finger goes from local (50, 20) to (53,
                    // 20), the view moves 3 px along its own x axis and the finger is back at (50,
                    // 20) in the moved view.
                    translate(view, event.getX(index) - previousX, event.getY(index) - previousY);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger rules out a tap, even if it lifts without moving.
                moved = true;
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // The drag goes on with a finger still down, measured from where it is now.
                int liftedIndex = event.getActionIndex();
                // If the dragging finger is the one lifted, the drag switches to another; choosing
                // 1 when index 0 lifts and 0 otherwise always lands on a finger that stays down.
                int remainingIndex = event.findPointerIndex(activePointerId);
                if (remainingIndex < 0 || remainingIndex == liftedIndex) {
                    remainingIndex = liftedIndex == 0 ? 1 : 0;
                }
                activePointerId = event.getPointerId(remainingIndex);
                // Re-basing on the remaining finger stops the view jumping by the distance between
                // the two fingers.
                previousX = event.getX(remainingIndex);
                previousY = event.getY(remainingIndex);
                break;
            }
            case MotionEvent.ACTION_UP:
                activePointerId = NO_POINTER;
                // Only a lift counts as a tap; ACTION_CANCEL below ends the touch without opening
                // the editor.
                if (!moved && view instanceof TextView) {
                    editor.onTextTapped((TextView) view);
                }
                editor.onTextTouchEnded();
                break;
            case MotionEvent.ACTION_CANCEL:
                activePointerId = NO_POINTER;
                editor.onTextTouchEnded();
                break;
            default:
                break;
        }
        // Consuming every event, the DOWN included, is what makes this view receive the rest of
        // the gesture.
        return true;
    }

    /**
     * Moves the view by a distance measured in its own frame, turned into the parent's frame by
     * the view's scale and rotation.
     */
    private static void translate(View view, float deltaX, float deltaY) {
        // mapVectors applies the matrix's scale and rotation but not its translation, which is
        // what a distance needs: at scale 2 and rotation 90°, a move of (3, 0) in the view becomes
        // (0, 6) in the parent.
        float[] vector = {deltaX, deltaY};
        view.getMatrix().mapVectors(vector);
        view.setTranslationX(view.getTranslationX() + vector[0]);
        view.setTranslationY(view.getTranslationY() + vector[1]);
    }

    /**
     * Moves the view's pivot to (pivotX, pivotY) without moving the view on screen.
     */
    private static void setPivot(View view, float pivotX, float pivotY) {
        // Nothing to do when the pivot is unchanged, as on every update of a pinch after its
        // first.
        if (view.getPivotX() == pivotX && view.getPivotY() == pivotY) {
            return;
        }
        // The view's top-left corner is mapped to the parent before and after the pivot moves; a
        // new pivot shifts where scale and rotation put that corner, and subtracting the shift
        // from the translation puts the view back. At scale 1 with no rotation the corner doesn't
        // move and the translation stays.
        Matrix matrix = view.getMatrix();
        float[] before = {0f, 0f};
        matrix.mapPoints(before);
        view.setPivotX(pivotX);
        view.setPivotY(pivotY);
        float[] after = {0f, 0f};
        view.getMatrix().mapPoints(after);
        view.setTranslationX(view.getTranslationX() - (after[0] - before[0]));
        view.setTranslationY(view.getTranslationY() - (after[1] - before[1]));
    }

    /**
     * Keeps an angle within (-180, 180].
     */
    private static float normalizeAngle(float degrees) {
        // Java's % keeps the dividend's sign, so -190 stays -190 and becomes 170 below, while 370
        // gives 10.
        float angle = degrees % 360f;
        if (angle > 180f) {
            angle -= 360f;
        } else if (angle <= -180f) {
            angle += 360f;
        }
        return angle;
    }

    private static boolean isFinite(float value) {
        return !Float.isNaN(value) && !Float.isInfinite(value);
    }

    private final class PinchListener extends TwoFingerGestureDetector.GestureListenerAdapter {
        private float pivotX;
        private float pivotY;
        private final PointVector startDelta = new PointVector();

        /**
         * Refusing the begin when scaling is off leaves two-finger input to the one-finger drag.
         */
        @Override
        public boolean onGestureBegin(View view, TwoFingerGestureDetector detector) {
            // The focus at the start stays the pivot for the whole pinch, and the finger vector at
            // the start is the baseline for the angle.
            pivotX = detector.getFocusX();
            pivotY = detector.getFocusY();
            startDelta.set(detector.getDelta());
            return scalable;
        }

        /**
         * Returns false so that the detector keeps the begin event as its baseline (see the class
         * note).
         */
        @Override
        public boolean onGestureUpdate(View view, TwoFingerGestureDetector detector) {
            float scale = detector.getScaleFactor();
            // A NaN factor would otherwise pass through Math.min and Math.max straight into the
            // view's scale, so NaN, infinite or non-positive factors count as no change.
            if (!isFinite(scale) || scale <= 0f) {
                scale = 1f;
            }
            // angleBetween normalizes its arguments in place, so it gets copies.
            PointVector previous = new PointVector();
            previous.set(startDelta);
            PointVector current = new PointVector();
            current.set(detector.getDelta());
            // The measured angle is added to the current rotation below, e.g. 30° plus 5° gives
            // 35°.
            float angle = PointVector.angleBetween(previous, current);
            if (!isFinite(angle)) {
                angle = 0f;
            }

            // The pivot goes first so that the scale and rotation below turn the text about the
            // point under the fingers when the pinch began.
            setPivot(view, pivotX, pivotY);
            // Moving the focus shifts the text by the same distance, so a two-finger drag pans the
            // text too.
            translate(view, detector.getFocusX() - pivotX, detector.getFocusY() - pivotY);
            // The factor multiplies the current scale before clamping: a scale of 8 times a factor
            // of 1.5 gives 12 and is held at 10.
            float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, view.getScaleX() * scale));
            // X and Y share one value, so the text never stretches unevenly.
            view.setScaleX(newScale);
            view.setScaleY(newScale);
            view.setRotation(normalizeAngle(view.getRotation() + angle));
            return false;
        }
    }
}
