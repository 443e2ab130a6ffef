/*
 * Checks what launch and OnExternal_LocalPush set up: the Unity view, the alarms AlarmManager
 * keeps, and the notification and badge posted when an alarm fires. Alarms are fired through
 * Robolectric's alarm manager, and the main looper is idled so LocalPushReceive runs before the
 * checks. Local pushes here use id 7, so notification 7 is where one lands.
 */
package net.quadetec.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

public class StartTest extends LaunchedActivity
{
    private static String localPush(String set, String id, String delay)
    {
        // m_strSet picks the mode: "1" and "2" schedule with different repeats, and "0" cancels
        // the alarm with that m_strID.
        return "{'m_strFunction':'OnExternal_LocalPush','m_strSet':'" + set + "','m_strID':'" + id + "','m_strDelay':'" + delay
                + "','m_strTitle':'Carrots','m_strDesc':'Come back','m_strType':'local'}";
    }

    private ShadowAlarmManager alarms()
    {
        return shadowOf(activity.getSystemService(AlarmManager.class));
    }

    private Notification firstAlarmFires()
    {
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        // The fired broadcast reaches the receiver on the main looper, so the looper must idle
        // before the notification exists.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the receiver posted nothing.
        return shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(7);
    }

    @Test
    public void launchShowsUnityViewAndAnswersUnity()
    {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // onCreate made the UnityPlayer the content view, so it is the first child of the content
        // frame.
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);

        JsonObject reply = send("{'m_strFunction':'OnExternal_UpdateItemList','m_ItemList':['gem_10']}");
        assertEquals("OnUpdateItemListResult", reply.get("m_strFunction").getAsString());
        assertEquals("SUCCESS", reply.get("RESULT").getAsString());
    }

    @Test
    public void localPushSchedulesOnceDailyAndCancels()
    {
        assertEquals("SUCCESS", send(localPush("1", "7", "60")).get("RESULT").getAsString());
        send(localPush("2", "8", "60"));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // Intervals of 0 and INTERVAL_DAY give a product of 0 and a sum of one day, so one alarm
        // fires once and the other repeats daily.
        assertEquals(0, scheduled.get(0).getIntervalMs() * scheduled.get(1).getIntervalMs());
        assertEquals(AlarmManager.INTERVAL_DAY, scheduled.get(0).getIntervalMs() + scheduled.get(1).getIntervalMs());

        // Set "0" cancels id 7's alarm; the daily alarm that is left belongs to id 8, so set "2"
        // repeats daily and set "1" fires once.
        send(localPush("0", "7", "0"));
        scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(AlarmManager.INTERVAL_DAY, scheduled.get(0).getIntervalMs());
    }

    @Test
    public void firedAlarmPostsNotificationAndBadge()
    {
        send(localPush("1", "7", "0"));
        Notification notification = firstAlarmFires();
        assertEquals("Carrots", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
        // The badge update is the second broadcast the application recorded, and its count is read
        // with the same badge_count key that updateIconBadge writes.
        Intent badge = shadowOf(activity.getApplication()).getBroadcastIntents().get(1);
        assertEquals(1, badge.getIntExtra("badge_count", 0));
    }

    @Test
    public void noLocalPushWhenPushIsOffOrIdIsNoNumber()
    {
        send("{'m_strFunction':'OnExternal_SimpleCommand','m_strCommand':'PUSH','m_strValue1':'OFF','m_strValue2':''}");
        send(localPush("1", "7", "0"));
        // With push off, the receiver posts nothing and writes one Unity_LocalPush log line.
        assertNull(firstAlarmFires());
        assertEquals(1, logs("Unity_LocalPush").size());

        send("{'m_strFunction':'OnExternal_SimpleCommand','m_strCommand':'PUSH','m_strValue1':'ON','m_strValue2':'English'}");
        // The broadcast goes straight to the receiver with an ID that is not a number.
        activity.sendBroadcast(new Intent(activity, LocalPushReceive.class).putExtra("ID", "seven").putExtra("TITLE", "Carrots").putExtra("TYPE", "local"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(activity.getSystemService(NotificationManager.class)).size());
        // The NumberFormatException is caught and logged under the tag recieve, and no
        // notification is posted.
        assertTrue(logs("recieve").get(0).contains("NumberFormatException"));
    }
}
