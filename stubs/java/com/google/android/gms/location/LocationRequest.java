// Plain stand-in for Google Play services for this app: a holder of update settings.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int mPriority;
    /**
     * Left unset, this stays 0 here, while Play services starts a created request at one hour.
     */
    private long mInterval;
    private long mFastestInterval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    public long getInterval() {
        return mInterval;
    }
}
