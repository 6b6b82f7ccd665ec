/*
 * Initializes the Mobile Ads SDK with the app id and loads banners into the AdViews it is given.
 * getInstance creates the single loader lazily, so initialization runs only on the first call and
 * keeps that first Context.
 */
package com.valsavan.hahahaa.api;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.valsavan.hahahaa.utility.AppConstants;

public class BannerAdLoader {
    Context context;
    private static BannerAdLoader instance;

    private BannerAdLoader(Context context) {
        this.context = context;
        MobileAds.initialize(context, AppConstants.adAppId);
    }

    public static BannerAdLoader getInstance(Context context) {
        if (instance == null) {
            instance = new BannerAdLoader(context);
        }

        return instance;
    }

    /**
     * The listener is attached after loadAd, and all its callbacks are empty, so load results
     * change nothing here.
     */
    public void loadBanner(final AdView adView) {
        final AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }


        });
    }
}
