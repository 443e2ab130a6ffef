/*
 * Bridges a Unity game and Android services: Unity sends JSON strings to the singleton's
 * ExternalProcess, which reads m_strFunction and hands the same string to one OnExternal_*
 * handler. Each handler parses the string into its own request class with Gson and calls Google
 * Sign-In, the Facebook SDK, Firebase messaging or analytics, Billing or AlarmManager. Replies are
 * result objects serialized back through UnityPlayer.UnitySendMessage to the "OnExternalInterface"
 * method of the Unity object "ExternalInterface". Init must run first, because every handler uses
 * the activity, clients and Billing it creates. Asynchronous outcomes return later through
 * listeners and through onActivityResult, which the host activity has to forward here.
 */
package net.quadetec.api;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import net.quadetec.rabbitbox.R;
import net.quadetec.rabbitbox.UnityPlayerActivity;

/**
 * The connection-failure listener interface is implemented so this object can be handed to
 * enableAutoManage in Init.
 */
public class ExternalInterface implements GoogleApiClient.OnConnectionFailedListener
{
    private static final String TAG = "Unity_ExternalInterface";
    /**
     * Request code for the interactive Google sign-in intent; onActivityResult matches it to route
     * that result to handleSignInResult.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * volatile is needed for the double-checked lock in Instance, so no thread can see a reference
     * to a partly constructed object.
     */
    private static volatile  ExternalInterface _instance;

    private Gson m_Gson = new Gson();
    private UnityPlayerActivity m_hActivity = null;
    private CallbackManager mFacebookCallback = null;
    /**
     * Login type from the most recent OnExternal_Login request; it is copied into every login
     * result, including ones sent later by asynchronous callbacks, so a newer request relabels
     * results of an older one still pending.
     */
    private String m_strLoginType;
    private boolean m_bUsePlayService = true;

    /**
     * Created in Init and used without null checks by OnExternal_Init, the item-list and IAP
     * handlers and onDestroy.
     */
    public Billing m_hBilling = null;
    private GoogleApiClient mGoogleApiClient;
    private GoogleSignInClient mGoogleSignInClient;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Read permissions requested by the interactive Facebook login.
     */
    private List<String> mPermissionNeeds = Arrays.asList("public_profile");

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static ExternalInterface Instance() {
        if (_instance == null)
        {
            synchronized (ExternalInterface.class)
            {
                if (_instance == null)
                    _instance = new ExternalInterface();
            }
        }

        return _instance;
    }

    // Unity 프레임워크가 실행이 되면서 View가 생성되었을때 초기화 함수
    public void Init(Activity activity)
    {
        // The activity must be a UnityPlayerActivity, or this cast throws ClassCastException;
        // OnExternal_Init later calls its Init.
        m_hActivity = (UnityPlayerActivity)activity;

        // SIGN-IN, SIGN-OUT 서비스를 이용하기위한 초기화
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestIdToken(m_hActivity.getString(R.string.server_client_id)).build();
        // enableAutoManage ties this client's connection to the activity lifecycle; Google_SignOut
        // relies on this client for the legacy sign-out call.
        mGoogleApiClient = new GoogleApiClient.Builder(m_hActivity).enableAutoManage(m_hActivity, this).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
        // Built from the same options as the auto-managed client and used for the interactive
        // sign-in intent and for signOut.
        mGoogleSignInClient = GoogleSignIn.getClient(m_hActivity, gso);

        // GooglePlay IAP Library 초기화
        m_hBilling = new Billing();
        // Listeners are registered here, before OnExternal_Init calls Billing.Init, so no billing
        // event arrives without a receiver.
        SetIAPListener(m_hBilling);

        // 파이어베이스 사용이벤트 등록
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(m_hActivity);

        // 페이스북 로그인 처리 리스너 콜백
        mFacebookCallback = CallbackManager.Factory.create();
    }

    // Unity 프레임워크로 부터 메시지 수신
    public void ExternalProcess(String sz)
    {
        // Only m_strFunction is read at this point; each handler re-parses the full string into
        // its own subclass. A function name matching no case is ignored, and Unity gets no reply.
        InterfaceProtocol Req = m_Gson.fromJson(sz, InterfaceProtocol.class);

        // 수신 받은 메시지에 따라서 적합한 함수 호출
        switch (Req.m_strFunction)
        {
            case "OnExternal_Init":
                OnExternal_Init(sz);
                break;
            case "OnExternal_Login":
                OnExternal_Login(sz);
                break;
            case "OnExternal_StartIAP":
                OnExternal_StartIAP(sz);
                break;
            case "OnExternal_UpdateItemList":
                OnExternal_UpdateItemList(sz);
                break;
            case "OnExternal_SendTracking":
                OnExternal_SendTracking(sz);
                break;
            case "OnExternal_SimpleCommand":
                OnExternal_SimpleCommand(sz);
                break;
            case "OnExternal_LocalPush":
                OnExternal_LocalPush(sz);
                break;
        }
        Log.e(TAG, "External Command : " + Req.m_strFunction);
    }

