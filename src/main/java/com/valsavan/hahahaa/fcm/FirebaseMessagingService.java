/*
 * Turns each incoming FCM message into a Facebook-managed notification that opens
 * AudioListActivity when tapped. Any exception while presenting it is printed and swallowed, so a
 * malformed payload does not crash the service.
 */
package com.valsavan.hahahaa.fcm;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.notifications.NotificationsManager;
import com.google.firebase.messaging.RemoteMessage;
import com.valsavan.hahahaa.activity.AudioListActivity;

import java.util.Map;

import org.json.JSONObject;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        JSONObject json = new JSONObject(remoteMessage.getData());

        Bundle extras = new Bundle();

        // NotificationsManager reads a Bundle, so every data entry is copied over as a string
        // extra under its original key.
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {

            extras.putString(entry.getKey(), entry.getValue());
        }

        try {

            NotificationsManager.presentNotification(this, extras, new Intent(getApplicationContext(), AudioListActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
