/*
 * Wraps one FirebaseAnalytics object for logging content-selection events. getInstance builds the
 * tracker lazily on its first call, and the constructor turns collection on and sets the session
 * durations once. logContentSelected then sends a SELECT_CONTENT event carrying the item id, item
 * name and content type.
 */
package com.valsavan.hahahaa.api;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsTracker {
    private static AnalyticsTracker instance;
    private FirebaseAnalytics analytics;

    private AnalyticsTracker(Context context) {
        initAnalytics(context, true, 2000, 500);
    }

    /**
     * Only the first call configures the analytics object; later calls return the existing one and
     * ignore their arguments.
     */
    private FirebaseAnalytics initAnalytics(Context context, Boolean enableAnalytics, int minSessionInterval, int sessionTimeout) {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(context);
            analytics.setAnalyticsCollectionEnabled(enableAnalytics);
            analytics.setMinimumSessionDuration(minSessionInterval);
            analytics.setSessionTimeoutDuration(sessionTimeout);
        }

        return analytics;
    }

    public static AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker(context);
        }

        return instance;
    }

    public void logContentSelected(String contentId, String contentName, String contentType) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, contentId);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, contentName);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }
}
