/*
 * Stand-in for Google Play services (play-services-base): the status of a call.
 */
package com.google.android.gms.common.api;

public class Status
{
    public static final int SUCCESS = 0;

    private final int mStatusCode;

    public Status(int statusCode)
    {
        mStatusCode = statusCode;
    }

    public boolean isSuccess()
    {
        return mStatusCode <= SUCCESS;
    }
}
