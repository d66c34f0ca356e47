/*
 * Callers call getLocation, then check getIsGPSTrackingEnabled and read the coordinates.
 * getLocation picks a provider, copies its last known fix into the fields straight away, and asks
 * for one fresh fix on the main thread; onLocationChanged later overwrites the fields with it.
 * Until some fix arrives, both coordinates read 0.0 even though tracking reports enabled.
 */
package com.valneza.dudegenie.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * The device's position from the network or GPS provider; getLocation() reads the last known fix
 * and asks the provider for a fresh one.
 */
public class GPSTracker implements LocationListener {

    private Context mContext;
    private boolean isGPSTrackingEnabled = false;
    /**
     * A double field starts at 0.0 and keeps its last value when a later getLocation finds no
     * provider.
     */
    private double latitude;
    private double longitude;

    public GPSTracker(Context context) {
        mContext = context;
    }

    public void getLocation() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        String provider = null;
        // When both providers are on, the network provider wins.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        }
        // False when neither provider is enabled; the method then returns without touching the
        // coordinates.
        isGPSTrackingEnabled = provider != null;
        if (!isGPSTrackingEnabled) {
            return;
        }
        try {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                onLocationChanged(location);
            }
            // requestSingleUpdate delivers one fix and no more, so a new position needs another
            // getLocation call.
            locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
        } catch (SecurityException e) {
            // Without the location permission no position can be had.
            isGPSTrackingEnabled = false;
        }
    }

    public boolean getIsGPSTrackingEnabled() {
        return isGPSTrackingEnabled;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }
}
