// Stand-in for the Facebook SDK's FacebookSdk: sdkInitialize keeps the application context that
// getApplicationContext returns; before it, getApplicationContext throws as the real SDK does.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        if (applicationContext == null) {
            applicationContext = context.getApplicationContext();
        }
    }

    public static Context getApplicationContext() {
        Context context = applicationContext;
        if (context == null) {
            // The real SDK throws FacebookSdkNotInitializedException here instead.
            throw new IllegalStateException("The SDK has not been initialized, make sure to call"
                    + " FacebookSdk.sdkInitialize() first.");
        }
        return context;
    }
}
