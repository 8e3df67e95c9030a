/*
 * Turns Firebase Cloud Messaging pushes into notifications that open a link in WebViewActivity
 * when tapped. The overridden handleIntent reads the title, body and "url" extras straight from
 * the raw delivery intent. onMessageReceived builds the same kind of notification from a
 * RemoteMessage's notification part and its "site" data entry. Both paths post under notification
 * id 100, so each new push replaces the one before.
 */
package com.evberex.evberex.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evberex.evberex.R;
import com.evberex.evberex.modules.web_view.WebViewActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService{
	private static final String TAG = "MyFirebaseMsgService";

	@Override
	public void handleIntent(Intent intent){
		if (intent.getExtras() != null){
			// The gcm.notification keys hold the notification's title and body inside the delivery
			// intent; "url" is read as a plain data key and may be absent, leaving the URL extra
			// null.
			String link = (String) intent.getExtras().get("url");
			String title = (String) intent.getExtras().get("gcm.notification.title");
			String body = (String) intent.getExtras().get("gcm.notification.body");

			Intent myIntent = new Intent(this, WebViewActivity.class).putExtra("URL", link);
			// CLEAR_TOP brings back an existing WebViewActivity in the task and closes the
			// activities above it, instead of stacking a new copy.
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// FLAG_ONE_SHOT lets this pending intent be sent only once; FLAG_UPDATE_CURRENT gives an
			// unused one the new link.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, myIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

			Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			// The "firebase" channel id applies on Android 8 and later; older releases ignore it.
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "firebase")
					.setSmallIcon(R.mipmap.ic_launcher)
					.setContentTitle(title)
					.setContentText(body)
					.setAutoCancel(true)
					.setSound(defaultSoundUri)
					.setContentIntent(pendingIntent);

			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			notificationManager.notify(100, notificationBuilder.build());
		}
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage){
		// Messages with no notification part, that is data-only messages, are dropped without
		// showing anything.
		if (remoteMessage.getNotification() != null)
			sendNotification(remoteMessage);
	}

	private void sendNotification(RemoteMessage remoteMessage){
		Intent intent = new Intent(this, WebViewActivity.class).putExtra("URL", remoteMessage.getData().get("site"));
		Log.e("link", remoteMessage.getData().get("site"));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Request code 100 differs from the 0 used in handleIntent, so the two paths keep separate
		// PendingIntents instead of overwriting each other's extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 100, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "firebase")
				.setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle(remoteMessage.getNotification().getTitle())
				.setContentText(remoteMessage.getNotification().getBody())
				.setAutoCancel(true)
				.setSound(defaultSoundUri)
				.setContentIntent(pendingIntent);

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		notificationManager.notify(100, notificationBuilder.build());
	}
}
