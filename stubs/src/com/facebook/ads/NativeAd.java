// Stand-in for Audience Network's NativeAd. There is no ad service here: loadAd answers "no fill"
// (onError with AdError.NO_FILL) on the main thread, and the ad's texts and icon stay null.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {

    private AdListener adListener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        // This always answers NO_FILL on the main thread; the real loadAd requests an ad.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = adListener;
                if (listener != null) {
                    listener.onError(NativeAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    /**
     * Empty: the real method wires clicks and impressions to these views.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    public void unregisterView() {
    }

    /** Shows nothing: no ad ever loads, so there is no image. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    /** An ad image; none exists here. */
    public static class Image {

        private Image() {
        }
    }
}
