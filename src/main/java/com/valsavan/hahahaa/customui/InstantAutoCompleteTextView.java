/*
 * Auto-complete field that treats any text length, including empty, as enough to filter, so
 * suggestions can be filtered and shown before typing; its focus override only calls the base
 * class.
 */
package com.valsavan.hahahaa.customui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;

public class InstantAutoCompleteTextView extends AppCompatAutoCompleteTextView {

	public InstantAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	public boolean enoughToFilter() {
		return true;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}
	
	public InstantAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
