// Stand-in for Splunk MINT (com.splunk.mint.Mint), written for this project; not the vendor's
// code. Crash reporting is not sent anywhere; the call is logged.
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public class Mint {

    public static void initAndStartSession(Context context, String apiKey) {
        Log.d("Mint", "initAndStartSession");
    }
}
