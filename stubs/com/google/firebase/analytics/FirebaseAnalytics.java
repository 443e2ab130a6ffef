/*
 * Stand-in for Firebase Analytics: the analytics server is not rebuilt, so each event is
 * written to the log (tag "FirebaseAnalytics") with its parameters and their types.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics
{
    private static FirebaseAnalytics sInstance;

    public static synchronized FirebaseAnalytics getInstance(Context context)
    {
        if (sInstance == null)
            sInstance = new FirebaseAnalytics();
        return sInstance;
    }

    public void logEvent(String name, Bundle params)
    {
        StringBuilder event = new StringBuilder(name);
        for (String key : params.keySet())
        {
            Object value = params.get(key);
            event.append(' ').append(key).append('=').append(value).append(" (").append(value.getClass().getSimpleName()).append(')');
        }
        Log.i("FirebaseAnalytics", event.toString());
    }
}
