/*
 * Stand-in for Google Play services (play-services-base): a result that is ready when returned;
 * a callback hears it at once.
 */
package com.google.android.gms.common.api;

public class PendingResult<R>
{
    private final R mResult;

    public PendingResult(R result)
    {
        mResult = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback)
    {
        callback.onResult(mResult);
    }
}
