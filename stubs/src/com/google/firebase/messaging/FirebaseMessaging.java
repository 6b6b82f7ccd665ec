// Stand-in for Firebase Messaging's FirebaseMessaging: topic subscriptions are kept in memory
// for the process and logged (tag "FirebaseMessaging").
package com.google.firebase.messaging;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class FirebaseMessaging {

    private static final String LOG_TAG = "FirebaseMessaging";
    private static final String TOPIC_PREFIX = "/topics/";
    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new HashSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        String name = topicName(topic);
        synchronized (topics) {
            // Kept only in memory; the real subscription is made on Firebase's servers and returns
            // a Task.
            topics.add(name);
        }
        Log.d(LOG_TAG, "Subscribed to topic " + name);
    }

    public void unsubscribeFromTopic(String topic) {
        String name = topicName(topic);
        synchronized (topics) {
            topics.remove(name);
        }
        Log.d(LOG_TAG, "Unsubscribed from topic " + name);
    }

    private static String topicName(String topic) {
        String name = topic != null && topic.startsWith(TOPIC_PREFIX)
                ? topic.substring(TOPIC_PREFIX.length()) : topic;
        if (name == null || !TOPIC_NAME.matcher(name).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        return name;
    }
}