    /**
     * Initializes Billing and the store mode, reads the Firebase push token, syncs topic
     * subscriptions with the push and language settings, saves those settings and replies with an
     * InitResult.
     */
    public void OnExternal_Init(String sz)
    {
        InitInterface Req = m_Gson.fromJson(sz, InitInterface.class);
        InitResult ret = new InitResult();

        ret.m_strErrorCode = "";
        ret.m_strErrorDesc = "";
        ret.RESULT = "SUCCESS";

        String strPublicKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
        String strStore = "GOOGLE";
        String strFlavor = "release";

        Log.d(TAG, strFlavor + "/" + strStore);
        // Called before the store check, so Billing is initialized in both store branches.
        m_hBilling.Init(m_hActivity, strPublicKey, "BILLING");

        if (strStore.contentEquals("ONE"))
        {
            ret.m_strStore = "ONE";
            ret.m_strMode = strFlavor;
            Log.d(TAG, "ONESTORE MODE!");
        }

        else
        {
            // Hands Unity's command and public key to the activity's own Init.
            m_hActivity.Init(Req.m_strCommand, Req.m_strPublicKey);
            ret.m_strStore = "GOOGLE";
            Log.d(TAG, "RELEASE GOOGLE MODE!");
        }

        // getToken can return null before a token exists; Gson by default drops null fields, so
        // Unity then receives no m_PushToken.
        ret.m_PushToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "fIREBASE TOKEN : " + ret.m_PushToken);

        // Subscribe for Push
        String CodeString = "news_" + Req.m_strLanguage;
        // The same preferences file and "PUSH" key are written by the PUSH simple command.
        SharedPreferences prefs = m_hActivity.getSharedPreferences("RABBIT_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        // Only the exact value "OFF" unsubscribes; any other value, including empty, subscribes to
        // the general and language topics.
        if(Req.m_strPush.equals("OFF"))
        {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("news");
            FirebaseMessaging.getInstance().unsubscribeFromTopic(CodeString);
        }
        else
        {
            FirebaseMessaging.getInstance().subscribeToTopic("news");
            FirebaseMessaging.getInstance().subscribeToTopic(CodeString);

            Log.d(TAG, "Subscribe " + CodeString);
            // LAST_TOPIC holds the language topic saved by the previous init. If it was
            // "news_Korean" and the current one is "news_English", Korean is dropped and English
            // is stored; empty means nothing was saved yet.
            String Last = prefs.getString("LAST_TOPIC", "");
            // Local 보관되어있는 뉴스 토픽이 서로 틀린경우 UnSubsribe
            if (!Last.contentEquals(""))
            {
                if (!Last.contentEquals(CodeString))
                {
                    Log.d(TAG, "Unsubscribe " + Last);
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(Last);
                }
            }

            // Written only when subscribing, so with push OFF the old topic stays stored and is
            // still dropped by a later init with push on.
            edit.putString("LAST_TOPIC", CodeString);
        }

        // The "test" topic is only ever added here; starting with dev mode off does not remove an
        // earlier subscription.
        if(Req.m_strDevMode.equals("TURN_ON"))
        {
            FirebaseMessaging.getInstance().subscribeToTopic("test");
        }

        // PUSH 수신 여부
        FirebaseMessaging.getInstance().subscribeToTopic("important");
        edit.putString("PUSH", Req.m_strPush);
        // One apply commits LAST_TOPIC and PUSH together, written to disk asynchronously.
        edit.apply();

        // 서버 비교 클라이언트 버전정보 전송;
        ret.m_ClientVersion = String.valueOf(74);

        OnInitResult(ret);
        Log.d(TAG, "Send Init!");
    }

