/*
 * A bare FrameLayout with the constructors used by code and by XML inflation. It adds no
 * behaviour, so the screens that hold it manage its child ad view and its visibility.
 */
package com.valsavan.hahahaa.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The banner slot of the list screens: a container that holds the AdView
 * (R.id.audioListingBannerAdView) and is shown or hidden as ads are on or off.
 */
public class CustomAdView extends FrameLayout {

    public CustomAdView(Context context) {
        super(context);
    }

    public CustomAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
