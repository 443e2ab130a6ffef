/*
 * Stand-in for Google Play services (play-services-auth): sign-in options; only the server
 * client id that the ID token is asked for is kept.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions
{
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(null);

    final String mServerClientId;

    private GoogleSignInOptions(String serverClientId)
    {
        mServerClientId = serverClientId;
    }

    public static final class Builder
    {
        private String mServerClientId;

        public Builder(GoogleSignInOptions options)
        {
            mServerClientId = options.mServerClientId;
        }

        public Builder requestIdToken(String serverClientId)
        {
            mServerClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build()
        {
            return new GoogleSignInOptions(mServerClientId);
        }
    }
}
