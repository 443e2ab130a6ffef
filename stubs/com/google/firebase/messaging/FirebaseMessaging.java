/*
 * Stand-in for Firebase Cloud Messaging: keeps this instance's topic subscriptions (the push
 * server is not rebuilt) and writes each change to the log (tag "FirebaseMessaging").
 */
package com.google.firebase.messaging;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging
{
    private static final String TAG = "FirebaseMessaging";
    private static final FirebaseMessaging sInstance = new FirebaseMessaging();

    private final Set<String> mTopics = new HashSet<>();

    public static FirebaseMessaging getInstance()
    {
        return sInstance;
    }

    public synchronized void subscribeToTopic(String topic)
    {
        if (mTopics.add(topic))
            Log.i(TAG, "subscribed " + topic);
    }

    public synchronized void unsubscribeFromTopic(String topic)
    {
        if (mTopics.remove(topic))
            Log.i(TAG, "unsubscribed " + topic);
    }
}
