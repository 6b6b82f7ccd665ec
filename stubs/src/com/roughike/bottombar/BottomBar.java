// Stand-in for BottomBar (com.roughike.bottombar, not served by any registry): a horizontal bar
// whose tabs are its child views; tapping a tab selects it and tells the OnTabSelectListener the
// tab view's id.
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * As in the library: the first tab starts selected; setOnTabSelectListener calls the listener at
 * once with the current tab's id; selecting a tab that is not the current one (by tap or by
 * selectTabAtPosition) calls the listener, selecting the current one again does not. The selected
 * tab view is setSelected(true) and fully opaque, the others dimmed.
 */
public class BottomBar extends LinearLayout {
    private static final float INACTIVE_ALPHA = 0.6f;

    private OnTabSelectListener mOnTabSelectListener;
    private int mCurrentTabPosition = 0;

    private final OnClickListener mTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View tab) {
            int position = indexOfChild(tab);
            if (position >= 0) {
                selectTabAtPosition(position);
            }
        }
    };

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Tabs here are the bar's own child views; the library instead builds its tabs from an XML
        // tab resource given by attribute or setItems.
        setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                child.setOnClickListener(mTabClickListener);
                updateTabStates();
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                child.setOnClickListener(null);
                if (mCurrentTabPosition >= getChildCount()) {
                    mCurrentTabPosition = 0;
                }
                updateTabStates();
            }
        });
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mOnTabSelectListener = listener;
        if (listener != null && getChildCount() > 0) {
            listener.onTabSelected(getChildAt(mCurrentTabPosition).getId());
        }
    }

    public void selectTabAtPosition(int position) {
        if (position < 0 || position >= getChildCount()) {
            throw new IndexOutOfBoundsException("Can't select tab at position " + position
                    + ". This BottomBar has no items at that position.");
        }
        boolean changed = position != mCurrentTabPosition;
        mCurrentTabPosition = position;
        updateTabStates();
        if (changed && mOnTabSelectListener != null) {
            mOnTabSelectListener.onTabSelected(getChildAt(position).getId());
        }
    }

    private void updateTabStates() {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            boolean selected = i == mCurrentTabPosition;
            tab.setSelected(selected);
            tab.setAlpha(selected ? 1f : INACTIVE_ALPHA);
        }
    }
}
