/*
 * Stand-in for Google Play services (play-services-games): the entry point to the games
 * clients. The games server is not rebuilt: achievements are kept in the app's process.
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games
{
    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account)
    {
        return new AchievementsClient(account.getId());
    }
}
