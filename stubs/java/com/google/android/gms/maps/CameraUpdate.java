// Plain stand-in for Google Play services for this app: a change of the camera's target and/or zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {

    private final LatLng mTarget; // null keeps the target
    private final float mZoom; // NaN keeps the zoom

    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    CameraPosition apply(CameraPosition from) {
        return new CameraPosition(mTarget != null ? mTarget : from.target, Float.isNaN(mZoom) ? from.zoom : mZoom);
    }
}
