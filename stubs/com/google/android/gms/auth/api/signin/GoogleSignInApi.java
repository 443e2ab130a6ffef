/*
 * Stand-in for Google Play services (play-services-auth): sign-out through a connected
 * GoogleApiClient. It forgets the kept account and answers with a successful Status.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi
{
    public PendingResult<Status> signOut(GoogleApiClient client)
    {
        GoogleSignIn.sLastAccount = null;
        return new PendingResult<>(new Status(Status.SUCCESS));
    }
}
