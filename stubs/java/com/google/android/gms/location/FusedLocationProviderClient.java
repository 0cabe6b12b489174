// Plain stand-in for Google Play services for this app: the last known location as a Task.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {

    private final Context mContext;

    FusedLocationProviderClient(Context context) {
        mContext = context;
    }

    public Task<Location> getLastLocation() {
        // This task is already complete, unlike Play services' asynchronous one.
        return new Task<>(LocationServices.lastKnownLocation(mContext));
    }
}
