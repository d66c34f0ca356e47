package com.valneza.dudegenie.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.valneza.dudegenie.R;
import com.valneza.dudegenie.chat.ChatActivity;
import com.valneza.dudegenie.chat.storage.ChatDbHandler;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Handles GCM intents on the IntentService worker thread, so the work here may block.
 */
public class GcmIntentService extends IntentService {

	private String GCM_SENDER_ID;
	private static final String USER_NAME = "Jordan";
	private ChatDbHandler chatDbHandler;
	private static final String TAG = GcmIntentService.class.getSimpleName();
	private PushNotification pushNotification;

	public GcmIntentService() {
		super("GcmIntentService");
		Log.d("GcmIntentService", "started");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d("GcmIntentService", "onHandleIntent");

		// The expected sender is read on every intent and compared with the "from" extra.
		GCM_SENDER_ID = getResources().getString(R.string.gcm_sender_id);
		pushNotification = new PushNotification(this);
		chatDbHandler = new ChatDbHandler(this);
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		// Only MESSAGE_TYPE_MESSAGE leads to any action; send errors and deleted-message notices
		// are ignored.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/**
			 * Filter messages based on message type; only regular messages
			 * are handled.
			 **/
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				// skip
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				// skip
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
				// Post notification of received message.
				String SENDER_ID = extras.getString("from");

				Log.d(TAG, "gcm_sender_id=" + GCM_SENDER_ID + ", sender_id="
						+ SENDER_ID);

				// A notification goes out only when the chat screen is closed and the sender
				// matches, with case ignored.
				if (ChatActivity.isChatActivityRunning) {
					// No notification while the chat screen is open
				} else if (GCM_SENDER_ID.equalsIgnoreCase(SENDER_ID)) {
					pushNotification.sendNotification(extras);
				}

				// This line is reached on every path, so the wake lock is always released,
				// including for skipped messages.
				Log.i(TAG, "Received: " + extras.toString());
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

}
