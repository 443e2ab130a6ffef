/*
 * Turns incoming messaging data payloads into a visible notification that opens
 * UnityPlayerActivity. Unless the "PUSH" preference is "OFF", it wakes the screen for three
 * seconds and adds the default notification sound. The notification itself is posted in either
 * case. On Android O and later, it creates the channel named by the
 * default_notification_channel_id resource, then bumps the icon badge. Every message is posted
 * with id 0, so a new one replaces the last.
 */
package net.quadetec.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import net.quadetec.rabbitbox.R;
import net.quadetec.rabbitbox.UnityPlayerActivity;

public class FCMService extends FirebaseMessagingService
{
	private static final String TAG = "Unity_Firebase";

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Log.d(TAG, "onMessageReceived");
		// A missing "PUSH" value defaults to "ON". Any value other than "OFF" enables the wake-up.
		if(getSharedPreferences("RABBIT_SETTINGS", MODE_PRIVATE).getString("PUSH", "ON").equals("OFF") == false){
			PowerManager.WakeLock wl = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "FCMService:TAG");
			// The timeout releases the lock by itself after 3000 ms.
			wl.acquire(3000);
		}

		// Reads only the data map. A missing "title" or "message" key gives null.
		String title = remoteMessage.getData().get("title");
		String body = remoteMessage.getData().get("message");

		showNotification(title, body);
	}

	private void showNotification(String title, String msg)
	{
		Intent intent = new Intent(this, UnityPlayerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_ONE_SHOT lets the pending intent fire once. CLEAR_TOP brings back an existing
		// activity instead of stacking a new one.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

		Log.d(TAG, "showNotification");
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.app_icon);
		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// This channel id must match the channel created below for O and later.
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
				.setLargeIcon(bitmap)
				.setSmallIcon(R.drawable.push_icon)
				.setContentTitle(title)
				.setContentText(msg)
				.setAutoCancel(true)
				.setLights(0xff0000ff, 1, 1)
				.setContentIntent(pendingIntent);

		String strEnablePush = getSharedPreferences("RABBIT_SETTINGS", MODE_PRIVATE).getString("PUSH", "ON");
		
		Log.d(TAG, strEnablePush);
		
		// Only sound depends on the preference. Title, text and big-text style are set either way.
		if(strEnablePush.equals("OFF") == false){
			Log.d(TAG, "Vibrate on!");
			/* Adding sound only */
			notificationBuilder.setSound(defaultSoundUri);
		}

		NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
		textStyle.setBigContentTitle(title);
		textStyle.bigText(msg);

		notificationBuilder.setStyle(textStyle);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		/* For OREO */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// The channel's name is the same as its id.
			NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.default_notification_channel_id), getString(R.string.default_notification_channel_id), NotificationManager.IMPORTANCE_HIGH);
			notificationChannel.setDescription("Rabbit in the Moon Channel");
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.GREEN);
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

			notificationManager.createNotificationChannel(notificationChannel);
			Log.d(TAG, "OREO!");

		}
		UnityPlayerActivity.updateIconBadge(this, 1);
		// The fixed id 0 means only the newest message stays shown.
		notificationManager.notify(0, notificationBuilder.build());
	}
}
