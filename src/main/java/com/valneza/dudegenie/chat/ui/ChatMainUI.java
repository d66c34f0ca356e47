/*
 * Keeps one shared chat-screen controller that holds the message list, its adapter, the database
 * handler and the typing indicator for the activity passed to initUI, which must run before any
 * other method because each of them uses the views or handler set there. Incoming messages come in
 * as JSON objects through appendChat or as bundles through appendChatFromService. Each is saved to
 * the database first and, once it has an id, added to the list on the UI thread. When the chat
 * activity is not in the foreground, appendChat posts a push notification instead of touching the
 * list. The backing list is the adapter's own list, so each change to it is followed by a notify
 * call on the adapter.
 */
package com.valneza.dudegenie.chat.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valneza.dudegenie.R;
import com.valneza.dudegenie.chat.ChatActivity;
import com.valneza.dudegenie.chat.model.ChatItem;
import com.valneza.dudegenie.chat.pubnub.PubNubConstants;
import com.valneza.dudegenie.chat.storage.ChatDbHandler;
import com.valneza.dudegenie.gcm.PushNotification;
import com.valneza.dudegenie.util.TimeUtils;
import com.valneza.dudegenie.widget.ExtendedEditText;
import com.valneza.dudegenie.widget.GifDecoderView;
import com.valneza.dudegenie.widget.ScrollOnResizeRecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMainUI {
    /**
     * Created lazily by getInstance and kept for the life of the process, together with the
     * Activity last passed to initUI.
     */
    private static ChatMainUI mChatMainUI = null;
    private static final String TAG = ChatMainUI.class.getSimpleName();
    public boolean chatListInit = false;
    ExtendedEditText input_msg;
    LinearLayout genie_typing_status;
    LinearLayout genie_typing_container;
    GifDecoderView typing_gif;
    public ScrollOnResizeRecyclerView recyclerView;
    public ChatListAdapter listAdapter;
    ChatDbHandler chatDbHandler;
    /**
     * Same list object the adapter was built with, so items added or cleared here show up once the
     * adapter is notified.
     */
    List<ChatItem> listItem;
    PushNotification pushNotification;
    Activity activity;
    /**
     * Bound to the main looper, so the hide task posted from setTypingStatus runs on the UI
     * thread.
     */
    private final Handler typingHandler = new Handler(Looper.getMainLooper());
    /**
     * Bundles whose user matches this name, ignoring case, are dropped by appendChatFromService.
     */
    private static final String USER_NAME = "DemoUser";

    private ChatMainUI() {

    }

    /**
     * Synchronized so that two threads making the first call at once still get a single instance.
     */
    public static synchronized ChatMainUI getInstance() {
        if (mChatMainUI == null) {
            mChatMainUI = new ChatMainUI();
        }
        return mChatMainUI;
    }

    /**
     * Calling this again replaces the views, adapter and list, so items already shown are lost
     * until loadChatHistory refills the new list.
     */
    public void initUI(Activity activity) {
        this.activity = activity;
        recyclerView = (ScrollOnResizeRecyclerView) activity.findViewById(R.id.faqs_chat_style);
        input_msg = (ExtendedEditText) activity.findViewById(R.id.input_msg);
        genie_typing_status = (LinearLayout) activity.findViewById(R.id.genie_typing);
        genie_typing_container = (LinearLayout) activity.findViewById(R.id.genie_typing_container);
        typing_gif = new GifDecoderView(activity);
        typing_gif.setScaleType(ImageView.ScaleType.CENTER);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.supportsPredictiveItemAnimations();
        recyclerView.setLayoutManager(linearLayoutManager);
        chatDbHandler = new ChatDbHandler(activity);
        listItem = new ArrayList<>();
        listAdapter = new ChatListAdapter(activity, listItem);
        recyclerView.setAdapter(listAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        pushNotification = new PushNotification(activity);
    }

    /**
     * Returns the database id of the stored item, or null when the message is rejected, the save
     * gives no id, or a JSON field is missing, in which case the caught JSONException leaves it
     * null.
     */
    public Integer appendChat(final Object message, boolean isSentMessage) {
        // A one-element array lets the anonymous Runnable below read the id, since a captured
        // local must be effectively final.
        Integer[] inserted_id = {null};
        try {
            ChatItem chatItem = new ChatItem();
            // The argument must be a JSONObject; any other type fails this cast.
            JSONObject obj = (JSONObject) message;
            if (obj.has("pn_gcm")) {
                Log.d(TAG, "Others MSG");
                JSONObject data = obj.getJSONObject("pn_gcm").getJSONObject("data");
                //this is a genie message
                //types are odd
                if (data.getInt("type") % 2 == 1) {
                    chatItem.setType(data.getInt("type"));
                    chatItem.setIdentifier(data.getString("id"));
                    chatItem.setMessage(data.getString("msg"));
                    chatItem.setTime(data.getLong("time"));
                    inserted_id[0] = chatDbHandler.saveChatItem(chatItem);
                    if (inserted_id[0] != null) {
                        chatItem.setId(inserted_id[0]);
                    }
                }
            } else if (isSentMessage && obj.getInt("type") % 2 == 0) {
                Log.d(TAG, "My message");
                chatItem.setType(obj.getInt("type"));
                chatItem.setMessage(obj.getString("msg"));
                chatItem.setTime(obj.getLong("time"));
                inserted_id[0] = chatDbHandler.saveChatItem(chatItem);
                chatItem.setId(inserted_id[0]);
                if (inserted_id[0] != null) {
                    chatItem.setId(inserted_id[0]);
                }
            } else {
                Log.d(TAG, "Invalid message object");
            }
            //append it to chat
            if (inserted_id[0] != null && chatItem.getType() < 99) {
                Log.v(TAG, "called chat updated from appendChat");
                // The foreground flag decides between updating the list and raising a
                // notification.
                if (ChatActivity.isChatActivityForeground) {
                    Log.d(TAG, "Chat Activity is in foreground");
                    // The list change is posted to the UI thread, so the log line below can run
                    // before the item is actually added.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listItem.add(chatItem);
                            // The position is looked up by database id after the item has been
                            // added.
                            Integer position = listAdapter.getItemPosition(inserted_id[0]);
                            listAdapter.notifyItemInserted(position);
                            recyclerView.scrollToPosition(position);
                        }
                    });
                    Log.d(TAG, "notifyDataSetChanged, listAdapter size=" + listAdapter.getItemCount());
                } else {
                    Bundle data = new Bundle();
                    data.putString("msg", chatItem.getMessage());
                    data.putString("type", String.valueOf(chatItem.getType()));
                    pushNotification.sendNotification(data);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return inserted_id[0];
    }

    /**
     * Expects string extras named user, msg and time.
     */
    public void appendChatFromService(final Bundle extras) {
        String user = extras.getString("user");
        if (user.equalsIgnoreCase(USER_NAME)) {
            return;
        }
        // The time is parsed here on the calling thread, so a non-numeric value throws
        // NumberFormatException before anything is posted.
        Long.parseLong(extras.getString("time"));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChatItem chat = new ChatItem();
                chat.setMessage(extras.getString("msg"));
                chat.setTime(Long.parseLong(extras.getString("time")));
                // Every message arriving through this path is stored as agent text, whatever it
                // contains.
                chat.setType(PubNubConstants.MSG_TYPE.TXT_AGENT);
                // Unlike appendChat, the database save here runs inside the UI-thread runnable.
                Integer id = chatDbHandler.saveChatItem(chat);
                chat.setId(id);
                //add it to list and notify adapter
                if (id != null) {
                    listItem.add(chat);
                    Integer position = listAdapter.getItemPosition(id);
                    listAdapter.notifyItemInserted(position);
                    recyclerView.scrollToPosition(position);
                }
            }
        });
    }



    /**
     * The position is resolved on the calling thread. The database update at the end runs even
     * when the item is not in the on-screen list.
     */
    public void updateChatStatus(final int chat_id, final boolean isSent) {
        final Integer position = listAdapter.getItemPosition(chat_id);
        if (position != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "updateChatStatus, position=" + String.valueOf(position));
                    listItem.get(position).setSent(isSent);
                    listAdapter.notifyItemChanged(position);
                }
            });
        }
        chatDbHandler.updateChatSentStatus(chat_id);
    }

    public void setTitle(final TextView toolbarTitle, final String title) {
        if (toolbarTitle != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // While TimeUtils reports the genie as sleeping, the fixed sleeping text
                    // replaces the given title.
                    toolbarTitle.setText(TimeUtils.isGenieSleeping() ? "Genie sleeping now" : title);
                }
            });
        }
    }

    public void setInputText(String input) {
        // Null until initUI has run, so an earlier call has no effect.
        if (input_msg != null) {
            input_msg.setText(input);
        }
    }

    public void loadChatHistory() {
        // Clearing first keeps repeated calls from duplicating history.
        listItem.clear();
        List<ChatItem> chatHistory = chatDbHandler.getAllChatItems();
        if (chatHistory != null) {
            listItem.addAll(chatHistory);
            listAdapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(listItem.size() - 1);
        }
    }

    /**
     * True shows the typing gif and hides it after 5 seconds; false hides it at once. The asset is
     * opened and closed in both cases.
     */
    public void setTypingStatus(final boolean status) {
        InputStream stream = null;
        try {
            // If the asset cannot be opened, the method returns without changing any view.
            stream = activity.getAssets().open("typing_status.gif");
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        final InputStream finalStream = stream;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status) {
                    // The gif view is stopped and detached before it is added again, because a
                    // view that already has a parent cannot be added a second time.
                    genie_typing_container.setVisibility(View.GONE);
                    typing_gif.stopGif();
                    genie_typing_status.removeView(typing_gif);
                    genie_typing_container.setVisibility(View.VISIBLE);
                    typing_gif.playGif(finalStream);
                    genie_typing_status.addView(typing_gif);
                }
                try {
                    finalStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Shows for 5000 ms when status is true; with false the hide is scheduled with no
                // delay.
                int hideDelay = status ? 1000 * 5 : 0;
                // One handler on the main thread for every call, so a new call drops the hide an
                // earlier call left pending.
                typingHandler.removeCallbacksAndMessages(null);
                typingHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        genie_typing_container.setVisibility(View.GONE);
                        typing_gif.stopGif();
                        genie_typing_status.removeView(typing_gif);
                    }
                }, hideDelay);
            }
        });
    }
}
