/*
 * Static wrappers that subscribe or unsubscribe this device's Firebase Messaging instance from a
 * named topic, without waiting for or checking the result.
 */
package com.valsavan.hahahaa.fcm;

import com.google.firebase.messaging.FirebaseMessaging;

public class TopicSubscriptions {


    public static void subscribeToTopic (String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic);

    }

    public static void unsubscribeFromTopic (String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);

    }
}
