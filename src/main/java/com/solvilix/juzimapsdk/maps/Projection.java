/*
 * Converts between screen pixels and positions by asking the MapView it was built with. The
 * constructor is package-private, so only code in this package can create one.
 */
package com.solvilix.juzimapsdk.maps;

import android.graphics.PointF;
import android.support.annotation.NonNull;

import com.solvilix.juzimapsdk.geometry.LatLng;

/**
 * Converts between screen pixels of the MapView and geographic positions.
 */
public class Projection {

    private final MapView mMapView;

    Projection(@NonNull MapView mapView) {
        mMapView = mapView;
    }

    public LatLng fromScreenLocation(@NonNull PointF point) {
        return mMapView.fromScreenLocation(point);
    }

    public PointF toScreenLocation(@NonNull LatLng location) {
        return mMapView.toScreenLocation(location);
    }
}
