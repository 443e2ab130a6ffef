/*
 * Stand-in for Google Play services (play-services-auth): the sign-in screen belongs to the
 * host. Its answer comes back as an activity result whose intent carries the account's "id",
 * "idToken" and "displayName" extras; the account read from it is kept as the last signed-in
 * account for the app's process. A result with no account is a cancelled sign-in (status 12501).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn
{
    static final int SIGN_IN_CANCELLED = 12501;

    static GoogleSignInAccount sLastAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options)
    {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context)
    {
        return sLastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data)
    {
        if (data == null || data.getStringExtra("id") == null)
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED, "Sign in cancelled"));
        sLastAccount = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("idToken"), data.getStringExtra("displayName"));
        return new Task<>(sLastAccount, null);
    }
}
