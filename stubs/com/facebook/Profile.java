/*
 * Stand-in for the Facebook SDK (facebook-login): the logged-in user's public profile, kept for the app's
 * process as the current one.
 */
package com.facebook;

import android.net.Uri;

public class Profile
{
    private static Profile sCurrent;

    private final String mId;
    private final String mName;

    public Profile(String id, String name)
    {
        mId = id;
        mName = name;
    }

    public static Profile getCurrentProfile()
    {
        return sCurrent;
    }

    public static void setCurrentProfile(Profile profile)
    {
        sCurrent = profile;
    }

    public String getName()
    {
        return mName;
    }

    public Uri getProfilePictureUri(int width, int height)
    {
        return Uri.parse("https://graph.facebook.com/" + mId + "/picture?width=" + width + "&height=" + height);
    }
}
