// Stand-in for Google Maps' screen projection, which can't be had here: the visible region is a
// plain box around the camera target. Its half-size is 0.05 degrees at zoom 16 and doubles for each
// zoom level below that (halves above), capped at 45 degrees.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public class Projection {
    private final CameraPosition camera;

    Projection(CameraPosition camera) {
        this.camera = camera;
    }

    public VisibleRegion getVisibleRegion() {
        double half = Math.min(0.05 * Math.pow(2, 16 - camera.zoom), 45);
        LatLng t = camera.target;
        LatLng southwest = new LatLng(t.latitude - half, t.longitude - half);
        LatLng northeast = new LatLng(t.latitude + half, t.longitude + half);
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }
}
