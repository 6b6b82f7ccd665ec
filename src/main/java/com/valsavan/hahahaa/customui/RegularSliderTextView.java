/*
 * TextView that loads the asset font bakery.ttf in both constructors and sets it as its typeface,
 * so every instance inflated from a layout draws in that font without further code.
 */
package com.valsavan.hahahaa.customui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RegularSliderTextView extends TextView {
    public RegularSliderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBakeryTypeface();
    }

    public void applyBakeryTypeface(){
        Typeface customBoldTypeface = Typeface.createFromAsset(getContext().getAssets(), "bakery.ttf");
        setTypeface(customBoldTypeface);
    }

    public RegularSliderTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyBakeryTypeface();
    }
}
