/*
 * Opens chat attachments from a stored Context: an image URL goes to AttachmentActivity, and a
 * location message is parsed into latitude, longitude and a name before being shown in a maps app.
 * For the map, the intent is first pinned to one maps activity. If no such activity is installed,
 * it is retried as a plain VIEW intent that any handler may take. If both fail, the user gets a
 * toast.
 */
package com.valneza.dudegenie.chat.attachment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentLauncher {
    private Context context;

    public AttachmentLauncher(Context context) {
        this.context = context;
    }

    /**
     * The activity reads an "IMAGES" string array extra, so the single URL is wrapped in a
     * one-element array; the fragment index 2 is passed through unchanged.
     */
    public void openImage(String imageUrl) {
        String[] IMAGES = new String[1];
        IMAGES[0] = imageUrl;
        Intent i = new Intent(context, AttachmentActivity.class);
        i.putExtra("FRAGMENT_INDEX", 2);
        i.putExtra("IMAGES", IMAGES);
        context.startActivity(i);
    }

    /**
     * Expects JSON with "LatLng" shaped like "lat/lng: (12.5,77.6)" and a "name"; a missing key,
     * "," or ")", or a non-numeric part shows an "Invalid Location" toast.
     */
    public void openLocation(String latLngJson) {
        try {
            JSONObject msg = new JSONObject(latLngJson);
            String latlng = msg.getString("LatLng");
            String name = msg.getString("name");

            // Coordinates are the text between "(" and "," and between "," and ")". A string
            // without these marks can throw StringIndexOutOfBoundsException.
            String lat = latlng.substring(latlng.indexOf("(") + 1, latlng.indexOf(","));
            String lng = latlng.substring(latlng.indexOf(",") + 1, latlng.indexOf(")"));
            launchMapActivity(Float.parseFloat(lat), Float.parseFloat(lng), name);
        } catch (JSONException | NumberFormatException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            Toast.makeText(context, "Invalid Location", Toast.LENGTH_SHORT).show();
        }
    }

    private void launchMapActivity(float lat, float lng, String title) {
        // With lat 12.5, lng 77.6 and title "Home", the query becomes loc:12.5, 77.6 (Home), and
        // the title is inserted as is.
        String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?q=loc:%s, %s (%s)", lat, lng, title);

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
        // Pinning the package and class makes startActivity throw ActivityNotFoundException when
        // that app is absent, which sends control to the fallback below.
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            try {
                // The same URI without a component, so Android may pick any activity that handles
                // VIEW for it.
                Intent unrestrictedIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                context.startActivity(unrestrictedIntent);
            } catch (ActivityNotFoundException innerEx) {
                Toast.makeText(context, "Please install a maps application", Toast.LENGTH_LONG).show();
            }

        }
    }
}
