package com.solvilix.juzimapsdk.camera;

import android.support.annotation.NonNull;

import com.solvilix.juzimapsdk.maps.MapView;

/**
 * A change of the camera, handed to MapView.moveCamera and MapView.animateCamera.
 */
public interface CameraUpdate {

    /**
     * Returns the absolute position to go to; the map view it will apply to is passed in.
     */
    CameraPosition getCameraPosition(@NonNull MapView mapView);
}
