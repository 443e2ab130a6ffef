/*
 * Checks the Firebase side of ExternalInterface: topic subscriptions driven by init and the PUSH
 * command, tracking events, push messages turned into notifications, and token refresh. The
 * assertions read Robolectric's log under the tags FirebaseMessaging, FirebaseAnalytics and
 * Unity_Firebase, so noTopics empties both the topics and that log before each test. The PUSH and
 * LAST_TOPIC values that the code stores are read back from the RABBIT_SETTINGS preferences.
 */
package net.quadetec.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Arrays;

public class FirebaseTest extends LaunchedActivity
{
    @Before
    public void noTopics()
    {
        // Leaves every topic the tests touch, so each test starts with no subscriptions; clearing
        // the log afterwards keeps these unsubscribes out of the counts.
        for (String topic : new String[] {"news", "news_Korean", "news_English", "news_Japanese", "news_French", "important", "test"})
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        ShadowLog.clear();
    }

    private JsonObject init(String push, String devMode, String language)
    {
        return send("{'m_strFunction':'OnExternal_Init','m_strCommand':'','m_strPublicKey':'','m_strPush':'" + push
                + "','m_strDevMode':'" + devMode + "','m_strLanguage':'" + language + "'}");
    }

    private SharedPreferences settings()
    {
        return activity.getSharedPreferences("RABBIT_SETTINGS", Context.MODE_PRIVATE);
    }

    private Notification pushArrives()
    {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("title", "Event").putExtra("message", "Double carrots");
        // The service handles the message within startCommand, so the notification is already
        // posted when this returns.
        Robolectric.buildService(FCMService.class, message).create().startCommand(0, 1);
        // Notification id 0 is where the message is expected; the result is null if nothing was
        // posted.
        return shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(0);
    }

    @Test
    public void initRepliesAndFollowsLanguageTopics()
    {
        JsonObject reply = init("ON", "TURN_ON", "Korean");
        assertEquals("OnInitResult", reply.get("m_strFunction").getAsString());
        assertEquals("SUCCESS", reply.get("RESULT").getAsString());
        assertEquals("GOOGLE", reply.get("m_strStore").getAsString());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), reply.get("m_PushToken").getAsString());
        assertEquals("74", reply.get("m_ClientVersion").getAsString());
        // TURN_ON adds test and important after news and the language topic, and the list is
        // compared exactly, order included.
        assertEquals(Arrays.asList("subscribed news", "subscribed news_Korean", "subscribed test", "subscribed important"), logs("FirebaseMessaging"));

        ShadowLog.clear();
        init("ON", "TURN_OFF", "English");
        // A second init with push still ON only swaps language topics: it joins news_English and
        // leaves news_Korean, with no call for news, test or important.
        assertEquals(Arrays.asList("subscribed news_English", "unsubscribed news_Korean"), logs("FirebaseMessaging"));

        ShadowLog.clear();
        init("OFF", "TURN_OFF", "English");
        // Push OFF leaves news and the current language topic, while LAST_TOPIC keeps news_English
        // so the language stays known while push is off.
        assertEquals(Arrays.asList("unsubscribed news", "unsubscribed news_English"), logs("FirebaseMessaging"));
        assertEquals("OFF", settings().getString("PUSH", ""));
        assertEquals("news_English", settings().getString("LAST_TOPIC", ""));
    }

    @Test
    public void sendTrackingLogsTypedParameters()
    {
        // m_Type, m_Data and m_IsNumber are parallel arrays: stage=12 is marked Y and area=forest
        // is marked N.
        JsonObject reply = send("{'m_strFunction':'OnExternal_SendTracking','m_strEvent':'stage_clear','m_Type':['stage','area'],"
                + "'m_Data':['12','forest'],'m_IsNumber':['Y','N']}");
        assertEquals("OnSendTrackingResult", reply.get("m_strFunction").getAsString());
        assertEquals("SUCCESS", reply.get("RESULT").getAsString());
        String event = logs("FirebaseAnalytics").get(0);
        // Y turns "12" into a Long and N keeps "forest" a String; the analytics log records each
        // parameter with its type.
        assertTrue(event, event.startsWith("stage_clear") && event.contains("stage=12 (Long)") && event.contains("area=forest (String)"));
    }

    @Test
    public void pushSettingDropsOrJoinsNewsTopics()
    {
        init("ON", "TURN_OFF", "Japanese");
        ShadowLog.clear();
        send("{'m_strFunction':'OnExternal_SimpleCommand','m_strCommand':'PUSH','m_strValue1':'OFF','m_strValue2':''}");
        // The PUSH command leaves the language topic before news, which is the reverse of the
        // order init uses for OFF.
        assertEquals(Arrays.asList("unsubscribed news_Japanese", "unsubscribed news"), logs("FirebaseMessaging"));
        assertEquals("OFF", settings().getString("PUSH", ""));

        ShadowLog.clear();
        // m_strValue2 gives the language, so turning push back on joins news_French rather than
        // the earlier Japanese topic.
        send("{'m_strFunction':'OnExternal_SimpleCommand','m_strCommand':'PUSH','m_strValue1':'ON','m_strValue2':'French'}");
        assertEquals(Arrays.asList("subscribed news", "subscribed news_French"), logs("FirebaseMessaging"));
    }

    @Test
    public void pushMessageBecomesNotificationWithSoundUnlessPushIsOff()
    {
        Notification notification = pushArrives();
        assertEquals("Event", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Double carrots", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(activity.getString(net.quadetec.rabbitbox.R.string.default_notification_channel_id), notification.getChannelId());
        // From Android 8 the channel plays the sound, so the sound branch shows in the log alone.
        assertTrue(logs("Unity_Firebase").contains("Vibrate on!"));
        // With push ON the message also takes a wake lock.
        assertNotNull(ShadowPowerManager.getLatestWakeLock());

        // The reset clears the first message's wake lock, so the null check below sees only the
        // second message.
        ShadowPowerManager.reset();
        ShadowLog.clear();
        // PUSH is written straight into the preferences, so the service must read the setting at
        // the moment a message arrives.
        settings().edit().putString("PUSH", "OFF").apply();
        assertEquals("Event", pushArrives().extras.getString(Notification.EXTRA_TITLE));
        // The notification is still posted, but without the vibrate branch and without a wake
        // lock.
        assertFalse(logs("Unity_Firebase").contains("Vibrate on!"));
        assertNull(ShadowPowerManager.getLatestWakeLock());
    }

    @Test
    public void tokenRefreshIsLogged()
    {
        Robolectric.buildService(FCMIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        // The first log line carries the same token that the instance id returns.
        assertEquals("Refreshed token: " + FirebaseInstanceId.getInstance().getToken(), logs("Unity_Firebase").get(0));
    }
}
