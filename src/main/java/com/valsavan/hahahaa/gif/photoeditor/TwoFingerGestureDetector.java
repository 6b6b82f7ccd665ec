/*
 * Tracks a pair of touch pointers across MotionEvents and turns their movement into a vector, a
 * midpoint, a scale factor, and time and pressure readings for a GestureListener. onTouch is the
 * entry point: it picks primary and secondary pointer ids, keeps a copy of the event where the
 * gesture started, and calls updateGesture to measure each later event against that start. The
 * listener's return values decide whether tracking begins and whether each update moves the start
 * forward. The listener is also told when the pair ends, is replaced or disappears. All results
 * live in fields that the getters read during listener callbacks.
 */
package com.valsavan.hahahaa.gif.photoeditor;

import android.view.MotionEvent;
import android.view.View;

class TwoFingerGestureDetector {
    /**
     * Midpoint between the primary and secondary pointers in the latest event; when one of two
     * fingers lifts, it is moved onto the finger that stays down.
     */
    private float focusX;
    private float focusY;
    /**
     * Vector from the primary pointer to the secondary pointer in the latest event.
     */
    private float spanX;
    private float spanY;
    /**
     * The same vector measured in startEvent, which is the baseline the current span is compared
     * with.
     */
    private float startSpanX;
    private float startSpanY;
    /**
     * Cached lengths, where -1 marks a value as stale: updateGesture sets them stale on every
     * event and the getters fill them lazily. A real length is never negative, so the sentinel
     * cannot collide with a result.
     */
    private float startSpanLength;
    private float spanLength;
    /**
     * Cached ratio of current span to start span, -1 until getScaleFactor computes it.
     */
    private float scaleFactor;
    /**
     * True only while the listener has accepted the latest onGestureBegin; it routes events to the
     * tracking switch in onTouch.
     */
    private boolean tracking;
    /**
     * These are pointer ids, not indices, because an index can shift between events while the id
     * stays fixed; -1 means no pointer.
     */
    private int primaryPointerId;
    private int secondaryPointerId;
    /**
     * A single mutable instance, reused for every update and handed out by getDelta.
     */
    private PointVector delta;
    private final TwoFingerGestureDetector.GestureListener listener;
    /**
     * Owned copies made with MotionEvent.obtain; each is recycled before it is replaced or
     * cleared.
     */
    private MotionEvent startEvent;
    private MotionEvent lastEvent;
    /**
     * Decides which old id stays primary when a third finger lands during tracking.
     */
    private boolean firstIsPrimary;
    /**
     * Combined pressure of both pointers now and at startEvent; their ratio gates updates in
     * onTouch.
     */
    private float pressureSum;
    private float startPressureSum;
    /**
     * Milliseconds between startEvent and the latest event, taken from getEventTime.
     */
    private long timeDelta;
    /**
     * Set when a tracked pointer is missing; onTouch then returns false until the next ACTION_DOWN
     * clears it.
     */
    private boolean aborted;

    TwoFingerGestureDetector(TwoFingerGestureDetector.GestureListener listener) {
        this.listener = listener;
        this.delta = new PointVector();
    }

