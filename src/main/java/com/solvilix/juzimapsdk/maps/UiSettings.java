/*
 * Passes each compass and logo setting on to the MapView that owns it. CameraTest expects gravity,
 * margins and size to end up in each view's FrameLayout layout params. It also expects a disabled
 * compass to stay shown but disabled.
 */
package com.solvilix.juzimapsdk.maps;

import android.support.annotation.NonNull;

/**
 * Settings of the compass and logo shown over the map.
 */
public class UiSettings {

    private final MapView mMapView;

    UiSettings(@NonNull MapView mapView) {
        mMapView = mapView;
    }

    public void setCompassEnabled(boolean enabled) {
        mMapView.setCompassEnabled(enabled);
    }

    public void setCompassGravity(int gravity) {
        mMapView.setCompassGravity(gravity);
    }

    public void setCompassMargins(int left, int top, int right, int bottom) {
        mMapView.setCompassMargins(left, top, right, bottom);
    }

    public void setCompassSize(int width, int height) {
        mMapView.setCompassSize(width, height);
    }

    /**
     * Unlike the compass, a disabled logo is hidden as GONE, and enabling it makes it VISIBLE
     * again.
     */
    public void setLogoEnabled(boolean enabled) {
        mMapView.setLogoEnabled(enabled);
    }

    public void setLogoGravity(int gravity) {
        mMapView.setLogoGravity(gravity);
    }

    public void setLogoMargins(int left, int top, int right, int bottom) {
        mMapView.setLogoMargins(left, top, right, bottom);
    }

    public void setLogoSize(int width, int height) {
        mMapView.setLogoSize(width, height);
    }
}