    /**
     * Returns false only for an auto login with no cached token, which makes OnExternal_Login send
     * NO_LOGIN_SESSION. An auto login with a token succeeds at once; otherwise the interactive
     * login starts, true is returned, and the outcome arrives later through the callback.
     */
    private Boolean Facebook_SignIn(Boolean bAuto)
    {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Log.d(TAG, "FACEBOOK1");

        if(accessToken != null && bAuto == true)
        {
            SendFacebookLoginResult(accessToken);
            Log.d(TAG, "AUTO LOGIN SUCCESS!");
            return true;
        }

        if(bAuto == true)
        {
            Log.d(TAG, "AUTO LOGIN FAIL!");
            return false;
        }

        Log.d(TAG, "FACEBOOK2");
        Log.d(TAG, "FACEBOOK3");

        // Facebook Callback registration
        LoginManager.getInstance().registerCallback(mFacebookCallback,
            new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    Log.d(TAG, "FACEBOOK4");
                    SendFacebookLoginResult(loginResult.getAccessToken());
                }

                @Override
                public void onCancel() {
                    LoginResultInterface Ret = new LoginResultInterface();
                    Ret.m_strErrorCode = "12501";
                    Ret.m_strErrorDesc = "Cancel";
                    Ret.RESULT = "FAIL";
                    Ret.m_strLoginType = m_strLoginType;
                    OnLoginResult(Ret);
                    Log.d(TAG, "FACEBOOK5");
                }

                @Override
                public void onError(FacebookException exception)
                {
                    LoginResultInterface Ret = new LoginResultInterface();
                    Ret.m_strErrorCode = "-1";
                    Ret.m_strErrorDesc = exception.getMessage();
                    Ret.RESULT = "FAIL";
                    Ret.m_strLoginType = m_strLoginType;
                    OnLoginResult(Ret);
                    Log.d(TAG, "FACEBOOK6");
                }
            });

        // Start Facebook Login
        LoginManager.getInstance().logInWithReadPermissions(m_hActivity, mPermissionNeeds);

        Log.d(TAG, "FACEBOOKX");
        return true;
    }

    /**
     * Builds a SUCCESS login result from the token's user ID and token string. The profile can
     * still be null right after login, and then nickname and picture stay empty.
     */
    private void SendFacebookLoginResult(AccessToken accessToken) {

        LoginResultInterface Ret = new LoginResultInterface();
        Ret.m_strErrorCode = "";
        Ret.m_strErrorDesc = "";
        Ret.RESULT = "SUCCESS";
        Ret.m_strLoginType = m_strLoginType;
        Ret.m_strID = accessToken.getUserId();
        Ret.m_strTokenID = accessToken.getToken();
        Profile profile = Profile.getCurrentProfile();

        // 사용자 이름 및 이미지 주소
        if (profile != null)
        {
            Ret.m_strNickName = profile.getName();
            // Requests a 200x200 profile picture URI.
            Ret.m_strProfile = profile.getProfilePictureUri(200, 200).toString();
        }

        Log.d(TAG, Ret.m_strProfile);

        Log.d(TAG, "OnSuccess Login from facebook!");
        OnLoginResult(Ret);
    }

    /**
     * Always returns true: an auto login with a cached account tries a silent sign-in; anything
     * else opens the interactive sign-in screen. Google failures are therefore reported through
     * handleSignInResult, never through OnExternal_Login's NO_LOGIN_SESSION branch.
     */
    private Boolean Google_SignIn(Boolean auto)
    {
        // 기존에 이미 구글계정으로 로그인을 했고 자동 로그인일때
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(m_hActivity);
        if(account != null && auto == true)
        {
            Log.d(TAG, "Google_SignInSilently");
            Google_SignInSilently();
            return true;
        }

        // 이외의 경우는 새롭게 구글 로그인을 수행한다.
        Log.d(TAG, "mGoogleSignInClient");
        Intent intent = mGoogleSignInClient.getSignInIntent();
        m_hActivity.startActivityForResult(intent, RC_SIGN_IN);
        return true;
    }

    /**
     * Tries to sign in without UI, using a new client built from the same options as Init. On
     * failure it falls back to the interactive sign-in screen instead of reporting an error, so
     * the caller still gets exactly one login result.
     */
    private void Google_SignInSilently()
    {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestIdToken(m_hActivity.getString(R.string.server_client_id)).build();

        GoogleSignInClient signInClient = GoogleSignIn.getClient(m_hActivity, gso);

        // The listener is bound to the activity, so it is dropped if the activity stops before the
        // task completes.
        signInClient.silentSignIn().addOnCompleteListener(m_hActivity,new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful())
                        {
                            Log.d(TAG, "Google_SignInSilently Success!");
                            handleSignInResult(task, true);
                        }
                        else
                        {
                            Log.d(TAG, "Google_SignInSilently Fail!");
                            Intent intent = mGoogleSignInClient.getSignInIntent();
                            m_hActivity.startActivityForResult(intent, RC_SIGN_IN);
                        }
                    }
                });
    }

    public void OnInitResult(InitResult ret)
    {
        UnityPlayer.UnitySendMessage("ExternalInterface", "OnExternalInterface", m_Gson.toJson(ret));
    }

    /**
     * Handles login and logout for type 1 (Google), 2 (guest) and 3 (Facebook). Logouts return
     * without replying to Unity. Logins with other type numbers do nothing except the auto-login
     * failure reply below.
     */
    public void OnExternal_Login(String sz)
    {
        Boolean bAuto = false;
        LoginInterface Req = m_Gson.fromJson(sz, LoginInterface.class);
        int nSocialType;
        Boolean bRet = false;

        m_strLoginType = Req.m_strLoginType;

        // Only "Y" enables auto login.
        if(Req.m_strAutoLogin.equals("Y"))
        {
            bAuto = true;
        }

        // m_strLoginType must be a decimal integer, or parseInt throws NumberFormatException
        // before any reply is sent.
        nSocialType = Integer.parseInt(Req.m_strLoginType);
        Log.d(TAG, "LOGIN TYPE :" + nSocialType);

        // 로그아웃 명령인경우
        if(Req.m_strLogout != null && Req.m_strLogout.equals("Y"))
        {
            Log.d(TAG, "START LOGOUT!");
            switch(nSocialType)
            {
                // 구글계정 로그아웃
                case 1:
                    Google_SignOut();
                    return;
                // 게스트 로그아웃
                case 2:
                    return;
                // 페이스북 로그아웃
                case 3:
                    Facebook_SignOut();
                    return;
            }
        }
        // 로그인 명령인 경우
        else
        {
            Log.d(TAG, "START LOGIN!");
            switch(nSocialType)
            {
                case 1:
                    bRet = Google_SignIn(bAuto);
                    break;
                case 3:
                    bRet = Facebook_SignIn(bAuto);
                    break;
            }
        }

        // 자동로그인시 처리 사항
        Log.d(TAG, "Check AutoLogin..");
        // bRet stays false for Facebook auto login without a token, and for any type other than 1
        // or 3. For example, auto "Y" with type 2 gets a NO_LOGIN_SESSION failure, while a
        // non-auto type 2 gets no reply.
        if(bAuto && !bRet)
        {
            LoginResultInterface Ret = new LoginResultInterface();
            Ret.m_strErrorCode = "NO_LOGIN_SESSION";
            Ret.m_strErrorDesc = "NO_LOGIN_SESSION";
            Ret.RESULT = "FAIL";
            Ret.m_strLoginType = m_strLoginType;
            OnLoginResult(Ret);
        }
    }

    public void OnLoginResult(LoginResultInterface ret)
    {
        UnityPlayer.UnitySendMessage("ExternalInterface", "OnExternalInterface", m_Gson.toJson(ret));
    }

    /**
     * Replaces Billing's product list with the one Unity sends, prints each entry, and always
     * replies SUCCESS.
     */
    public void OnExternal_UpdateItemList(String sz)
    {
        String strFlavor = "GOOGLE";

        if(!strFlavor.contentEquals("GOOGLE"))
        {
            return;
        }

        UpdateItemListInterface Req = m_Gson.fromJson(sz, UpdateItemListInterface.class);
        // The parsed list object replaces Billing's list; it is not merged with the earlier
        // contents.
        m_hBilling.m_ItemList = Req.m_ItemList;
        Log.d(TAG, "OnExternal_UpdateItemList");
        for (int i = 0; i < m_hBilling.m_ItemList.size(); i++) {
            System.out.println(m_hBilling.m_ItemList.get(i));
        }

        UpdateItemListResult Ret = new UpdateItemListResult();
        Ret.m_strErrorCode = "";
        Ret.m_strErrorDesc = "";
        Ret.RESULT = "SUCCESS";

        OnUpdateItemListResult(Ret);
    }

    public void OnUpdateItemListResult(UpdateItemListResult ret)
    {
        UnityPlayer.UnitySendMessage("ExternalInterface", "OnExternalInterface", m_Gson.toJson(ret));
    }

    /**
     * Logs one Firebase Analytics event whose parameters come from three parallel lists read by
     * the same index. m_Data and m_IsNumber must be at least as long as m_Type, or get throws. For
     * example, types ["stage","name"], data ["3","forest"] and flags ["Y","N"] give a long stage=3
     * and a string name=forest.
     */
    public void OnExternal_SendTracking(String sz)
    {
        SendTrackingInterface Req = m_Gson.fromJson(sz, SendTrackingInterface.class);
        Bundle params = new Bundle();
        String strType, strData;
        String strNumber;

        for(int i = 0; i < Req.m_Type.size(); i++)
        {
            strType = Req.m_Type.get(i);
            strData = Req.m_Data.get(i);
            strNumber = Req.m_IsNumber.get(i);
            if (strNumber.equals("Y"))
            {
                // A "Y" value is parsed as an int and widened to long, so non-numeric text or
                // values outside int range throw NumberFormatException.
                params.putLong(strType, Integer.parseInt(strData));
            }
            else
            {
                params.putString(strType, strData);
            }

            Log.d(TAG, "Add Event:" + strType + "=" + strData);
        }

        Log.d(TAG, Req.m_strEvent);
        mFirebaseAnalytics.logEvent(Req.m_strEvent, params);
        SendTrackingResult Ret = new SendTrackingResult();
        Ret.m_strErrorCode = "";
        Ret.m_strErrorDesc = "";
        Ret.RESULT = "SUCCESS";
        OnSendTrackingResult(Ret);
    }

    public void OnSendTrackingResult(SendTrackingResult ret)
    {
        UnityPlayer.UnitySendMessage("ExternalInterface", "OnExternalInterface", m_Gson.toJson(ret));
    }

    // 다양한 서비스
    public void OnExternal_SimpleCommand(String sz)
    {
        SimpleCommandInterface Req = m_Gson.fromJson(sz, SimpleCommandInterface.class);
        Log.d(TAG, Req.m_strCommand);
        switch(Req.m_strCommand)
        {
            // 소셜계정 LOGOUT
            case "LOGOUT":
                Logout();
                break;
            // 푸시설정
            case "PUSH":
                Log.d(TAG, "PUSH SETTING1");
                // Updates the same PUSH preference that OnExternal_Init writes; LAST_TOPIC is not
                // touched here.
                SharedPreferences prefs = m_hActivity.getSharedPreferences("RABBIT_SETTINGS", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("PUSH", Req.m_strValue1);
                edit.apply();
                Log.d(TAG, Req.m_strValue1);
                // The current language is not known here, so every listed language topic is
                // removed along with "news"; "important" and "test" stay subscribed.
                if(Req.m_strValue1.equals("OFF"))
                {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("news_Korean");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("news_English");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("news_French");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("news_Deutsch");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("news_Italian");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("news_Spanish");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("news_Portuguese");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("news_Korean");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("news_Japanese");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("news_ChineseSimplified");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("news_ChineseTraditional");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("news_Russian");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("news_Indonesia");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("news_Thai");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("news_Turkish");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("news");
                }
                else
                {
                    FirebaseMessaging.getInstance().subscribeToTopic("news");
                    // m_strValue2 is a language name; for example, "Japanese" gives
                    // "news_Japanese". A previously subscribed language topic is not removed.
                    FirebaseMessaging.getInstance().subscribeToTopic("news_" + Req.m_strValue2);
                }
                break;
            case "ACHIEVE_UNLOCK":
            {
                // This relies on a signed-in Google account. getLastSignedInAccount returns null
                // otherwise, and then nothing is unlocked.
                GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_hActivity);
                if (acc == null)
                    break;
                // m_strValue1 is the achievement ID to unlock.
                AchievementsClient aClient = Games.getAchievementsClient(m_hActivity, acc);
                aClient.unlock(Req.m_strValue1);
            }
            break;
            case "ACHIEVE_VIEW":
                ShowAchievements();
                break;
            case "FRIEND":
                // m_strValue1 is used as the title and m_strValue2 as the body of the shared text.
                InviteFriend(Req.m_strValue1, Req.m_strValue2);
                break;
        }

        SimpleCommandResult Ret = new SimpleCommandResult();
        Ret.m_strErrorCode = "";
        Ret.m_strErrorDesc = "";
        Ret.RESULT = "SUCCESS";
        OnSimpleCommandResult(Ret);
    }

    /**
     * Opens the system share chooser with plain text built as the title, a blank line, then the
     * body.
     */
    private void InviteFriend(String title, String text)
    {
        Intent sendIntent = new Intent();

        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, title + "\n\n" + text);
        sendIntent.setType("text/plain");
        Intent shareIntent = Intent.createChooser(sendIntent, "Rabbit in the Moon");

        m_hActivity.startActivity(shareIntent);
   }

    /**
     * Signs out of both Google and Facebook, whichever one was used to log in.
     */
    private void Logout()
    {
        Google_SignOut();
        Facebook_SignOut();
    }

    public void OnSimpleCommandResult(SimpleCommandResult ret)
    {
        UnityPlayer.UnitySendMessage("ExternalInterface", "OnExternalInterface", m_Gson.toJson(ret));
    }

    /**
     * Schedules, repeats or cancels a local notification. Set and delay must be integer strings,
     * otherwise parseInt throws here, outside SetDelayTime's catch, and no reply is sent.
     */
    public void OnExternal_LocalPush(String sz)
    {
        LocalPushInterface Req = m_Gson.fromJson(sz, LocalPushInterface.class);

        LocalPushParam Param = CreateLocalPushParam();
        Param.m_nSet = Integer.parseInt(Req.m_strSet);
        Param.m_strID = Req.m_strID;
        Param.m_nDelay = Integer.parseInt(Req.m_strDelay);
        Param.m_strTitle = Req.m_strTitle;
        Param.m_strDesc = Req.m_strDesc;
        Param.m_strType = Req.m_strType;
        // SetDelayTime catches its own exceptions, so once parsing succeeds the reply is always
        // SUCCESS, even if scheduling failed.
        SetDelayTime(Param);
        Log.d(TAG, "PUSH SETTING3");

        LocalPushResult Ret = new LocalPushResult();
        Ret.m_strErrorCode = "";
        Ret.m_strErrorDesc = "";
        Ret.RESULT = "SUCCESS";

        OnLocalPushResult(Ret);
    }

    public void OnLocalPushResult(LocalPushResult ret)
    {
        UnityPlayer.UnitySendMessage("ExternalInterface", "OnExternalInterface", m_Gson.toJson(ret));
    }

    /**
     * The host activity must forward its results here. Every result, including the Google sign-in
     * one, is also passed to the Facebook callback manager and to Billing, which pick out their
     * own request codes.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 구글계정 로그인시 결과 처리
        switch (requestCode)
        {
            case RC_SIGN_IN:
            {
                Log.d(TAG, "StartResult");
                Log.d(TAG, "onActivityResult_RC_SIGN_IN");
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task, false);
                break;
            }
        }

        // 페이스북 로그인시 결과 처리
        if(mFacebookCallback == null)
            mFacebookCallback = CallbackManager.Factory.create();

        if(mFacebookCallback != null)
            mFacebookCallback.onActivityResult(requestCode, resultCode, data);

        if (m_hBilling != null)
        {
            m_hBilling.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Requires Init to have created m_hBilling.
     */
    public void onDestroy()
    {
        m_hBilling.Destroy();
    }

    /**
     * Signs out through both the GoogleSignInClient and the legacy Auth API. If the client is
     * already connected, registering the callbacks calls onConnected right away; otherwise it runs
     * once connect completes.
     */
    private void Google_SignOut()
    {
        mGoogleApiClient.connect();
        mGoogleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks()
        {
            @Override
            public void onConnected(@Nullable Bundle bundle)
            {
                // Runs once: the auto-managed client reconnects on each activity start.
                mGoogleApiClient.unregisterConnectionCallbacks(this);
                // The result of this sign-out is not awaited.
                mGoogleSignInClient.signOut();
                Log.d(TAG, "Client Sign Out");
                // The legacy Auth sign-out needs a connected client, so it is skipped if the
                // connection has already dropped.
                if (mGoogleApiClient.isConnected())
                {
                    Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status)
                        {
                            if (status.isSuccess())
                            {
                                Log.d(TAG, "Connect Result Success");
                            }
                            else
                            {
                                Log.d(TAG, "Connect Result Fail");
                            }
                        }
                    });
                }
            }

            @Override
            public void onConnectionSuspended(int i)
            {
                Log.d(TAG, "Google API Client Connection Suspended");
            }
        });
    }

    /**
     * Clears the cached token, so the next Facebook auto login finds none and fails with
     * NO_LOGIN_SESSION.
     */
    private void Facebook_SignOut()
    {
        LoginManager.getInstance().logOut();
    }

    /**
     * getResult throws ApiException when the task failed. On success Unity receives the account
     * ID, the ID token requested with the server client ID in the sign-in options, and the display
     * name; m_strProfile stays empty for Google.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask, boolean silent)
    {
        try
        {
            Log.d(TAG, "TEST1");
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            Log.d(TAG, "TEST2");
            LoginResultInterface Ret = new LoginResultInterface();
            Ret.m_strErrorCode = "";
            Ret.m_strErrorDesc = "";
            Ret.RESULT = "SUCCESS";
            Ret.m_strLoginType = m_strLoginType;
            Ret.m_strID = account.getId();
            Ret.m_strTokenID = account.getIdToken();
            Ret.m_strNickName = account.getDisplayName();
            Log.d(TAG, "OnSuccess Login from google!");
            OnLoginResult(Ret);
        }
        // The ApiException status code indicates the detailed failure reason.
        // Please refer to the GoogleSignInStatusCodes class reference for more information.
        catch (ApiException e)
        {
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            LoginResultInterface Ret = new LoginResultInterface();

            // Interactive failures pass on the status code and message; the silent flag maps a
            // failure to NO_LOGIN_SESSION, matching the Facebook auto-login reply.
            if(!silent)
            {
                Ret.m_strErrorCode = String.valueOf(e.getStatusCode());
                Ret.m_strErrorDesc = e.getMessage();
                Ret.RESULT = "FAIL";
                Ret.m_strLoginType = m_strLoginType;
                Log.d(TAG, "OnSuccess Login from google!");
                OnLoginResult(Ret);
            }
            else
            {
                Ret.m_strErrorCode = "NO_LOGIN_SESSION";
                Ret.m_strErrorDesc = "NO_LOGIN_SESSION";
                Ret.RESULT = "FAIL";
                Ret.m_strLoginType = m_strLoginType;
                OnLoginResult(Ret);
            }
        }
    }

    /**
     * Registers both billing listeners on the given Billing instance; Init calls this right after
     * creating it.
     */
    public void SetIAPListener(Billing billing)
    {
        Log.d(TAG, "SetIAPListener");
        billing.OnBillingEvent(m_BillingEventListener, m_BillingSKUListener);
    }

    /**
     * Success and failure both reply with a StartIAPResult, which has no RESULT field, so Unity
     * can tell them apart only by whether m_strErrorCode is empty.
     */
    public Billing.BillingEventListener m_BillingEventListener = new Billing.BillingEventListener()
    {
        @Override
        public void onBillingComplete(String strSKU, String strBillingInfo)
        {
            Log.d(TAG, "onBillingComplete");

            StartIAPResult Ret = new StartIAPResult();
            Ret.m_strErrorCode = "";
            Ret.m_strErrorDesc = "";
            Ret.m_strSKU = strSKU;
            Ret.m_strBillingInfo = strBillingInfo;
            OnStartIAPResult(Ret);
        }

        @Override
        public void onBillingFail(String strErrorCode, String strErrorDesc)
        {
            Log.d(TAG, "onBillingFail");

            StartIAPResult Ret = new StartIAPResult();
            Ret.m_strErrorCode = strErrorCode;
            Ret.m_strErrorDesc = strErrorDesc;
            OnStartIAPResult(Ret);

        }
    };

    /**
     * Sends one SkuDetailsResult for each product reported, carrying its title and price strings.
     */
    public Billing.BillingSKUListener m_BillingSKUListener = new Billing.BillingSKUListener() {
        @Override
        public void onBillingSKUComplete(String strSKU, String Title, String Price)
        {
            Log.d(TAG, Title + "/" + Price);
            SkuDetailsResult Ret = new SkuDetailsResult();
            Ret.m_strSKU = strSKU;
            Ret.m_strTitle = Title;
            Ret.m_strPrice = Price;
            OnSkuDetailsResult(Ret);
        }

        @Override
        public void onBillingSKUFail(String strErrCode, String strErrDesc) {

        }
    };

    /**
     * Starts a purchase for the SKU with the payload and does not reply here; the outcome comes
     * through m_BillingEventListener.
     */
    public void OnExternal_StartIAP(String sz)
    {
        StartIAPInterface Req = m_Gson.fromJson(sz, StartIAPInterface.class);
        m_hBilling.Start(Req.m_strSKU, Req.m_strPayload);
    }

    public void OnStartIAPResult(StartIAPResult ret)
    {
        UnityPlayer.UnitySendMessage("ExternalInterface", "OnExternalInterface", m_Gson.toJson(ret));
    }

    public void OnSkuDetailsResult(SkuDetailsResult ret)
    {
        UnityPlayer.UnitySendMessage("ExternalInterface", "OnExternalInterface", m_Gson.toJson(ret));
    }

    /**
     * Defaults describe a one-shot alarm with zero delay.
     */
    public class LocalPushParam
    {
        public int m_nSet = 1;
        public int m_nDelay = 0;
        public String m_strID = "";
        public String m_strTitle = "";
        public String m_strDesc = "";
        public String m_strType = "";
    }

    /**
     * Mode 1 sets a one-shot alarm, 2 a daily repeating alarm, and any other value cancels. The
     * broadcast to LocalPushReceive carries ID, TITLE, DESC and TYPE extras. The ID is parsed as
     * the request code, so with FLAG_UPDATE_CURRENT the same ID reuses one pending intent, and
     * rescheduling replaces it. For example, ID "5", delay 3600, mode 1 fires once an hour from
     * now. A non-numeric ID throws, is caught below, and nothing is scheduled.
     */
    public void SetDelayTime(LocalPushParam Param)
    {
        try
        {
            AlarmManager alarmManager = (AlarmManager) m_hActivity.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(m_hActivity, LocalPushReceive.class); //인텐트 생성.

            intent.putExtra("ID", Param.m_strID);
            intent.putExtra("TITLE", Param.m_strTitle);
            intent.putExtra("DESC", Param.m_strDesc);
            intent.putExtra("TYPE", Param.m_strType);

            PendingIntent sender = PendingIntent.getBroadcast(m_hActivity, Integer.parseInt(Param.m_strID), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // 알람이 발생할 시간 및 날짜 설정.

            Calendar calendar = Calendar.getInstance();
            //알람시간 calendar에 set해주기

            calendar.setTimeInMillis(System.currentTimeMillis());
            // The delay is in seconds, added to the current time.
            calendar.add(Calendar.SECOND, Param.m_nDelay);

            Log.d(TAG, Param.m_strID + "/" + Integer.toString(Param.m_nDelay));

            if(Param.m_nSet == 1)
            {
                if (alarmManager != null)
                {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
                }
            }
            else if(Param.m_nSet == 2)
            {
                if (alarmManager != null)
                {
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);
                }
            }
            else
            {
                // Cancelling needs the same ID used when scheduling, because intent extras are not
                // part of pending-intent matching; both the pending intent and the alarm are
                // cancelled.
                sender.cancel();
                if (alarmManager != null)
                    alarmManager.cancel(sender);
            }

        } catch (Exception e) {

            e.printStackTrace();
            Log.d(TAG, "ERROR~");
        }
    }
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
    {

    }

    /**
     * Needed because LocalPushParam is an inner class and requires an enclosing instance.
     */
    public LocalPushParam CreateLocalPushParam()
    {
        return new LocalPushParam();
    }

    /**
     * onActivityResult has no case for this code, so the achievements screen's result only passes
     * through the Facebook and Billing forwards.
     */
    private static final int RC_ACHIEVEMENT_UI = 9003;

    /**
     * Does nothing without a signed-in Google account; the achievements screen opens only if
     * fetching its intent succeeds.
     */
    private void ShowAchievements()
    {
        GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_hActivity);
        if (acc == null)
            return;

        Games.getAchievementsClient(m_hActivity, acc)
                .getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        m_hActivity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                    }
                });
    }

    /**
     * Base of every message. In requests m_strFunction selects the handler; each result class sets
     * it in its constructor so Unity can tell reply types apart.
     */
    class InterfaceProtocol
    {
        public String m_strFunction = "";
        public String m_strErrorCode = "";
        public String m_strErrorDesc = "";
    }

    //유니티로부터 받는 메시지 인터페이스
    //Init
    class InitInterface extends InterfaceProtocol
    {
        public String m_strCommand = "";
        public String m_strPush = "";
        public String m_strPublicKey = "";
        public String m_strDevMode = "";
        public String m_strLanguage = "";
    }

    //결과에 따른 반환 메시지 인터페이스
    class InitResult extends InterfaceProtocol
    {
        public InitResult()
        {
            m_strFunction = "OnInitResult";
        }

        /**
         * "SUCCESS" or "FAIL".
         */
        public String RESULT = "";
        public String m_strStore = "";
        public String m_PushToken = "";
        public String m_ClientVersion = "";
        public String m_strMode = "";
    }

    //Login
    class LoginInterface extends InterfaceProtocol
    {
        /**
         * Type number as a string, parsed by OnExternal_Login.
         */
        public String m_strLoginType = "";
        public String m_strAutoLogin = "";
        public String m_strLogout = "";
    }

    class LoginResultInterface extends InterfaceProtocol
    {
        public LoginResultInterface()
        {
            m_strFunction = "OnLoginResult";
        }

        /**
         * "SUCCESS" or "FAIL"; on failure m_strErrorCode holds a status code, a fixed code, or
         * NO_LOGIN_SESSION.
         */
        public String RESULT = "";
        public String m_strLoginType = "";
        public String m_strID = "";
        public String m_strTokenID = "";
        public String m_strNickName = "";
        public String m_strProfile = "";
    }

    //UpdateItemList
    class UpdateItemListInterface extends InterfaceProtocol
    {
        public List<String> m_ItemList = new ArrayList<>();
    }

    class UpdateItemListResult extends InterfaceProtocol
    {
        public UpdateItemListResult()
        {
            m_strFunction = "OnUpdateItemListResult";
        }

        public String RESULT = "";
    }

    //SendTracking
    class SendTrackingInterface extends InterfaceProtocol
    {
        /**
         * Firebase event name passed to logEvent.
         */
        public String m_strEvent = "";
        /**
         * Parameter names; m_Data and m_IsNumber are read with the same indexes.
         */
        public List<String> m_Type = new ArrayList<>();
        public List<String> m_Data = new ArrayList<>();
        public List<String> m_IsNumber = new ArrayList<>();
    }

    class SendTrackingResult extends InterfaceProtocol
    {
        public SendTrackingResult()
        {
            m_strFunction = "OnSendTrackingResult";
        }

        public String RESULT = "";
    }

    // Command
    class SimpleCommandInterface extends InterfaceProtocol
    {
        public String m_strCommand = "";
        public String m_strValue1 = "";
        public String m_strValue2 = "";
    }

    class SimpleCommandResult extends InterfaceProtocol
    {
        public SimpleCommandResult()
        {
            m_strFunction = "OnSimpleCommandResult";
        }

        public String RESULT = "";
    }

    //LocalPush
    class LocalPushInterface extends InterfaceProtocol
    {
        /**
         * Set and delay are integer strings parsed in OnExternal_LocalPush; m_strID must also be
         * numeric, since SetDelayTime parses it as the alarm's request code.
         */
        public String m_strSet = "";
        public String m_strDelay = "";
        public String m_strID = "";
        public String m_strTitle = "";
        public String m_strDesc = "";
        public String m_strType = "";
    }

    class LocalPushResult extends InterfaceProtocol
    {
        public LocalPushResult()
        {
            m_strFunction = "OnLocalPushResult";
        }

        public String RESULT = "";
    }

    class StartIAPInterface extends InterfaceProtocol
    {
        /**
         * Product ID and payload handed to Billing.Start.
         */
        public String m_strSKU = "";
        public String m_strPayload = "";
    }

    class StartIAPResult extends InterfaceProtocol
    {
        public StartIAPResult()
        {
            m_strFunction = "OnStartIAPResult";
        }

        public String m_strSKU = "";
        public String m_strBillingInfo = "";
    }

    class SkuDetailsResult extends InterfaceProtocol
    {
        public SkuDetailsResult()
        {
            m_strFunction = "OnSkuDetailsResult";
        }

        /**
         * Title and price are forwarded exactly as Billing reports them.
         */
        public String m_strSKU = "";
        public String m_strTitle = "";
        public String m_strPrice = "";
    }
};
