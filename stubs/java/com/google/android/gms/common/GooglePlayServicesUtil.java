// Stand-in for Google Play services (com.google.android.gms.common.GooglePlayServicesUtil),
// written for this project; not the vendor's code.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GooglePlayServicesUtil {

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google sign-in failed (error " + errorCode + "): no Google account is set up")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
