/*
 * Receives scheduled alarm broadcasts and posts them as local notifications, unless the "PUSH"
 * preference is "OFF". The intent extras supply TITLE, DESC, TYPE, which is used as the channel
 * id, and ID, which is used as the notification id. It wakes the screen for three seconds, creates
 * the channel on Android O and later, posts the notification and bumps the icon badge. Any
 * exception, such as a non-numeric ID, is caught and logged, so a bad alarm is dropped instead of
 * crashing the receiver.
 */
package net.quadetec.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import net.quadetec.rabbitbox.R;
import net.quadetec.rabbitbox.UnityPlayerActivity;

public class LocalPushReceive extends BroadcastReceiver
{
    private static final String TAG = "Unity_LocalPush";
    private NotificationManager mNotificationManager;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d(TAG, "onReceive");

        // *Before proceeding, check if the user wants to receive push notifications*
        Boolean userHasEnabledNotifications = true;
        // With a null context the setting cannot be read, so it stays enabled.
        if (context != null)
        {
            SharedPreferences sharedPrefs = context.getSharedPreferences("RABBIT_SETTINGS", Context.MODE_PRIVATE);
            userHasEnabledNotifications = !sharedPrefs.getString("PUSH", "ON").equals("OFF");
        }

        // A disabled setting skips everything, including the wake lock.
        if (!userHasEnabledNotifications) return;

        try
        {
            // Get the relevant info that comes with the scheduled alarm
            String contentTitle = intent.getStringExtra("TITLE");
            String notificationDesc = intent.getStringExtra("DESC");
            String channelId = intent.getStringExtra("TYPE");
            // ID must be a decimal string. For example, "7" gives id 7, while null or "abc" throws
            // NumberFormatException, which is caught below.
            int requestCode = Integer.parseInt(intent.getStringExtra("ID"));

            mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Request code 0 and flags 0 are shared by every alarm, so the platform reuses one
            // pending intent.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, UnityPlayerActivity.class), 0);

            boolean isRunningLollipopOrNewer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
            // From Lollipop on, the dedicated push icon is the small icon. Older versions use the
            // app icon.
            int smallIcon = isRunningLollipopOrNewer ? R.drawable.push_icon : R.drawable.app_icon;
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
            NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context, channelId)
                    .setLargeIcon(bitmap)
                    .setSmallIcon(smallIcon)
                    .setContentTitle(contentTitle)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationDesc))
                    .setContentText(notificationDesc)
                    .setTicker(contentTitle).setAutoCancel(true);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // This is always true here, because the disabled case has already returned.
            if (userHasEnabledNotifications)
            {
                nBuilder.setSound(defaultSoundUri);
            }

            PowerManager.WakeLock wl = ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "LOCALPUSH:TAG");
            // The lock is released automatically after 3000 ms.
            wl.acquire(3000);

            nBuilder.setContentIntent(contentIntent);

            /* For OREO */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // Each TYPE gets its own channel, named with the title of the notification that
                // first creates it.
                NotificationChannel notificationChannel = new NotificationChannel(channelId, contentTitle, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("Rabbit in the Moon Channel");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                mNotificationManager.createNotificationChannel(notificationChannel);

                Log.d(TAG, "OREO!");
            }
            // Alarms with distinct IDs show side by side, and a repeated ID replaces the earlier
            // notification.
            mNotificationManager.notify(requestCode, nBuilder.build());
            UnityPlayerActivity.updateIconBadge(context, 1);
        }
        catch(Exception e)
        {
            Log.e("recieve", e.toString());
        }
    }
}
