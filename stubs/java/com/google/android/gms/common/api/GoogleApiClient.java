// Plain stand-in for Google Play services for this app: connect() succeeds at once and calls
// onConnected.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    private final Context mContext;
    private final ConnectionCallbacks mConnectionCallbacks;
    private boolean mConnected;

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private GoogleApiClient(Context context, ConnectionCallbacks connectionCallbacks) {
        mContext = context;
        mConnectionCallbacks = connectionCallbacks;
    }

    public Context getContext() {
        return mContext;
    }

    public void connect() {
        mConnected = true;
        // Here the callback runs before connect() returns, with a null Bundle; in Play services
        // connect() returns at once and onConnected comes later.
        if (mConnectionCallbacks != null)
            mConnectionCallbacks.onConnected(null);
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public static class Builder {

        private final Context mContext;
        private ConnectionCallbacks mConnectionCallbacks;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks connectionCallbacks) {
            // Only the last callbacks object is kept; the library keeps every one added.
            mConnectionCallbacks = connectionCallbacks;
            return this;
        }

        // Connecting never fails here, so the listener is not kept.
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mContext, mConnectionCallbacks);
        }
    }
}
