/*
 * TextView that loads the asset font Raleway-Bold.ttf in both constructors and sets it as its
 * typeface, so every instance inflated from a layout draws in that font without further code.
 */
package com.valsavan.hahahaa.customui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RegularAdleryTextView extends TextView {
    public RegularAdleryTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBoldTypeface();
    }

    public void applyBoldTypeface() {
        Typeface customBoldTypeface = Typeface.createFromAsset(getContext().getAssets(), "Raleway-Bold.ttf");
        setTypeface(customBoldTypeface);
    }

    public RegularAdleryTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyBoldTypeface();
    }
}
