/*
 * Plain TextView subclass whose two constructors only pass through to TextView, so it draws
 * exactly like a standard TextView.
 */
package com.valsavan.hahahaa.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RegularCustomTextView extends TextView {
    public RegularCustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RegularCustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
