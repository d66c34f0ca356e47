/*
 * Process-wide chat client that ties the app's chat to one Pubnub channel. initPubNub must run
 * first: it loads the channel, agent info and clock offset from PrefStorage and builds the Pubnub
 * client, UI handle and database handler that the other methods use. subscribe listens on the
 * channel. On each connect or reconnect it sets the toolbar title, fetches history since the last
 * stored message, republishes pending items and re-measures the clock offset. Outgoing text flows
 * through sendMessage to publish, and attachments flow through sendAttachment to
 * BackgroundUploader, which calls publish after uploading. Every timestamp comes from
 * getTimestamp, which is local time corrected by the server-measured clockDelay.
 */
package com.valneza.dudegenie.chat.pubnub;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.valneza.dudegenie.auth.SessionManager;
import com.valneza.dudegenie.chat.ChatActivity;
import com.valneza.dudegenie.chat.attachment.BackgroundUploader;
import com.valneza.dudegenie.chat.model.ChatItem;
import com.valneza.dudegenie.chat.storage.ChatDbHandler;
import com.valneza.dudegenie.chat.storage.PrefStorage;
import com.valneza.dudegenie.chat.ui.ChatMainUI;
import com.valneza.dudegenie.gcm.PushNotification;
import com.localytics.android.Localytics;
import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubError;
import com.pubnub.api.PubnubException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PubNub {
    private final static String TAG = PubNub.class.getSimpleName();
    private static PubNub mPubNub;
    private Activity activity;
    private ChatMainUI chatUI;
    private String USER_NAME = null;
    private String USER_UUID = null;
    /**
     * An empty value means no agent is known. publish then asks for an agent instead of sending,
     * and an AGENT_CHAT_RESOLVED message resets it to empty.
     */
    private String AGENT_DATA = "";
    public String channel = "dudegenie";
    public Pubnub pubnub;
    public PrefStorage prefStorage;
    private PushNotification pushNotification;
    private ChatDbHandler chatDbHandler;
    /**
     * The registration id last confirmed by a successful push enable. It is kept only in memory,
     * so the first gcmAddChannel after a restart always calls Pubnub.
     */
    private String regId;
    /**
     * Milliseconds by which the local clock is ahead of the Pubnub server, subtracted in
     * getTimestamp. It starts from the stored preference and is replaced by each setClockDelay
     * success.
     */
    private Long clockDelay = 0L;
    /**
     * While false, every connect and reconnect calls setClockDelay.
     */
    private boolean clockReset = false;

    private PubNub() {
    }

    /**
     * Keeps the Activity for toasts, runOnUiThread and BackgroundUploader, so calls made before
     * this one find null handlers.
     */
    public void initPubNub(Activity activity) {
        this.activity = activity;
        this.prefStorage = new PrefStorage(activity);
        this.AGENT_DATA = prefStorage.getAgentInfo();
        String channel = prefStorage.getPubnubChannel();
        this.clockDelay = prefStorage.getTimeDelay();
        // An empty stored channel keeps the default "dudegenie".
        if (!"".equals(channel))
            this.channel = channel;
        chatUI = ChatMainUI.getInstance();
        pushNotification = new PushNotification(activity);
        chatDbHandler = new ChatDbHandler(activity);

        pubnub = new Pubnub(PubNubConstants.PUBLISH_KEY, PubNubConstants.SUBSCRIBE_KEY);

        SessionManager session = new SessionManager(activity);
        // get user data
        HashMap<String, String> user = session.getUserDetails();
        USER_NAME = user.get("name");
        USER_UUID = new SessionManager(activity).getGenieId();
        // The genie id becomes the Pubnub UUID identifying this client on the channel.
        pubnub.setUUID(USER_UUID);

        // The push id lookup runs off the calling thread. The id is stored and registered for push
        // only when it is non-empty and differs from the stored one, so an unchanged id does
        // nothing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String gcm_registration_id = Localytics.getPushRegistrationId();
                Log.v(TAG, "gcm_registration_id got from localytics=" + gcm_registration_id);
                if (gcm_registration_id != null && !gcm_registration_id.isEmpty() && !gcm_registration_id.equals(prefStorage.getRegistrationId())) {
                    prefStorage.setRegistrationId(gcm_registration_id);
                    gcmAddChannel(gcm_registration_id);
                }
            }
        }).start();
    }

    /**
     * Synchronized lazy creation gives all callers one instance; it is not initialised until
     * initPubNub runs.
     */
    public static synchronized PubNub getInstance() {
        if (mPubNub == null) {
            mPubNub = new PubNub();
        }
        return mPubNub;
    }

    public void subscribe(final TextView toolbar) {

        // A history reply is a JSONArray whose element 0 is the message array. Each entry goes
        // through processIncomingMsg exactly like a live message.
        Callback historyCallback = new Callback() {
            @Override
            public void successCallback(String channel, Object messages) {
                Log.v(TAG, "SUBSCRIBE HISTORY SUCCESS : " + channel + " : " + messages.getClass() + " : " + messages.toString());
                JSONArray array = (JSONArray) messages;
                try {
                    JSONArray message = array.getJSONArray(0);
                    Log.v(TAG, "pubnub history, message_lenght=" + message.length() + ", message=" + message.toString());
                    if (message.length() != 0) {
                        for (int i = 0; i < message.length(); i += 1) {
                            JSONObject thisMessage = message.getJSONObject(i);
                            Log.v(TAG, "SUBSCRIBE HISTORY ITEM : " + channel + " : " + thisMessage.getClass() + " : " + thisMessage.toString());
                            processIncomingMsg(channel, thisMessage);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void errorCallback(String channel, PubnubError error) {
                Log.v(TAG, "SUBSCRIBE HISTORY : ERROR on channel " + channel + " : " + error.toString() + ", error string=" + error.getErrorString());
            }
        };


        try {
            pubnub.subscribe(channel, new Callback() {
                @Override
                public void connectCallback(String channel, Object message) {
                    Log.v(TAG, "SUBSCRIBE : RECONNECT on channel:" + channel + " : " + message.getClass() + " : " + message.toString());
                    chatUI.setTitle(toolbar, "Genie is Online");
                    // Missed messages are requested before pending ones are resent, and the clock
                    // is re-measured last, asynchronously.
                    getMissedMessageHistory(historyCallback);
                    retryFailedMessages();
                    if (!clockReset || clockDelay == 0)
                        PubNub.this.setClockDelay();
                }

                @Override
                public void disconnectCallback(String channel, Object message) {
                    Log.v(TAG, "SUBSCRIBE : DISCONNECT on channel:" + channel + " : " + message.getClass() + " : " + message.toString());
                    chatUI.setTitle(toolbar, "Connecting...");

                }

                @Override
                public void reconnectCallback(String channel, Object message) {
                    Log.v(TAG, "SUBSCRIBE : RECONNECT on channel:" + channel + " : " + message.getClass() + " : " + message.toString());
                    chatUI.setTitle(toolbar, "Genie is online");
                    getMissedMessageHistory(historyCallback);
                    retryFailedMessages();
                    if (!clockReset || clockDelay == 0)
                        PubNub.this.setClockDelay();
                }

                @Override
                public void successCallback(String channel, Object message) {
                    Log.v(TAG, "SUBSCRIBE : " + channel + " : " + message.getClass() + " : " + message.toString());
                    processIncomingMsg(channel, message);
                }


                @Override
                public void errorCallback(String channel, PubnubError error) {
                    Log.v(TAG, "SUBSCRIBE : ERROR on channel " + channel + " : " + error.toString());
                    chatUI.setTitle(toolbar, "Connecting...");
                }
            });
        } catch (PubnubException e) {
            e.printStackTrace();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    public void getMissedMessageHistory(Callback historyCallback) {
        // recover messages from history.
        Long lastMessageTime = chatDbHandler.getLastMessageTime();
        Log.d(TAG, "lastMessageTime" + lastMessageTime);
        if (lastMessageTime != null) {
            // Pubnub timetokens count 100-nanosecond units, so milliseconds are multiplied by
            // 10000. For a last stored time of 5000 ms, the range starts at 50010000, which
            // excludes that message. When the database holds no time, nothing is fetched.
            pubnub.history(channel, (lastMessageTime + 1) * 10000, getTimestamp() * 10000, historyCallback);
        }
    }

    /**
     * Internal control messages are consumed here. Others reach the chat UI only while
     * ChatActivity is running and are otherwise only logged.
     */
    private void processIncomingMsg(String channel, Object message) {
        Log.v(TAG, "processIncomingMsg");
        if (!processIncomingInternalMsg(channel, message)) {
            if (ChatActivity.isChatActivityRunning) {
                chatUI.appendChat(message, false);
                Log.v(TAG, "processIncomingMsg, CHAT activity running, appending chat");
            } else {
                Log.d(TAG, "processIncomingMsg, Chat Activity is not running");
            }
        }
    }

    public void unsubscribe() {
        pubnub.unsubscribe(channel);
    }

    /**
     * For form types, msg is itself JSON whose message_id selects the existing chat row to update,
     * and a missing id gives -1, which blocks publishing. Other types get a new row id from
     * appendChat. The payload is returned whether or not it was published.
     */
    public JSONObject sendMessage(String msg, int type) {
        JSONObject data = new JSONObject();
        Long timestamp = getTimestamp();
        Integer chat_id = null;
        try {
            data.put("user", USER_NAME);
            data.put("msg", msg);
            data.put("time", timestamp);
            data.put("type", type);
            if (Arrays.asList(PubNubConstants.MSG_TYPE.FORMS).contains(type)) {
                chat_id = new JSONObject(msg).optInt("message_id", -1);
                chatDbHandler.updateChatFormData(chat_id, msg);
            } else {
                chat_id = chatUI.appendChat(data, true);
            }
            data.put("id", chat_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "sendmessage(), chat_id=" + chat_id);
        if (chat_id != null && chat_id != -1)
            publish(data);
        return data;
    }

    /**
     * The payload's msg holds the local file path until BackgroundUploader replaces it with the
     * uploaded URL. A null chat id skips the upload.
     */
    public JSONObject sendAttachment(String localUrl, int type) {
        JSONObject data = new JSONObject();
        Long timestamp = getTimestamp();
        Integer chat_id = null;
        try {
            data.put("user", USER_NAME);
            data.put("msg", localUrl);
            data.put("time", timestamp);
            data.put("type", type);
            chat_id = chatUI.appendChat(data, true);
            data.put("id", chat_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "sendAttachment(), chat_id=" + chat_id);
        if (chat_id != null)
            uploadAttachment(data);
        return data;
    }

    /**
     * With no agent data, the message is not sent and its chat status is not marked sent. On
     * success the chat id is marked sent; an error is only logged. A payload without an "id"
     * throws JSONException and is not published.
     */
    public void publish(final JSONObject data) {

        if ("".equals(AGENT_DATA)) {
            Log.v(TAG, "publish, AGENT_DATA=" + AGENT_DATA);
            new PubnubRequest(activity).updateAgent();
        } else {
            try {
                final int chat_id = data.getInt("id");
                pubnub.publish(channel, data, new Callback() {
                    @Override
                    public void successCallback(String channel, Object response) {
                        Log.v(TAG, "Sent chat having id=" + chat_id + ", response=" + response.toString());
                        chatUI.updateChatStatus(chat_id, true);
                    }

                    @Override
                    public void errorCallback(String channel, PubnubError error) {
                        Log.v(TAG, "Failed chat having id=" + chat_id + ", error=" + error.toString());
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds each pending item's payload with its original time and id. IMG_APP items are
     * uploaded again, form items are resent only when their JSON has isSubmitted true, and every
     * other type is published directly. A JSONException while building still lets the item be
     * dispatched with the keys set so far.
     */
    public void retryFailedMessages() {
        List<ChatItem> failedMessages = chatDbHandler.getAllPendingChatItems();
        if (failedMessages != null) {
            Log.d(TAG, "found " + failedMessages.size() + " failed Messages");
            for (ChatItem chat : failedMessages) {
                // republish message
                JSONObject data = new JSONObject();
                try {
                    data.put("user", USER_NAME);
                    data.put("msg", chat.getMessage());
                    data.put("time", chat.getTime());
                    data.put("id", chat.getId());
                    data.put("type", chat.getType());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                int type = chat.getType();
                Log.d(TAG, "Type of failed message=" + type);
                if (type == PubNubConstants.MSG_TYPE.IMG_APP) {
                    uploadAttachment(data);
                } else if (Arrays.asList(PubNubConstants.MSG_TYPE.FORMS).contains(type)) {
                    try {
                        boolean isSubmitted = new JSONObject(chat.getMessage()).optBoolean("isSubmitted");
                        if (isSubmitted) {
                            publish(data);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    publish(data);
                }
            }
        }
    }

    public void gcmAddChannel(String regId) {
        // Skips registration when this channel is already registered, compared case-insensitively,
        // for this same id. Assumes getGcmAddedChannel never returns null.
        if (prefStorage.getGcmAddedChannel().equalsIgnoreCase(channel) && regId.equals(this.regId)) {
            Log.d(TAG, "channel already added to gcm");
        } else {
            pubnub.enablePushNotificationsOnChannel(channel, regId, new Callback() {
                @Override
                public void successCallback(String chan, Object message) {
                    Log.d(TAG, "GCM ADD SUCCESS : " + message);
                    // Recording the channel and this id makes later calls with the same pair skip
                    // registration.
                    prefStorage.setGcmAddedChannel(channel);
                    PubNub.this.regId = regId;
                }

                @Override
                public void errorCallback(String chan, PubnubError error) {
                    Log.d(TAG, "GCM ADD ERROR : " + error);
                }
            });
        }
    }

    /**
     * Runs on a new thread and disables push on the channel saved in preferences, not the current
     * channel field, and only when one was saved; the saved value is left in place.
     */
    public void gcmRemoveChannel(final String regId) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "remove channel added to gcm");
                Log.v(TAG, "gcm : " + prefStorage.getGcmAddedChannel());
                if (!TextUtils.isEmpty(prefStorage.getGcmAddedChannel())) {
                    Log.v(TAG, "remove channel added to gcm");
                    pubnub.disablePushNotificationsOnChannel(PubNub.this.prefStorage.getGcmAddedChannel(), regId, new Callback() {
                        @Override
                        public void successCallback(String s, Object o) {
                            Log.d(TAG, "remove channel : " + s + "; message : " + o);
                            super.successCallback(s, o);
                        }
                    });
                }
            }
        }).start();


    }

    /**
     * The message must be a JSONObject. Only payloads under pn_gcm.data whose user differs,
     * ignoring case, from USER_NAME are saved, always with type TXT_AGENT and the id read as a
     * string. A missing key stops with nothing saved.
     */
    public void parseAndStoreChat(Object message) {
        try {
            JSONObject obj = (JSONObject) message;
            JSONObject data = null;
            if (obj.has("pn_gcm")) {
                data = obj.getJSONObject("pn_gcm").getJSONObject("data");

            }
            if (data != null && !data.getString("user").equalsIgnoreCase(USER_NAME)) {
                // only messages from the agent are stored here
                ChatItem chatItem = new ChatItem();
                chatItem.setMessage(data.getString("msg"));
                chatItem.setTime(data.getLong("time"));
                chatItem.setType(PubNubConstants.MSG_TYPE.TXT_AGENT);
                chatItem.setIdentifier(data.getString("id"));
                chatDbHandler.saveChatItem(chatItem);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void uploadAttachment(JSONObject data) {
        Log.d(TAG, "Uploading Attachment");
        // Each call starts a new AsyncTask, so retries of the same item run as separate uploads.
        new BackgroundUploader(data, activity,chatUI.listAdapter,chatUI.recyclerView).execute();
    }

    public void setAGENT_DATA(String AGENT_DATA) {
        this.AGENT_DATA = AGENT_DATA;
    }

    /**
     * Only pn_gcm.data with type AGENT_CHAT_RESOLVED counts as internal; it clears AGENT_DATA so
     * the next publish asks for an agent. Any other type, or a parse failure, returns false and
     * the message goes on to the UI.
     */
    private boolean processIncomingInternalMsg(String channel, Object message) {
        boolean isInternalMsg = false;
        Log.d(TAG, "processIncomingInternalMsg");
        JSONObject obj = (JSONObject) message;
        if (obj.has("pn_gcm")) {
            try {
                JSONObject data = obj.getJSONObject("pn_gcm").getJSONObject("data");
                int type = data.getInt("type");
                switch (type) {
                    case PubNubConstants.MSG_TYPE.AGENT_CHAT_RESOLVED:
                        AGENT_DATA = "";
                        isInternalMsg = true;
                        break;
                }
            } catch (JSONException e) {
                Log.v(TAG, "error in parsing history message inside processIncomingInternalMsg, message=" + message.toString() + ", error=" + e.toString());
            }
        }
        return isInternalMsg;
    }

    /**
     * Posting to the UI thread lets Pubnub callbacks, which run on other threads, show toasts.
     */
    public void showToast(final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public long getTimestamp() {
        // With local time 1000500 ms and a delay of 500, this returns 1000000.
        return System.currentTimeMillis() - clockDelay;
    }

    /**
     * The server time reply's first element is a timetoken. Dividing by 10000 converts it to
     * milliseconds: 150000000000 becomes 15000000, and a local reading of 15000300 gives a delay
     * of 300. The local reading is taken on arrival, so request latency is included. An error
     * keeps the previous delay.
     */
    public void setClockDelay() {
        Callback callback = new Callback() {
            @Override
            public void successCallback(String channel, Object response) {
                try {
                    JSONArray timeArray = new JSONArray(response.toString());
                    long systemtime = System.currentTimeMillis();
                    long pubnubtime = (timeArray.getLong(0) / 10000);
                    long delay = systemtime - pubnubtime;
                    PubNub.this.clockDelay = delay;
                    Log.v(TAG, "System timestamp=" + systemtime + ",  pubnub timestamp=" + pubnubtime + ", delay=" + delay + ", pubnub response=" + response.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void errorCallback(String channel, PubnubError error) {
            }
        };
        pubnub.time(callback);
    }
}
