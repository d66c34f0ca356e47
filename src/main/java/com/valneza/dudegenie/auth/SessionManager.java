package com.valneza.dudegenie.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Wraps the "ForU" preferences file; one editor is made per instance and every write commits at
 * once.
 */
public class SessionManager  {
    // SharedPref file name
    private static final String PREF_NAME = "ForU";
    // Shared Preferences
    SharedPreferences pref;
    // Editor for Shared preferences
    SharedPreferences.Editor editor;
    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    // All Shared Preferences Keys
    private static final String IS_LOGIN = "IsLoggedIn";
    // User name (make variable public to access from outside)
    public static final String KEY_NAME = "name";
    // Email address (make variable public to access from outside)
    public static final String KEY_EMAIL = "email";
    //Genie Id (make variable public to access from outside)
    public static final String KEY_GENIE_ID = "cid";
    // User UID
    public static final String KEY_UID = "uid";
    // User GENDER
    public static final String KEY_GENDER = "gender";
    // User Profile Pic URL
    public static final String KEY_PIC = "pic";
    // User OAuth
    public static final String KEY_OAUTH = "oauth";
    // User Provider
    public static final String KEY_PROVIDER = "provider";


    /**
     * constructor
     **/
    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Create login session
     **/
    public void createLoginSession(String name, String uid, String gender, String email, String pic, String oauth, String provider) {
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);
        // Storing name in pref
        editor.putString(KEY_NAME, name);
        // Storing uid in pref
        editor.putString(KEY_UID, uid);
        // Storing gender in pref
        editor.putString(KEY_GENDER, gender);
        // Storing email in pref
        editor.putString(KEY_EMAIL, email);
        // Storing pic in pref
        editor.putString(KEY_PIC, pic);
        // Storing OAuth in pref
        editor.putString(KEY_OAUTH, oauth);
        // Storing provider in pref
        editor.putString(KEY_PROVIDER, provider);
        // After all entry,commit to file.
        editor.commit();
    }

    /**
     * Create user session by cid
     **/
    public void setGenieId(String cid) {
        // The Genie id is kept apart from login data, but logoutUser's clear() removes it too.
        editor.putString(KEY_GENIE_ID, cid);;
        editor.commit();
    }

    public String getGenieId(){
        // Returns null, not an empty string, when no id has been set.
        return pref.getString(KEY_GENIE_ID, null);
    }
    /**
     * Check login method
     * to check user login status
     * If not logged in it will redirect user to login page
     * If logged in but no OTP was requested, it finishes the activity
     **/
    public void checkLogin(Activity activity) {
        // Check login status
        if (!isLoggedIn()) {
            // login page
            Intent i = new Intent(_context, LoginActivity.class);
            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Add new Flag to start new Activity
            _context.startActivity(i);
            // The calling activity is finished so back cannot return to a screen that needs login.
            activity.finish();
            return;
        } else {
            // user is already logged in.
            if (!new UserInfoStorage(activity).getOTPRequested()) {
                // OTP Request Pending.
                String userPhone = new UserInfoStorage(activity).getUserPhone();
                // This branch has no body; the phone check does nothing.
                if (userPhone != null && !userPhone.isEmpty()) {
                }
                // A logged-in user whose OTP was not requested also has the calling activity
                // finished.
                activity.finish();
                return;
            }
        }

    }

    /**
     * Get stored session data
     **/
    public HashMap<String, String> getUserDetails() {
        // Missing keys come back as empty strings, never null.
        HashMap<String, String> user = new HashMap<String, String>();
        // user name
        user.put(KEY_NAME, pref.getString(KEY_NAME, ""));
        // user email id
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, ""));
        // user uid
        user.put(KEY_UID, pref.getString(KEY_UID, ""));
        // user gender
        user.put(KEY_GENDER, pref.getString(KEY_GENDER, ""));
        // user profile pic
        user.put(KEY_PIC, pref.getString(KEY_PIC, ""));
        // user oauth
        user.put(KEY_OAUTH, pref.getString(KEY_OAUTH, ""));
        // user provider
        user.put(KEY_PROVIDER, pref.getString(KEY_PROVIDER, ""));
        // return user
        return user;
    }

    /**
     * Clear session details
     **/
    public void logoutUser() {
        // Clearing all data from Shared Preferences
        editor.clear();
        // clear() drops every key in the file, the login flag and Genie id included, before the
        // login screen starts.
        editor.commit();
        // After logout redirect user to Login Activity
        Intent i = new Intent(_context, LoginActivity.class);
        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Add new Flag to start new Activity
        _context.startActivity(i);
    }

    /**
     * Quick check for login
     **/
    // Get Login State
    public boolean isLoggedIn() {
        // False when nothing is stored, such as on first run or after logout.
        return pref.getBoolean(IS_LOGIN, false);
    }
}
