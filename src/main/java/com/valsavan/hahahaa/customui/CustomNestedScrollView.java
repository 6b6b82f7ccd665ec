/*
 * A NestedScrollView whose scrolling can be switched off at run time through setEnableScrolling;
 * it starts enabled.
 */
package com.valsavan.hahahaa.customui;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomNestedScrollView extends NestedScrollView {

    private boolean scrollingEnabled = true;

    public boolean isScrollingEnabled() {
        return scrollingEnabled;
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false while disabled leaves the touch stream with the child views instead of
        // taking it over for a drag.
        if (isScrollingEnabled())
            return super.onInterceptTouchEvent(ev);
        else
            return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While disabled, events reaching this view are reported as unhandled, so
        // NestedScrollView's own scroll handling does not run.
        if (isScrollingEnabled())
            return super.onTouchEvent(ev);
        else
            return false;
    }

    /**
     * Read on each touch event, so a change applies from the next event onward.
     */
    public void setEnableScrolling(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
    }
}
