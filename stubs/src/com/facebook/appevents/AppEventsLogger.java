// Stand-in for the Facebook SDK's AppEventsLogger: the push registration id is only logged (tag
// "AppEventsLogger"); there is no Facebook server to send it to.
package com.facebook.appevents;

import android.util.Log;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void setPushNotificationsRegistrationId(String registrationId) {
        // Logged only; the real method registers the id.
        Log.d("AppEventsLogger", "Push notifications registration id: " + registrationId);
    }
}
