/*
 * Takes GPS fixes from Android's LocationManager and passes each one to the library's
 * LocationListeners. toggleGPS(true) registers this object with the manager, and onLocationChanged
 * stores each fix before fanning it out. getLocationServices hands one shared instance to all
 * callers with the same application context, so they share its listeners and its last fix. GPS
 * updates need fine location permission, which checkPermissions checks, or asks for, before GPS is
 * turned on.
 */
package com.solvilix.juzimapsdk.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * GPS updates from Android's LocationManager, handed on to the library's LocationListeners; one
 * instance for the application.
 */
public class LocationServices implements android.location.LocationListener {

    /**
     * The activity's onRequestPermissionsResult gets this code back with the user's answer.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;

    private static LocationServices instance;

    private final Context mContext;
    private final LocationManager mLocationManager;
    /**
     * Iteration works on a snapshot, so a listener that adds or removes listeners during
     * onLocationChanged does not disturb the loop.
     */
    private final CopyOnWriteArrayList<LocationListener> mListeners = new CopyOnWriteArrayList<>();
    private boolean mGpsEnabled = false;
    private Location mLastLocation = null;

    private LocationServices(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationServices getLocationServices(Context context) {
        Context application = context.getApplicationContext();
        // A new instance is built only on the first call or when the application context differs;
        // otherwise callers share the existing one.
        if (instance == null || instance.mContext != application) {
            instance = new LocationServices(application);
        }
        return instance;
    }

    /**
     * True when fine location is granted; otherwise the activity asks the user for it.
     */
    public static boolean checkPermissions(Activity activity) {
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Returns false at once because the answer arrives later, so callers must ask again once
        // the permission is granted.
        activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
        return false;
    }

    public void addLocationListener(LocationListener listener) {
        // Duplicates are ignored, so each listener gets every fix once.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeLocationListener(LocationListener listener) {
        mListeners.remove(listener);
    }

    public void toggleGPS(boolean enableGPS) {
        if (enableGPS) {
            // A minimum time of 0 ms and a distance of 0 m request every fix, and the main looper
            // means callbacks run on the UI thread.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
            mGpsEnabled = true;
        } else {
            mLocationManager.removeUpdates(this);
            mGpsEnabled = false;
        }
    }

    public boolean isGPSEnabled() {
        return mGpsEnabled;
    }

    /**
     * The last fix received, or else the last GPS location Android knows, or null.
     */
    public Location getLastLocation() {
        // Until the first fix arrives, Android's cached GPS location is returned, and it can be
        // null.
        if (mLastLocation == null) {
            return mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        return mLastLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The fix is stored before dispatch so a listener that calls getLastLocation sees this
        // fix.
        mLastLocation = location;
        for (LocationListener listener : mListeners) {
            listener.onLocationChanged(location);
        }
    }
}
