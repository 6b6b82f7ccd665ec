/*
 * Loads a Facebook native ad and, once it arrives, inflates an ad layout into the given root view
 * and fills it. loadNativeAd creates the ad with the placement id from resources, attaches a
 * listener and starts the load; all view work happens in onAdLoaded. The ad and the inflated views
 * are kept in fields, so each call replaces the previous ad reference.
 */
package com.valsavan.hahahaa.api;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.valsavan.hahahaa.R;

import java.util.ArrayList;
import java.util.List;

public class NativeAdLoader {
    private NativeAd nativeAd;
    private LinearLayout adContainer;
    private LinearLayout adView;

    public void loadNativeAd(final Activity activity, final View rootView) {
        nativeAd = new NativeAd(activity, activity.getString(R.string.FACEBOOK_PLACEMENT_ID));
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    if (nativeAd != null) {
                        // Detaches any views registered for this ad before the new layout is
                        // registered.
                        nativeAd.unregisterView();
                    }
                    adContainer = (LinearLayout) rootView.findViewById(R.id.native_ad_container);
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    // The layout is inflated without attaching and then added explicitly, so each
                    // loaded ad appends another layout to the container.
                    adView = (LinearLayout) inflater.inflate(R.layout.fb_ad_native_layout, adContainer, false);
                    adContainer.addView(adView);

                    ImageView Icon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                    TextView adTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                    MediaView adMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                    TextView adSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
                    TextView adBody = (TextView) adView.findViewById(R.id.native_ad_body);
                    Button adCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

                    // Set the Text.
                    adTitle.setText(nativeAd.getAdTitle());
                    adSocialContext.setText(nativeAd.getAdSocialContext());
                    adBody.setText(nativeAd.getAdBody());
                    adCallToAction.setText(nativeAd.getAdCallToAction());

                    // Download and display the ad icon.
                    NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), Icon);

                    // Download and display the cover image.
                    adMedia.setNativeAd(nativeAd);

                    // Add the AdChoices icon
                    LinearLayout adChoicesContainer = (LinearLayout) activity.findViewById(R.id.ad_choices_container);
                    // The AdChoices container is looked up in the activity, not in rootView, so it
                    // must exist in the activity's current layout.
                    AdChoicesView adChoicesView = new AdChoicesView(activity, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);

                    // Register the Title and CTA button to listen for clicks.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(adTitle);
                    clickableViews.add(adCallToAction);
                    // Only the title and the call-to-action button respond to clicks, though the
                    // whole container is registered with the ad.
                    nativeAd.registerViewForInteraction(adContainer, clickableViews);
                } catch (Exception e) {
                    // A failure while building the views, such as a missing view id, is caught and
                    // printed.
                    e.printStackTrace();
                }

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // On error no layout is inflated, so the container stays as it was.
                adError.getErrorMessage();
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // Loading is asynchronous; the listener above runs when the result arrives.
        nativeAd.loadAd();
    }

}
