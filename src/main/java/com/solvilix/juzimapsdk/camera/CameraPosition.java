package com.solvilix.juzimapsdk.camera;

import com.solvilix.juzimapsdk.geometry.LatLng;

/**
 * The position of the map's camera: where it looks, its zoom, tilt and bearing.
 */
public final class CameraPosition {

    public final LatLng target;
    public final double zoom;
    public final double tilt;
    public final double bearing;

    public CameraPosition(LatLng target, double zoom, double tilt, double bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    public static final class Builder {

        /**
         * Stored as given and read only in build(), so changes to the array before then show in
         * the result.
         */
        private final double[] values;

        /**
         * @param values {latitude, longitude, heading, pitch, zoom}, as NativeMapView.getCameraValues
         *               gives them.
         */
        public Builder(double[] values) {
            this.values = values;
        }

        public CameraPosition build() {
            // The array order differs from the constructor's: heading becomes bearing and pitch
            // becomes tilt. {31.2, 121.5, 45, 20, 10} gives zoom 10, tilt 20, bearing 45.
            return new CameraPosition(new LatLng(values[0], values[1]), values[4], values[3], values[2]);
        }
    }
}
