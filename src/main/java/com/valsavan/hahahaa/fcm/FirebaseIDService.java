/*
 * When the instance-ID token is refreshed, fetches the current token, registers it with the
 * Facebook app-events logger so push campaigns can reach this device, then passes it to
 * sendRegistrationToServer.
 */
package com.valsavan.hahahaa.fcm;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseIDService extends FirebaseInstanceIdService{

    @Override
    public void onTokenRefresh() {
        //Get hold of the registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        AppEventsLogger.setPushNotificationsRegistrationId(refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token){
    }

}
