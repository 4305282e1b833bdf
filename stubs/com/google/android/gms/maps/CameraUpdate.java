// Stand-in for a Google Maps camera move, which can't be had here: a target and a zoom level that
// GoogleMap.animateCamera applies at once.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
