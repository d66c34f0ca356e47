/*
 * Wraps the app's private "AppInfo" preference file, reading the installed version name and code
 * from the package manager once, at construction, and comparing or storing them there. One shared
 * editor serves every setter, and each setter commits synchronously before returning, so a
 * following getter sees the new value. The file also holds flags for first run, hard update, popup
 * and tag refresh, two timestamps and a tag string. isAppUpdated compares against the stored code,
 * so it keeps returning true until setAppVersion stores the installed code.
 */
package com.valneza.dudegenie.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

public class AppInfoStorage {
	
	// Sharedpref file name
	private static final String PREF_NAME = "AppInfo";
	
	// All Shared Preferences Keys
	public static final String KEY_FIRST_RUN = "firstRun";	// (Boolean) Whether it's the first run or not  
	public static final String KEY_VERSION_NAME = "versionName";	// (String) App Version Name 
	public static final String KEY_VERSION_CODE = "versionCode";	// (Integer) App Version Code 
	public static final String KEY_HARD_UPDATE_FAILED = "isAppUpdateFailed";	// (Boolean) Indicates whether hard update failed when it was tried out for the first time 
	public static final String KEY_SHOW_POPUP = "showPopup";	// (Boolean) Indicates whether popup has to be shown or not on launch
	public static final String KEY_LAST_SUCCESSFUL_UPDATE_REQUEST = "lastSuccessfulUpdateRequest";
	public static final String KEY_TAG = "tags";
	public static final String KEY_TAG_UPDATE_REQUIRED = "tagUpdateRequired";
	public static final String KEY_TAG_UPDATE_TIME = "tagUpdateTime";
	
	// Shared Pref mode
	int PRIVATE_MODE = Context.MODE_PRIVATE;
	
	/**
	 * Both this and the editor below are created once in the constructor, and every setter writes
	 * and commits through that single editor.
	 */
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	Context _context;
	/**
	 * These stay null if the package lookup in the constructor fails.
	 */
	String versionName = null;
	Integer versionCode = null;
	
	// Constructor
	public AppInfoStorage(Context context){
		this._context = context;
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit();
		// getPackageInfo is called twice with flags 0. On NameNotFoundException the trace is
		// printed and both version fields keep their null start values.
		try {
			versionName = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0 ).versionName;
			versionCode = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0 ).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public void setAppVersion() {
		editor.putString(KEY_VERSION_NAME, versionName);
		editor.putInt(KEY_VERSION_CODE, versionCode);
		editor.commit();
	}
	
	public String getAppVersionName() {
		return pref.getString(KEY_VERSION_NAME, null);
	}
	
	public Integer getAppVersionCode() {
		// Defaults to 1 when no code has been stored, so before setAppVersion ever runs, any
		// installed code above 1 counts as an update.
		return pref.getInt(KEY_VERSION_CODE, 1);
	}
	
	/**
	 * Returns true only on the first call; later calls return false
	 */
	public boolean isFirstRun() {
		// Reads the literal key "isFirstRun" with default true, and commits false before
		// returning, so the flip is on disk before the caller acts on the result.
		boolean isFirstRun = pref.getBoolean("isFirstRun", true);
		if(isFirstRun) {
			editor.putBoolean("isFirstRun", false).commit();
		}
		return isFirstRun;
	}
	
	public boolean isAppUpdated() {
		Log.d("versionCode="+versionCode, "getAppVersionCode="+getAppVersionCode());
		// Example: installed code 12 against stored code 11 gives true; once setAppVersion stores
		// 12, the same check gives false.
		if(versionCode > getAppVersionCode())
			return true;
		else
			return false;
	}
	
	public void setHardUpdateSuccess(boolean update) {
		editor.putBoolean(KEY_HARD_UPDATE_FAILED, update);
		editor.commit();
	}
	
	public boolean isHardUpdateSuccess() {
		// Reads the hard-update key, which is false when it was never written.
		return pref.getBoolean(KEY_HARD_UPDATE_FAILED, false);
	}
	
	public void setShowPopup(boolean update) {
		editor.putBoolean(KEY_SHOW_POPUP, update);
		editor.commit();
	}
	
	public boolean getShowPopup() {
		return pref.getBoolean(KEY_SHOW_POPUP, false);
	}

	public Long getLastSuccessfulUpdate() {
		// A value of 0 means no successful update time has been stored.
		return pref.getLong(KEY_LAST_SUCCESSFUL_UPDATE_REQUEST, 0L);
	}

	public void setLastSuccessfulUpdate(long time) {
		editor.putLong(KEY_LAST_SUCCESSFUL_UPDATE_REQUEST, time);
		editor.commit();
	}
	
	public String getTags() {
		return pref.getString(KEY_TAG, "");
	}
	
	public void setTags(String tags) {
		editor.putString(KEY_TAG, tags);
		editor.commit();
	}
	
	public boolean isTagUpdateRequired() {
		// Defaults to true, so tags count as due for refresh until setTagUpdateRequired(false) has
		// been stored.
		return pref.getBoolean(KEY_TAG_UPDATE_REQUIRED, true);
	}
	
	public void setTagUpdateRequired(boolean reqd) {
		editor.putBoolean(KEY_TAG_UPDATE_REQUIRED, reqd);
		editor.commit();
	}
	
	public long getTagUpdateTime() {
		return pref.getLong(KEY_TAG_UPDATE_TIME, 0L);
	}
	
	public void setTagUpdateTime(long time) {
		editor.putLong(KEY_TAG_UPDATE_TIME, time);
		editor.commit();
	}
}
