/*
 * Holds a position in degrees that cannot be changed once built; the no-argument constructor
 * leaves both values at 0.
 */
package com.solvilix.juzimapsdk.geometry;

/**
 * A geographic position in degrees.
 */
public class LatLng {

    private double latitude;
    private double longitude;

    public LatLng() {
    }

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
