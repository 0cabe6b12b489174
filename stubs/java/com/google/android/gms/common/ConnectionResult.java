// Plain stand-in for Google Play services for this app: a connection result (the stand-in's
// connections never fail, so it offers no resolution).
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public boolean hasResolution() {
        return false;
    }

    /**
     * This is empty here, whereas Play services starts the resolution's intent.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    }
}
