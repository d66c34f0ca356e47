// Stand-in for Google Play services (com.google.android.gms.common.api.GoogleApiClient), written
// for this project; not the vendor's code. Before a tap on SignInButton has chosen an account,
// connect() fails with sign-in-required and a resolution (the app then waits for the tap). After
// the tap it connects when the sign-in setting names an account (key google.id), and otherwise
// fails with no resolution.
package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;

import stubs.signin.SignInSettings;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private ConnectionCallbacks connectionCallbacks;
        private OnConnectionFailedListener connectionFailedListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Only the last listener passed is kept, while the library keeps each one added.
         */
        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            connectionCallbacks = listener;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            connectionFailedListener = listener;
            return this;
        }

        /**
         * The API and its options are ignored; the library records them, and its build() fails
         * when no API was added.
         */
        public Builder addApi(Object api, Object options) {
            return this;
        }

        public Builder addScope(String scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, connectionCallbacks, connectionFailedListener);
        }
    }

    private final Context context;
    private final ConnectionCallbacks connectionCallbacks;
    private final OnConnectionFailedListener connectionFailedListener;
    private boolean connecting;
    private boolean connected;

    private GoogleApiClient(Context context, ConnectionCallbacks connectionCallbacks,
                            OnConnectionFailedListener connectionFailedListener) {
        this.context = context;
        this.connectionCallbacks = connectionCallbacks;
        this.connectionFailedListener = connectionFailedListener;
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connecting = false;
                if (!SignInSettings.googleAccountChosen) {
                    PendingIntent chooser = PendingIntent.getActivity(context, 0,
                            new Intent(Settings.ACTION_ADD_ACCOUNT), PendingIntent.FLAG_IMMUTABLE);
                    connectionFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, chooser));
                } else if (SignInSettings.get("google.id") == null) {
                    connectionFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, null));
                } else {
                    connected = true;
                    connectionCallbacks.onConnected(null);
                }
            }
        });
    }

    /**
     * A connect() still pending is not cancelled here, so its posted check still runs and can
     * report connected or failed; in the library, disconnect also ends a connection attempt.
     */
    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }
}