    /**
     * Returns the first index that is neither exceptIndex nor the index of thisPointerId, or -1 if
     * there is none. With three pointers, thisPointerId at index 0 and exceptIndex 2, the result
     * is 1; with exceptIndex -1 and two pointers, it is the other finger's index.
     */
    private int findOtherPointer(MotionEvent event, int thisPointerId, int exceptIndex) {
        int numPointers = event.getPointerCount();
        int firstPointerIndex = event.findPointerIndex(thisPointerId);

        for(int i = 0; i < numPointers; ++i) {
            if(i != exceptIndex && i != firstPointerIndex) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Euclidean length of the current span, computed at most once per event; a span of (30, 40)
     * gives 50.
     */
    private float getSpanLength() {
        if(this.spanLength == -1.0F) {
            this.spanLength = (float)Math.sqrt(this.spanX * this.spanX + this.spanY * this.spanY);
        }

        return this.spanLength;
    }

    private float getStartSpanLength() {
        if(this.startSpanLength == -1.0F) {
            this.startSpanLength = (float)Math.sqrt(this.startSpanX * this.startSpanX + this.startSpanY * this.startSpanY);
        }

        return this.startSpanLength;
    }

    /**
     * Releases both stored events and forgets the pointer pair; firstIsPrimary and the measured
     * values are left as they are.
     */
    private void reset() {
        if(this.startEvent != null) {
            this.startEvent.recycle();
            this.startEvent = null;
        }

        if(this.lastEvent != null) {
            this.lastEvent.recycle();
            this.lastEvent = null;
        }

        this.tracking = false;
        this.primaryPointerId = -1;
        this.secondaryPointerId = -1;
        this.aborted = false;
    }

    /**
     * Copies the event into lastEvent, clears the cached values and measures the pair against
     * startEvent. startEvent must already be set, because it is used without a check. If either id
     * is missing from either event, the gesture is marked aborted and, while tracking, the
     * listener gets onGestureEnd.
     */
    private void updateGesture(View v, MotionEvent event) {
        if(this.lastEvent != null) {
            this.lastEvent.recycle();
        }

        this.lastEvent = MotionEvent.obtain(event);
        this.spanLength = -1.0F;
        this.startSpanLength = -1.0F;
        this.scaleFactor = -1.0F;
        this.delta.set(0.0F, 0.0F);
        MotionEvent oldEvent = this.startEvent;
        int oldPrimaryIndex = oldEvent.findPointerIndex(this.primaryPointerId);
        int oldSecondaryIndex = oldEvent.findPointerIndex(this.secondaryPointerId);
        int newPrimaryIndex = event.findPointerIndex(this.primaryPointerId);
        int newSecondaryIndex = event.findPointerIndex(this.secondaryPointerId);
        if(oldPrimaryIndex >= 0 && oldSecondaryIndex >= 0 && newPrimaryIndex >= 0 && newSecondaryIndex >= 0) {
            float oldPrimaryX = oldEvent.getX(oldPrimaryIndex);
            float oldPrimaryY = oldEvent.getY(oldPrimaryIndex);
            float oldSecondaryX = oldEvent.getX(oldSecondaryIndex);
            float oldSecondaryY = oldEvent.getY(oldSecondaryIndex);
            float newPrimaryX = event.getX(newPrimaryIndex);
            float newPrimaryY = event.getY(newPrimaryIndex);
            float newSecondaryX = event.getX(newSecondaryIndex);
            float newSecondaryY = event.getY(newSecondaryIndex);
            float deltaX = newSecondaryX - newPrimaryX;
            float deltaY = newSecondaryY - newPrimaryY;
            this.delta.set(deltaX, deltaY);
            this.startSpanX = oldSecondaryX - oldPrimaryX;
            this.startSpanY = oldSecondaryY - oldPrimaryY;
            this.spanX = deltaX;
            this.spanY = deltaY;
            // Midpoint of the two pointers: primary (10, 20) and secondary (50, 60) give a delta
            // of (40, 40) and a focus of (30, 40).
            this.focusX = newPrimaryX + deltaX * 0.5F;
            this.focusY = newPrimaryY + deltaY * 0.5F;
            this.timeDelta = event.getEventTime() - oldEvent.getEventTime();
            this.pressureSum = event.getPressure(newPrimaryIndex) + event.getPressure(newSecondaryIndex);
            this.startPressureSum = oldEvent.getPressure(oldPrimaryIndex) + oldEvent.getPressure(oldSecondaryIndex);
        } else {
            // tracking stays true here; the aborted flag alone makes onTouch ignore later events.
            this.aborted = true;
            if(this.tracking) {
                this.listener.onGestureEnd(v, this);
            }

        }
    }

    PointVector getDelta() {
        return this.delta;
    }

    float getFocusX() {
        return this.focusX;
    }

    float getFocusY() {
        return this.focusY;
    }

    /**
     * Current span length divided by start span length: 100 pixels at the start and 150 now give
     * 1.5. startEvent moves forward whenever the listener accepts an update, so the value is
     * usually the change since the last accepted move.
     */
    public float getScaleFactor() {
        if(this.scaleFactor == -1.0F) {
            this.scaleFactor = this.getSpanLength() / this.getStartSpanLength();
        }

        return this.scaleFactor;
    }

    boolean isTracking() {
        return this.tracking;
    }

    /**
     * Processes one event and returns false only while the gesture is aborted, true otherwise.
     */
    boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        // ACTION_DOWN begins a new touch sequence, so stale events, the pointer ids and the
        // aborted flag are cleared first.
        if(action == MotionEvent.ACTION_DOWN) {
            this.reset();
        }

        if(this.aborted) {
            return false;
        } else {
            if(!this.tracking) {
                switch(action) {
                case MotionEvent.ACTION_DOWN:
                    // The first finger down becomes the candidate primary pointer.
                    this.primaryPointerId = event.getPointerId(0);
                    this.firstIsPrimary = true;
                    break;
                case MotionEvent.ACTION_UP:
                    this.reset();
                    break;
                // Second finger: the start snapshot is taken from this same event, so the first
                // measurement compares the event with itself and yields a scale factor of 1.
                case MotionEvent.ACTION_POINTER_DOWN:
                    if(this.startEvent != null) {
                        this.startEvent.recycle();
                    }

                    this.startEvent = MotionEvent.obtain(event);
                    this.timeDelta = 0L;
                    int index = event.getActionIndex();
                    int id = event.getPointerId(index);
                    int primaryIndex = event.findPointerIndex(this.primaryPointerId);
                    this.secondaryPointerId = id;
                    // The remembered primary is kept when it is still down and is not the new
                    // pointer; otherwise any other pointer becomes primary. A POINTER_DOWN always
                    // carries at least two pointers, so findOtherPointer finds one.
                    if(primaryIndex >= 0 && primaryIndex != index) {
                        this.secondaryPointerId = id;
                    } else {
                        this.primaryPointerId = event.getPointerId(this.findOtherPointer(event, id, -1));
                    }

                    this.firstIsPrimary = false;
                    this.updateGesture(v, event);
                    // If the listener returns false, tracking stays off and moves are ignored
                    // until another pointer goes down.
                    this.tracking = this.listener.onGestureBegin(v, this);
                }
            } else {
                switch(action) {
                case MotionEvent.ACTION_UP:
                    this.reset();
                    break;
                case MotionEvent.ACTION_MOVE:
                    this.updateGesture(v, event);
                    // Both pressure sums come from the updateGesture call just above. With a
                    // starting sum of 1.0, a current sum of 0.6 falls under the 0.67 ratio and is
                    // skipped, while 0.8 passes.
                    float pressureCoefficient = this.pressureSum / this.startPressureSum;
                    // A true return moves startEvent forward to this event, so the next scale and
                    // time deltas are measured from it; a false return lets them keep accumulating
                    // from the older start.
                    if(pressureCoefficient > 0.67F && this.listener.onGestureUpdate(v, this)) {
                        this.startEvent.recycle();
                        this.startEvent = MotionEvent.obtain(event);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    this.listener.onGestureEnd(v, this);
                    this.reset();
                    break;
                // A third finger ends the current pair and starts a new one, with the new pointer
                // as secondary.
                case MotionEvent.ACTION_POINTER_DOWN:
                    this.listener.onGestureEnd(v, this);
                    int oldPrimaryId = this.primaryPointerId;
                    int oldSecondaryId = this.secondaryPointerId;
                    this.reset();
                    this.startEvent = MotionEvent.obtain(event);
                    // If the kept id has left the event or equals the new pointer, another pointer
                    // that is still present is taken instead below.
                    this.primaryPointerId = this.firstIsPrimary?oldPrimaryId:oldSecondaryId;
                    this.secondaryPointerId = event.getPointerId(event.getActionIndex());
                    this.firstIsPrimary = false;
                    if(event.findPointerIndex(this.primaryPointerId) < 0 || this.primaryPointerId == this.secondaryPointerId) {
                        this.primaryPointerId = event.getPointerId(this.findOtherPointer(event, this.secondaryPointerId, -1));
                    }

                    this.updateGesture(v, event);
                    this.tracking = this.listener.onGestureBegin(v, this);
                    break;
                // When a finger lifts and more than two pointers are down, a lifted tracked
                // pointer is replaced by another pointer that is still down and the gesture
                // restarts; with exactly two pointers, the gesture ends.
                case MotionEvent.ACTION_POINTER_UP:
                    boolean wasSecondary = false;
                    int pointerCount = event.getPointerCount();
                    int removedIndex = event.getActionIndex();
                    int removedId = event.getPointerId(removedIndex);
                    if(pointerCount > 2) {
                        if(removedId == this.primaryPointerId) {
                            int newPrimaryIndex = this.findOtherPointer(event, this.secondaryPointerId, removedIndex);
                            if(newPrimaryIndex < 0) {
                                wasSecondary = true;
                            } else {
                                this.listener.onGestureEnd(v, this);
                                this.primaryPointerId = event.getPointerId(newPrimaryIndex);
                                this.firstIsPrimary = true;
                                this.startEvent = MotionEvent.obtain(event);
                                this.updateGesture(v, event);
                                this.tracking = this.listener.onGestureBegin(v, this);
                            }
                        } else if(removedId == this.secondaryPointerId) {
                            int newSecondaryIndex = this.findOtherPointer(event, this.primaryPointerId, removedIndex);
                            if(newSecondaryIndex < 0) {
                                wasSecondary = true;
                            } else {
                                this.listener.onGestureEnd(v, this);
                                this.secondaryPointerId = event.getPointerId(newSecondaryIndex);
                                this.firstIsPrimary = false;
                                this.startEvent = MotionEvent.obtain(event);
                                this.updateGesture(v, event);
                                this.tracking = this.listener.onGestureBegin(v, this);
                            }
                        }

                        // Runs in every case with more than two pointers, including when the
                        // lifted pointer was not part of the pair, so later moves are measured
                        // from this event.
                        this.startEvent.recycle();
                        this.startEvent = MotionEvent.obtain(event);
                        this.updateGesture(v, event);
                    } else {
                        wasSecondary = true;
                    }

                    // Ends the gesture with the focus on the surviving tracked finger, then keeps
                    // that finger as primary so that a later second finger pairs with it through
                    // the POINTER_DOWN case for the not-tracking state.
                    if(wasSecondary) {
                        this.updateGesture(v, event);
                        int primaryId = removedId == this.primaryPointerId?this.secondaryPointerId:this.primaryPointerId;
                        int primaryIndex = event.findPointerIndex(primaryId);
                        this.focusX = event.getX(primaryIndex);
                        this.focusY = event.getY(primaryIndex);
                        this.listener.onGestureEnd(v, this);
                        this.reset();
                        this.primaryPointerId = primaryId;
                        this.firstIsPrimary = true;
                    }
                }
            }

            return true;
        }
    }

    /**
     * The result of onGestureBegin sets tracking, and the result of onGestureUpdate decides
     * whether the start moves forward. onGestureEnd is called when the pair ends, is replaced or
     * is aborted.
     */
    public interface GestureListener {
        boolean onGestureBegin(View view, TwoFingerGestureDetector detector);

        boolean onGestureUpdate(View view, TwoFingerGestureDetector detector);

        void onGestureEnd(View view, TwoFingerGestureDetector detector);
    }

    /**
     * Supplies an empty onGestureEnd, leaving onGestureBegin and onGestureUpdate for subclasses to
     * implement.
     */
    abstract static class GestureListenerAdapter implements TwoFingerGestureDetector.GestureListener {
        GestureListenerAdapter() {
        }

        @Override
        public void onGestureEnd(View v, TwoFingerGestureDetector detector) {
        }
    }
}
