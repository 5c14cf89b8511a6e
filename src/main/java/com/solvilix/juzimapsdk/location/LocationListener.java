package com.solvilix.juzimapsdk.location;

import android.location.Location;

/**
 * Receives the GPS fixes of LocationServices.
 */
public interface LocationListener {

    /**
     * Called on the main thread, since LocationServices asks for updates on the main looper.
     */
    void onLocationChanged(Location location);
}
