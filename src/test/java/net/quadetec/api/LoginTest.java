/*
 * Runs Google and Facebook logins through OnExternal_Login and checks the OnLoginResult replies. A
 * login that is not silent opens a screen for result. answer delivers a result to that screen, and
 * the activity's onActivityResult forwards it to ExternalInterface, which sends the reply. Login
 * type "1" opens a screen with request code 9001 and type "3" one with 64206. The auto-login flag
 * lets a kept account or token answer without a screen, and the logout flag or the LOGOUT command
 * clears them.
 */
package net.quadetec.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class LoginTest extends LaunchedActivity
{
    @Before
    public void signedOut()
    {
        // JUnit runs the superclass's @Before first, so the activity already exists when both
        // providers are signed out here.
        GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
        LoginManager.getInstance().logOut();
    }

    private JsonObject login(String type, String auto, String logout)
    {
        return send("{'m_strFunction':'OnExternal_Login','m_strLoginType':'" + type + "','m_strAutoLogin':'" + auto + "','m_strLogout':'" + logout + "'}");
    }

    /** Answers the sign-in or login screen that the code opened with the given request code. */
    private JsonObject answer(int requestCode, int resultCode, Intent data)
    {
        // Taking the screen also removes it from the queue, so the next call sees only screens
        // opened later.
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, screen.requestCode);
        // The count is taken just before the result is delivered, so the returned reply is the one
        // that result caused.
        int before = replies().size();
        shadowOf(activity).receiveResult(screen.intent, resultCode, data);
        return replyAfter(before);
    }

    private JsonObject googleSignIn()
    {
        login("1", "N", "N");
        // The reply's ID, token and nickname are read from these extras, as the assertions below
        // show.
        return answer(9001, Activity.RESULT_OK, new Intent().putExtra("id", "g1").putExtra("idToken", "gtok").putExtra("displayName", "Bunny"));
    }

    private JsonObject facebookLogin(int resultCode, Intent data)
    {
        login("3", "N", "N");
        return answer(64206, resultCode, data);
    }

    private JsonObject facebookLogin()
    {
        return facebookLogin(Activity.RESULT_OK, new Intent().putExtra("user_id", "f1").putExtra("token", "ftok").putExtra("name", "Hare"));
    }

    private static void assertFail(String code, JsonObject reply)
    {
        assertEquals("OnLoginResult", reply.get("m_strFunction").getAsString());
        assertEquals("FAIL", reply.get("RESULT").getAsString());
        assertEquals(code, reply.get("m_strErrorCode").getAsString());
    }

    @Test
    public void googleSignInRepliesAccountOrCancel()
    {
        JsonObject reply = googleSignIn();
        assertEquals("SUCCESS", reply.get("RESULT").getAsString());
        assertEquals("1", reply.get("m_strLoginType").getAsString());
        assertEquals("g1", reply.get("m_strID").getAsString());
        assertEquals("gtok", reply.get("m_strTokenID").getAsString());
        assertEquals("Bunny", reply.get("m_strNickName").getAsString());

        login("1", "N", "N");
        // A cancelled sign-in with no data replies FAIL with code 12501.
        assertFail("12501", answer(9001, Activity.RESULT_CANCELED, null));
    }

    @Test
    public void googleAutoLoginIsSilentOnlyWithKeptAccount()
    {
        // With no kept account, auto login still opens the sign-in screen.
        login("1", "Y", "N");
        assertEquals("SUCCESS", answer(9001, Activity.RESULT_OK, new Intent().putExtra("id", "g1")).get("RESULT").getAsString());

        JsonObject reply = login("1", "Y", "N");
        // The second auto login finds the account kept from the first, replies at once and opens
        // no screen.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("g1", reply.get("m_strID").getAsString());
    }

    @Test
    public void facebookLoginRepliesSuccessCancelAndError()
    {
        JsonObject reply = facebookLogin();
        assertEquals("SUCCESS", reply.get("RESULT").getAsString());
        assertEquals("f1", reply.get("m_strID").getAsString());
        assertEquals("ftok", reply.get("m_strTokenID").getAsString());
        assertEquals("Hare", reply.get("m_strNickName").getAsString());
        // The profile text contains the user id.
        assertTrue(reply.get("m_strProfile").getAsString().contains("f1"));

        // A cancel without data gives the same 12501 as a cancelled Google sign-in; a cancel with
        // an error extra gives -1 and passes the error text on as m_strErrorDesc.
        assertFail("12501", facebookLogin(Activity.RESULT_CANCELED, null));
        reply = facebookLogin(Activity.RESULT_CANCELED, new Intent().putExtra("error", "No network"));
        assertFail("-1", reply);
        assertEquals("No network", reply.get("m_strErrorDesc").getAsString());
    }

    @Test
    public void facebookAutoLoginNeedsToken()
    {
        // Without a current token, auto login fails at once with NO_LOGIN_SESSION, so the reply
        // comes back from send itself.
        assertFail("NO_LOGIN_SESSION", login("3", "Y", "N"));

        // Setting a current token is enough for auto login to succeed without a screen and to
        // reply with that token's user id.
        AccessToken.setCurrentAccessToken(new AccessToken("ftok", "f1"));
        JsonObject reply = login("3", "Y", "N");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("SUCCESS", reply.get("RESULT").getAsString());
        assertEquals("f1", reply.get("m_strID").getAsString());
    }

    @Test
    public void logoutForgetsGoogleAccountAndFacebookToken()
    {
        googleSignIn();
        facebookLogin();
        // Logout Y together with a login type clears only that provider: the Google account here,
        // then the Facebook token.
        login("1", "N", "Y");
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        login("3", "N", "Y");
        assertNull(AccessToken.getCurrentAccessToken());

        googleSignIn();
        facebookLogin();
        // LOGOUT clears both providers in one command.
        send("{'m_strFunction':'OnExternal_SimpleCommand','m_strCommand':'LOGOUT','m_strValue1':'','m_strValue2':''}");
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        assertNull(AccessToken.getCurrentAccessToken());

        // The client reconnects when the activity comes back; the earlier logouts stay done.
        googleSignIn();
        // Takes the activity through stop and back to resumed; the account from the sign-in just
        // before must still be there afterwards.
        controller.pause().stop().restart().start().resume();
        assertNotNull(GoogleSignIn.getLastSignedInAccount(activity));
    }

    @Test
    public void achievementsAndFriendOpenTheirScreens()
    {
        facebookLogin();
        // With only Facebook signed in, both commands still reply SUCCESS but open no screen.
        assertEquals("SUCCESS", send("{'m_strFunction':'OnExternal_SimpleCommand','m_strCommand':'ACHIEVE_UNLOCK','m_strValue1':'first_jump','m_strValue2':''}").get("RESULT").getAsString());
        assertEquals("SUCCESS", send("{'m_strFunction':'OnExternal_SimpleCommand','m_strCommand':'ACHIEVE_VIEW','m_strValue1':'','m_strValue2':''}").get("RESULT").getAsString());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        googleSignIn();
        send("{'m_strFunction':'OnExternal_SimpleCommand','m_strCommand':'ACHIEVE_UNLOCK','m_strValue1':'first_jump','m_strValue2':''}");
        send("{'m_strFunction':'OnExternal_SimpleCommand','m_strCommand':'ACHIEVE_VIEW','m_strValue1':'','m_strValue2':''}");
        // googleSignIn's answer already took the sign-in screen, so the next screen is the one
        // ACHIEVE_VIEW opened, with request code 9003 and the unlocked id in its list.
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9003, screen.requestCode);
        assertTrue(screen.intent.getStringArrayListExtra("unlocked").contains("first_jump"));

        JsonObject reply = send("{'m_strFunction':'OnExternal_SimpleCommand','m_strCommand':'FRIEND','m_strValue1':'Hi','m_strValue2':'Join'}");
        assertEquals("SUCCESS", reply.get("RESULT").getAsString());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text is m_strValue1 and m_strValue2 joined by a blank line, wrapped in a
        // chooser.
        assertEquals("Hi\n\nJoin", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }
}
