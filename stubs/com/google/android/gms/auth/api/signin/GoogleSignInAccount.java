/*
 * Stand-in for Google Play services (play-services-auth): a signed-in Google account.
 */
package com.google.android.gms.auth.api.signin;

/**
 * Holds only the id, ID token and display name, unlike the Play services class, which also gives
 * email and photo.
 */
public class GoogleSignInAccount
{
    private final String mId;
    private final String mIdToken;
    private final String mDisplayName;

    GoogleSignInAccount(String id, String idToken, String displayName)
    {
        mId = id;
        mIdToken = idToken;
        mDisplayName = displayName;
    }

    public String getId()
    {
        return mId;
    }

    public String getIdToken()
    {
        return mIdToken;
    }

    public String getDisplayName()
    {
        return mDisplayName;
    }
}
