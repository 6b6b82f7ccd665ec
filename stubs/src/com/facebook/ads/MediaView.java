// Stand-in for Audience Network's MediaView: an empty view (no ad media ever loads).
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MediaView extends RelativeLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Empty: the real MediaView shows the ad's media here.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
