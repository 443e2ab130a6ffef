/*
 * Stand-in for Google Play services (play-services-auth): the sign-in client. Its intent
 * opens the host's sign-in screen; silent sign-in reuses the kept account.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient
{
    static final int SIGN_IN_REQUIRED = 4;

    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(GoogleSignInOptions options)
    {
        mOptions = options;
    }

    public Intent getSignInIntent()
    {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").putExtra("serverClientId", mOptions.mServerClientId);
    }

    public Task<GoogleSignInAccount> silentSignIn()
    {
        if (GoogleSignIn.sLastAccount == null)
            return new Task<>(null, new ApiException(SIGN_IN_REQUIRED, "Sign in required"));
        return new Task<>(GoogleSignIn.sLastAccount, null);
    }

    public Task<Void> signOut()
    {
        GoogleSignIn.sLastAccount = null;
        return new Task<>(null, null);
    }
}
