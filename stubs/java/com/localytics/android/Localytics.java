// Stand-in for the Localytics Android SDK (com.localytics.android.Localytics), written for this
// project; not the vendor's code. Analytics calls are only logged. registerPush registers the
// device with the GCM stand-in for the sender and keeps the registration id, as
// setPushRegistrationId does.
package com.localytics.android;

import android.app.ActivityThread;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.Map;

public class Localytics {

    private static final String TAG = "Localytics";

    private static String pushRegistrationId;

    public static void tagEvent(String event) {
        Log.d(TAG, "tagEvent " + event);
    }

    public static void tagEvent(String event, Map<String, String> attributes) {
        Log.d(TAG, "tagEvent " + event + " " + attributes);
    }

    public static void tagScreen(String screen) {
        Log.d(TAG, "tagScreen " + screen);
    }

    public static void setCustomerId(String customerId) {
        Log.d(TAG, "setCustomerId " + customerId);
    }

    public static void setIdentifier(String key, String value) {
        Log.d(TAG, "setIdentifier " + key + "=" + value);
    }

    public static void setCustomerEmail(String email) {
        Log.d(TAG, "setCustomerEmail " + email);
    }

    public static void setCustomerFullName(String fullName) {
        Log.d(TAG, "setCustomerFullName " + fullName);
    }

    public static void registerPush(String senderId) {
        try {
            setPushRegistrationId(GoogleCloudMessaging.getInstance(ActivityThread.currentApplication()).register(senderId));
        } catch (IOException e) {
            Log.e(TAG, "registerPush failed", e);
        }
    }

    public static void setPushRegistrationId(String registrationId) {
        Log.d(TAG, "setPushRegistrationId " + registrationId);
        pushRegistrationId = registrationId;
    }

    public static String getPushRegistrationId() {
        return pushRegistrationId;
    }
}
