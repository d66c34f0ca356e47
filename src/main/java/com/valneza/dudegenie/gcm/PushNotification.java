/*
 * Builds and posts the app's single chat notification from a push payload, and clears it again.
 * sendNotification parses the payload's "type", broadcasts NOTIFICATION_RECEIVED for any numeric
 * type, then picks the text by type and posts under the fixed NOTIFICATION_ID, replacing any
 * earlier notification. clearNotifications cancels that ID and broadcasts NOTIFICATION_CLEARED.
 */
package com.valneza.dudegenie.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.valneza.dudegenie.R;
import com.valneza.dudegenie.chat.ChatActivity;
import com.valneza.dudegenie.chat.pubnub.PubNubConstants;

public class PushNotification {

	private static final String TAG = PushNotification.class.getSimpleName();
	public static final int NOTIFICATION_ID = 1;
	private Context context;
	private NotificationManager mNotificationManager;

	public PushNotification(Context context) {
		this.context = context;
		mNotificationManager = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void sendNotification(Bundle extras) {
		Integer type;
		try {
			// A missing or non-numeric type returns before any broadcast, since
			// Integer.parseInt(null) also throws NumberFormatException.
			type = Integer.parseInt(extras.getString("type"));
			Log.v(TAG, "Notification type=" + type);
		} catch (NumberFormatException e) {
			Log.v(TAG, "Invalid notification type");
			return;
		}
		Intent i = new Intent(PubNubConstants.BROADCAST_EVENT.NOTIFICATION_RECEIVED);
		// Sent before the type check, so listeners also hear about non-UI messages that never get
		// a notification.
		context.sendBroadcast(i);
		String msg;

		if (type.intValue() == PubNubConstants.MSG_TYPE.TXT_AGENT) {
			msg = extras.getString("msg");
		} else if (type.intValue() == PubNubConstants.MSG_TYPE.IMG_AGENT) {
			msg = "New image received";
		} else if (type.intValue() == PubNubConstants.MSG_TYPE.LOC_AGENT) {
			msg = "New location received";
		} else if (type.intValue() < 99 && (type.intValue()%2)==1) {
			msg = "New Message Received";
		} else {
			Log.v(TAG, "Non-UI message recieved");
			return;
		}
		// Tapping the notification opens ChatActivity; with request code and flags both 0, an
		// existing matching PendingIntent is returned unchanged.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				new Intent(context, ChatActivity.class), 0);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context)
				.setLargeIcon(
						BitmapFactory.decodeResource(
								context.getResources(),
								R.drawable.dg_push_big_icon))
				.setSmallIcon(R.drawable.push_icon)
				.setContentTitle("DudeGenie")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setDefaults(Notification.DEFAULT_ALL).setContentText(msg);

		mBuilder.setContentIntent(contentIntent);
		mBuilder.setAutoCancel(true);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	public void clearNotifications() {
		mNotificationManager.cancel(NOTIFICATION_ID);
		Intent i = new Intent(PubNubConstants.BROADCAST_EVENT.NOTIFICATION_CLEARED);
		context.sendBroadcast(i);
	}

}
