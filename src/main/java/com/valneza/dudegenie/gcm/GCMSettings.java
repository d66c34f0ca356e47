/*
 * Handles push registration for the device. registerInBackground gets a GCM registration ID off
 * the main thread, keeps it in the shared static REG_ID and in PrefStorage, and hands it to the
 * PubNub singleton's gcmAddChannel. registerLocalyticsPush passes an ID to Localytics.
 * unregisterPubnubGcmChannels reads the ID back from Localytics, asks PubNub which channels push
 * to it, and disables push on each one. SENDER_ID and REG_ID are static, so every instance shares
 * them, and each new instance rewrites SENDER_ID from resources.
 */
package com.valneza.dudegenie.gcm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.valneza.dudegenie.R;
import com.valneza.dudegenie.chat.pubnub.PubNub;
import com.valneza.dudegenie.chat.storage.PrefStorage;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.localytics.android.Localytics;
import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubError;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class GCMSettings {
	 
	private static final String TAG = GCMSettings.class.getSimpleName();
    /**
     * Written by registerInBackground when registration succeeds; because it is public and static,
     * it can be read without an instance.
     */
    public static String REG_ID;

    // Sender ID (Project Number) from Google Developers Console
	public static String SENDER_ID;
	Context context;
 
	/**
	 * Created lazily on the background thread the first time registration runs, then reused.
	 */
	GoogleCloudMessaging gcm;
 
	private PrefStorage mPrefStorage;

    /**
     * Used only for unregistering channels; registration goes through PubNub.getInstance() instead
     * of this field.
     */
    Pubnub pubnub;

	public GCMSettings(Context context){
		SENDER_ID = context.getResources().getString(R.string.gcm_sender_id);
		this.context = context;
		mPrefStorage = new PrefStorage(context);
        pubnub = new Pubnub("YOUR_PUBNUB_PUBLISH_KEY", "YOUR_PUBNUB_SUBSCRIBE_KEY");
	}

    /**
     * Runs inside an AsyncTask because gcm.register makes a blocking network call that must not
     * run on the main thread.
     */
    private void registerInBackground() {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg;
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    // On IOException, REG_ID keeps its earlier value and nothing is saved or sent
                    // to PubNub; the error is only logged.
                    REG_ID = gcm.register(SENDER_ID);
                    Log.d("Registercontext", "registerInBackground - regId: "
                            + REG_ID);
                    msg = "Device registered, registration ID=" + REG_ID;
                    mPrefStorage.setRegistrationId(REG_ID);

                    PubNub pubNub = PubNub.getInstance();
                    pubNub.gcmAddChannel(REG_ID);

                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                    Log.d("Registercontext", "Error: " + msg);
                }
                Log.d("Registercontext", "AsyncTask completed: " + msg);
                return msg;
            }

            // The result message is not used on the UI thread; it only appears in the logs.
            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }

    /**
     * Only forwards the ID; unregisterPubnubGcmChannels later reads it back from Localytics, and
     * it skips all work while that ID is null or empty.
     */
    public void registerLocalyticsPush(String gcm_reg){
        Localytics.setPushRegistrationId(gcm_reg);
    }

    public void unregisterPubnubGcmChannels(){
        // Runs on a new thread and through PubNub callbacks, so the call returns at once and
        // channel removal finishes later.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String gcm_reg = Localytics.getPushRegistrationId();
                // A null or empty ID means no push registration is known, so PubNub is not
                // contacted.
                if(gcm_reg != null && !gcm_reg.isEmpty()){
                    pubnub.requestPushNotificationEnabledChannelsForDeviceRegistrationId(gcm_reg, new Callback() {
                                @Override
                                public void successCallback(String channel, Object response) {
                                    Log.d(TAG, "channels registered : " + channel + "; message : " + response);
                                    final JSONArray obj;
                                    try {
                                        // The response is read as a JSON array of channel names,
                                        // and each entry is disabled in its own request.
                                        obj = (JSONArray)response;
                                        for (int j = 0; j < obj.length(); j++) {
                                            String chan = obj.getString(j);
                                            Log.d(TAG, "channel : " + chan);
                                            // Each successful disable clears the stored GCM
                                            // channel in PrefStorage, so with three channels it is
                                            // cleared three times.
                                            pubnub.disablePushNotificationsOnChannel(chan, gcm_reg, new Callback() {
                                                @Override
                                                public void successCallback(String channel, Object response) {
                                                    Log.d(TAG, "remove channel : " + channel + "; message : " + response);
                                                    PrefStorage mPrefStorage = new PrefStorage(context);
                                                    mPrefStorage.setGcmAddedChannel("");
                                                    super.successCallback(channel, response);
                                                }
                                            });
                                        }
                                    } catch (JSONException e) {
                                        // An entry that cannot be read ends the loop; channels
                                        // before it have already had their disable requests sent.
                                        e.printStackTrace();
                                        Log.d(TAG, "JSON exception while unregistering channels");
                                    }

                                    super.successCallback(channel, response);
                                }

                                @Override
                                public void errorCallback(String channel, PubnubError error) {
                                    // A failed channel query is only logged, with no retry and no
                                    // change to stored state.
                                    Log.d(TAG, "error channels registered : " + channel + "; pubnub error : " + error.getErrorString());
                                    super.errorCallback(channel, error);
                                }
                            }
                    );
                }
            }
        }).start();
    }
}
