/*
 * Stand-in for Firebase Instance ID: this app instance's push token, made once and then the
 * same for the app's process.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId
{
    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();

    private final String mToken = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance()
    {
        return sInstance;
    }

    public String getToken()
    {
        return mToken;
    }
}
