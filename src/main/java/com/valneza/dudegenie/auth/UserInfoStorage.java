/*
 * Keeps the user's phone number and two sign-in flags, verified and OTP requested, in a private
 * SharedPreferences file; the getters fall back to null for the phone and false for each flag when
 * nothing has been stored yet.
 */
package com.valneza.dudegenie.auth;

import android.content.Context;
import android.content.SharedPreferences;

public class UserInfoStorage {
    private static final String PREF_NAME = "InstaMojoUserInfo";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_VERIFIED = "verified";
    public static final String KEY_OTP_REQUESTED = "otp_requested";

    // Shared Preferences
    SharedPreferences pref;

    SharedPreferences.Editor editor;
    Context context;

    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    public UserInfoStorage(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // Every setter reuses this one editor and calls commit(), which writes synchronously, so a
        // new instance built right after a setter returns reads the new value.
        editor = pref.edit();
    }

    public void setUserPhone(String userPhone) {
        editor.putString(KEY_PHONE, userPhone);
        editor.commit();
    }

    public String getUserPhone(){
        return pref.getString(KEY_PHONE,null);
    }

    public void setUserVerified(boolean verified) {
        editor.putBoolean(KEY_VERIFIED, verified);
        editor.commit();
    }

    public boolean getUserVerified(){
        return pref.getBoolean(KEY_VERIFIED,false);
    }
    public void setOTPRequested(boolean otp) {
        editor.putBoolean(KEY_OTP_REQUESTED, otp);
        editor.commit();
    }

    public boolean getOTPRequested(){
        return pref.getBoolean(KEY_OTP_REQUESTED,false);
    }
}
