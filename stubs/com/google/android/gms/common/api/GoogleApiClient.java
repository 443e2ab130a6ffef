/*
 * Stand-in for Google Play services (play-services-base): the client connects at once, and
 * callbacks registered on a connected client hear onConnected at once. An auto-managed client
 * disconnects when its activity stops and connects again when it starts.
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.Application;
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
        for (ConnectionCallbacks callbacks : new ArrayList<>(mCallbacks))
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

    public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks)
    {
        mCallbacks.remove(callbacks);
    }

    public static final class Builder
    {
        private Activity mManagingActivity;

        public Builder(Context context)
        {
        }

        /**
         * The failure listener is ignored here, unlike Play services, which calls it when an
         * auto-managed connection fails and cannot be resolved.
         */
        public Builder enableAutoManage(Activity activity, OnConnectionFailedListener listener)
        {
            mManagingActivity = activity;
            return this;
        }

        /**
         * The API and its options are ignored, unlike Play services, where a client serves only
         * the APIs added to it.
         */
        public <O> Builder addApi(Api<O> api, O options)
        {
            return this;
        }

        public GoogleApiClient build()
        {
            final GoogleApiClient client = new GoogleApiClient();
            if (mManagingActivity != null)
                mManagingActivity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
                {
                    @Override
                    public void onActivityStarted(Activity activity)
                    {
                        if (activity == mManagingActivity)
                            client.connect();
                    }

                    @Override
                    public void onActivityStopped(Activity activity)
                    {
                        if (activity == mManagingActivity)
                            client.mConnected = false;
                    }

                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

                    @Override
                    public void onActivityResumed(Activity activity) {}

                    @Override
                    public void onActivityPaused(Activity activity) {}

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

                    @Override
                    public void onActivityDestroyed(Activity activity) {}
                });
            return client;
        }
    }
}
