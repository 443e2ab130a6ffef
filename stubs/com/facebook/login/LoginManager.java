/*
 * Stand-in for the Facebook SDK (facebook-login): the login screen belongs to the host. It is opened for
 * result under LOGIN_REQUEST_CODE, and its answer comes back through CallbackManager: an "error"
 * extra ends in onError, RESULT_CANCELED in onCancel, and otherwise the "user_id", "token" and
 * "name" extras become the current AccessToken and Profile before onSuccess.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager
{
    public static final int LOGIN_REQUEST_CODE = 64206;

    private static final LoginManager sInstance = new LoginManager();

    public static LoginManager getInstance()
    {
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback)
    {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback()
        {
            @Override
            public void onActivityResult(int resultCode, Intent data)
            {
                if (data != null && data.getStringExtra("error") != null)
                {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                }
                else if (resultCode == Activity.RESULT_CANCELED || data == null)
                {
                    callback.onCancel();
                }
                else
                {
                    AccessToken token = new AccessToken(data.getStringExtra("token"), data.getStringExtra("user_id"));
                    AccessToken.setCurrentAccessToken(token);
                    Profile.setCurrentProfile(new Profile(token.getUserId(), data.getStringExtra("name")));
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
    {
        Intent intent = new Intent("com.facebook.LOGIN").putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut()
    {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
