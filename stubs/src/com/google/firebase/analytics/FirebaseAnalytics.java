// Stand-in for Firebase Analytics: events go to the log (tag "FirebaseAnalytics") while
// collection is enabled.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String LOG_TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /**
     * Ignored here, unlike the real setter.
     */
    public void setMinimumSessionDuration(long milliseconds) {
    }

    /**
     * Also ignored here.
     */
    public void setSessionTimeoutDuration(long milliseconds) {
    }

    public void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            // Logged only; the real logEvent queues the event for upload to Firebase.
            Log.i(LOG_TAG, "Event " + name + " " + params);
        }
    }

    public static class Event {

        public static final String SELECT_CONTENT = "select_content";

        protected Event() {
        }
    }

    public static class Param {

        public static final String CONTENT_TYPE = "content_type";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";

        protected Param() {
        }
    }
}
