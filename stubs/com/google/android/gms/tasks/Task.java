/*
 * Stand-in for Google Play services (play-services-tasks): a task that is complete when
 * returned, with a result or the exception it failed with; listeners are called at once.
 */
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T>
{
    private final T mResult;
    private final Exception mException;

    public Task(T result, Exception exception)
    {
        mResult = result;
        mException = exception;
    }

    public boolean isSuccessful()
    {
        return mException == null;
    }

    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X
    {
        if (exceptionType.isInstance(mException))
            throw exceptionType.cast(mException);
        if (mException != null)
            throw new IllegalStateException(mException);
        return mResult;
    }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener)
    {
        listener.onComplete(this);
        return this;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener)
    {
        if (isSuccessful())
            listener.onSuccess(mResult);
        return this;
    }
}
