/*
 * Stand-in for Google Play services (play-services-base): the client connects at once, and
 * callbacks registered on a connected client hear onConnected at once.
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient
{
    public interface ConnectionCallbacks
    {
        void onConnected(Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener
    {
        void onConnectionFailed(ConnectionResult result);
    }

    private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();
    private boolean mConnected;

    public void connect()
    {
        if (mConnected)
            return;
        mConnected = true;
        for (ConnectionCallbacks callbacks : mCallbacks)
            callbacks.onConnected(null);
    }

    public boolean isConnected()
    {
        return mConnected;
    }

    public void registerConnectionCallbacks(ConnectionCallbacks callbacks)
    {
        mCallbacks.add(callbacks);
        if (mConnected)
            callbacks.onConnected(null);
    }

    public static final class Builder
    {
        public Builder(Context context)
        {
        }

        public Builder enableAutoManage(Activity activity, OnConnectionFailedListener listener)
        {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options)
        {
            return this;
        }

        public GoogleApiClient build()
        {
            return new GoogleApiClient();
        }
    }
}
