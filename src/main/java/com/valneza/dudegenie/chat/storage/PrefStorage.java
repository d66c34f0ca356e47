package com.valneza.dudegenie.chat.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * Wrapper over the private "ChatSettings" preferences. String getters return "" when a value is
 * unset, and getTimeDelay returns 0.
 */
public class PrefStorage {
	// SharedPreferences file name
	private static final String PREF_NAME = "ChatSettings";
	// time delay key
	public static final String KEY_TIME_DELAY = "TIME_DELAY";

	public static final String KEY_REG_ID = "REG_ID";
	public static final String KEY_REG_GCM_CHANNEL = "REG_GCM_CHANNEL";
	public static final String KEY_AGENT_INFO = "AGENT_INFO";
	public static final String KEY_PUBNUB_CHANNEL = "PUBNUB_CHANNEL";

	// Shared Preferences
	SharedPreferences pref;

	// Editor for Shared preferences
	Editor editor;

	// Context
	Context context;

	// Shared pref mode
	int PRIVATE_MODE = Context.MODE_PRIVATE;

	// Constructor
	@SuppressLint("CommitPrefEdits")
	public PrefStorage(Context context) {
		this.context = context;
		pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		// One editor is kept for the object's lifetime and is committed after each single put,
		// which is why the CommitPrefEdits lint warning is suppressed.
		editor = pref.edit();
	}

	public void setRegistrationId(String reg_id) {
		// Storing registration id in pref
		editor.putString(KEY_REG_ID, reg_id);
		// commit changes
		editor.commit();
	}

	public String getRegistrationId() {
		// return registration id
		return pref.getString(KEY_REG_ID, "");
	}

	public void setGcmAddedChannel(String reg_channel) {
		// Storing GCM channel in pref
		editor.putString(KEY_REG_GCM_CHANNEL, reg_channel);
		// commit changes
		editor.commit();
	}

	public String getGcmAddedChannel() {
		// return GCM channel
		return pref.getString(KEY_REG_GCM_CHANNEL, "");
	}

	public void setAgentInfo(String agent) {
		// Storing agent info in pref
		editor.putString(KEY_AGENT_INFO, agent);
		// commit changes
		editor.commit();
	}

	public String getAgentInfo() {
		// return agent info
		return pref.getString(KEY_AGENT_INFO, "");
	}

	public void setPubnubChannel(String channel) {
		// Storing PubNub channel in pref
		editor.putString(KEY_PUBNUB_CHANNEL, channel);
		// commit changes
		editor.commit();
	}

	public String getPubnubChannel() {
		// return PubNub channel
		return pref.getString(KEY_PUBNUB_CHANNEL, "");
	}

	/**
	 * Auto-unboxing throws NullPointerException on a null delay.
	 */
	public void setTimeDelay(Long delay) {
		// Storing time delay in pref
		editor.putLong(KEY_TIME_DELAY, delay);
		// commit changes
		editor.commit();
	}

	public Long getTimeDelay() {
		// return time delay
		return pref.getLong(KEY_TIME_DELAY, 0);
	}

}
