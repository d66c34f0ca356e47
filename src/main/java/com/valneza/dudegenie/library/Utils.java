package com.valneza.dudegenie.library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class Utils {
	
	//Function to Check for Internet Connectivity
		public static boolean isNetworkAvailable(Context context) {
			// Starts false so the method only reports a connection when the connectivity service
			// returns an active, connected network.
			boolean result = false;
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
				result = false;
			} else {
				result = true;
			}
			
			if(!result) {
				// Shows a short toast on every failed check, so callers must not show their own
				// message too.
				Toast.makeText(context, "Internet connection not available", Toast.LENGTH_SHORT).show();
			}
			return result ;
		}
}
