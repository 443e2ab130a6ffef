/*
 * Stand-in for the Facebook SDK (facebook-login): the access token of the logged-in user, kept for the app's
 * process as the current one.
 */
package com.facebook;

public class AccessToken
{
    private static AccessToken sCurrent;

    private final String mToken;
    private final String mUserId;

    public AccessToken(String token, String userId)
    {
        mToken = token;
        mUserId = userId;
    }

    public static AccessToken getCurrentAccessToken()
    {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken accessToken)
    {
        sCurrent = accessToken;
    }

    public String getToken()
    {
        return mToken;
    }

    public String getUserId()
    {
        return mUserId;
    }
}
