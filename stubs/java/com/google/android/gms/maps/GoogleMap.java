// Plain stand-in for Google Play services for this app: a map that draws nothing and only keeps
// its camera position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class GoogleMap {

    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 0);

    GoogleMap() {
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.apply(mCameraPosition);
    }

    // Nothing is drawn, so the camera moves at once.
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }
}
