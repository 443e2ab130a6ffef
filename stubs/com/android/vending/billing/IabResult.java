/*
 * Stand-in for the in-app billing helper (com.android.vending.billing): the outcome of a billing call,
 * with its response code.
 */
package com.android.vending.billing;

public class IabResult
{
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message)
    {
        mResponse = response;
        mMessage = message + " (response: " + response + ")";
    }

    public int getResponse()
    {
        return mResponse;
    }

    public boolean isSuccess()
    {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure()
    {
        return !isSuccess();
    }

    @Override
    public String toString()
    {
        return "IabResult: " + mMessage;
    }
}
