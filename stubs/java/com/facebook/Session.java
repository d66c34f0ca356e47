// Stand-in for the Facebook Android SDK 3 (com.facebook.Session), written for this project; not
// the vendor's code. A session opens for the account named by the sign-in setting
// (stubs.signin.SignInSettings, keys facebook.*); with none set, the login fails.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

import stubs.signin.SignInSettings;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private String accessToken;

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void closeAndClearTokenInformation() {
        // No status callback hears of the close here, unlike the SDK, which calls its callbacks
        // with CLOSED.
        state = SessionState.CLOSED;
        accessToken = null;
    }

    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        // The stand-in logs in without an activity of its own, so no result is ever its own.
        return false;
    }

    /** Logs in the configured account; returns the error, or null when the session opened. */
    public FacebookException open(StatusCallback callback) {
        FacebookException error = null;
        if (SignInSettings.get("facebook.id") != null) {
            state = SessionState.OPENED;
            accessToken = UUID.randomUUID().toString();
        } else {
            state = SessionState.CLOSED_LOGIN_FAILED;
            error = new FacebookException("Log in failed: no Facebook account is set up");
        }
        if (callback != null) {
            callback.call(this, state, error);
        }
        return error;
    }
}
