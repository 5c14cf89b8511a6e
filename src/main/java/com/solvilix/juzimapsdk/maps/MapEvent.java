/*
 * Turns touch input on a MapView into calls on its NativeMapView, and also reports network
 * reachability and user location. onTouchEvent maps down, move and up events to touch-begin, move
 * and end calls or to pan calls, keeping the last positions it sent in fields so each two-finger
 * call also carries the previous positions. Every handled event is then passed to a gesture
 * detector, whose listener sends taps and double taps to the native view and long presses, as
 * LatLng, to the map's long-click listener. Reachability is sent once at construction and then by
 * a receiver that exists only between onResume and onPause.
 */
package com.solvilix.juzimapsdk.maps;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.solvilix.juzimapsdk.geometry.LatLng;
import com.solvilix.juzimapsdk.location.LocationListener;
import com.solvilix.juzimapsdk.location.LocationServices;

public class MapEvent {

    private static final String LOG_TAG = "MapEvent";

    // Data members
    private MapView mMapView = null;
    /**
     * Taken from the map view in the constructor, so the MapView must create its native view
     * before it constructs this object.
     */
    private NativeMapView mNativeMapView = null;
    private GestureDetectorCompat mGestureDetector = null;
    /**
     * Non-null only between onResume and onPause; onPause unregisters whatever onResume
     * registered, so the two calls must alternate with onResume first.
     */
    private ConnectivityReceiver mConnectivityReceiver = null;
    private boolean showUserLocation = false;

    // Positions of both pointers as last sent to the core, the previous positions of the next
    // two-finger move or end.
    private double mLastPointer0X = 0.0f;
    private double mLastPointer0Y = 0.0f;
    private double mLastPointer1X = 0.0f;
    private double mLastPointer1Y = 0.0f;

    /**
     * Created on the first enable and then kept, so the instance removed on disable is the same
     * one that was added.
     */
    private GpsLocationListener userLocationListener=null;

    // Public methods
    public MapEvent(@NonNull MapView mapView) {

        mMapView = mapView;

        // Connect members
        mNativeMapView = mMapView.getNativeMapView();

        // Configure gesture detector
        mGestureDetector = new GestureDetectorCompat(mMapView.getContext(), new MapEvent.GestureListener());
        // Needed for GestureListener.onLongPress to fire.
        mGestureDetector.setIsLongpressEnabled(true);

        // Report the current connectivity state to the core.
        onConnectivityChanged(isConnected());
    }

    public void onPause() {
        mMapView.getContext().unregisterReceiver(mConnectivityReceiver);
        mConnectivityReceiver = null;
    }

    @UiThread
    public void onResume() {

        // Hook up a receiver to notify the core of connectivity state changes.
        mConnectivityReceiver = new ConnectivityReceiver();
        mMapView.getContext().registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public boolean onTouchEvent(@NonNull MotionEvent event) {
        int pointerCount = event.getPointerCount();
        double pointer0_x = 0.0f;
        double pointer0_y = 0.0f;
        double pointer1_x = 0.0f;
        double pointer1_y = 0.0f;

        double last_pointer0_x = 0.0f;
        double last_pointer0_y = 0.0f;
        double last_pointer1_x = 0.0f;
        double last_pointer1_y = 0.0f;

        // Only events with no button pressed or only the primary button are handled; for the rest
        // this returns false, and MapView then falls back to the default view handling.
        if ((event.getButtonState() == 0) || (event.getButtonState() == MotionEvent.BUTTON_PRIMARY)) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    // getX() with no index reads pointer 0. With one finger at (100,200), pointer
                    // 1 copies pointer 0, so onTouchBegin receives (100,200) eight times. When a
                    // second finger lands at (300,400), the begin call is repeated with pointer 1
                    // at (300,400), and the stored positions are reset for the next move.
                    if (pointerCount > 0) {
                        pointer0_x = event.getX();
                        pointer0_y = event.getY();
                        pointer1_x = pointer0_x;
                        pointer1_y = pointer0_y;
                        if (pointerCount > 1) {
                            pointer1_x = event.getX(1);
                            pointer1_y = event.getY(1);
                        }
                        mLastPointer0X = pointer0_x;
                        mLastPointer0Y = pointer0_y;
                        mLastPointer1X = pointer1_x;
                        mLastPointer1Y = pointer1_y;
                        mNativeMapView.onTouchBegin(pointer0_x, pointer0_y, pointer0_x, pointer0_y, pointer1_x, pointer1_y, pointer1_x, pointer1_y);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only pointer indexes 0 and 1 are read; any further fingers are ignored.
                    // Example: stored (100,200) and (300,400), now (110,200) and (290,400) gives
                    // onTouchMove(110,200,100,200,290,400,300,400), and the new pair becomes the
                    // stored pair.
                    if (pointerCount >= 2) {
                        pointer0_x = event.getX(0);
                        pointer0_y = event.getY(0);
                        pointer1_x = event.getX(1);
                        pointer1_y = event.getY(1);
                        // The "last" positions are those sent with the previous event, so the
                        // move delta covers the whole step since then.
                        last_pointer0_x = mLastPointer0X;
                        last_pointer0_y = mLastPointer0Y;
                        last_pointer1_x = mLastPointer1X;
                        last_pointer1_y = mLastPointer1Y;
                        mLastPointer0X = pointer0_x;
                        mLastPointer0Y = pointer0_y;
                        mLastPointer1X = pointer1_x;
                        mLastPointer1Y = pointer1_y;
                        mNativeMapView.onTouchMove(pointer0_x, pointer0_y, last_pointer0_x, last_pointer0_y, pointer1_x, pointer1_y,
                                last_pointer1_x, last_pointer1_y);
                    } else {
                        // A one-finger move sends only the absolute position and leaves the stored
                        // pointer fields untouched.
                        if (pointerCount == 1) {
                            pointer0_x = event.getX();
                            pointer0_y = event.getY();
                            mNativeMapView.onPan(pointer0_x, pointer0_y);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                    // ACTION_CANCEL is handled like lifting the finger, so an interrupted drag
                    // still ends the pan or the two-finger gesture; lifting one of two fingers
                    // ends the two-finger gesture.
                    if (pointerCount == 1) {
                        pointer0_x = event.getX();
                        pointer0_y = event.getY();
                        mNativeMapView.onPanEnd(pointer0_x, pointer0_y);
                    } else if (pointerCount >= 2) {
                        pointer0_x = event.getX(0);
                        pointer0_y = event.getY(0);
                        pointer1_x = event.getX(1);
                        pointer1_y = event.getY(1);
                        // Same rule as on move: the previous positions are those sent last.
                        last_pointer0_x = mLastPointer0X;
                        last_pointer0_y = mLastPointer0Y;
                        last_pointer1_x = mLastPointer1X;
                        last_pointer1_y = mLastPointer1Y;
                        mNativeMapView.onTouchEnd(pointer0_x, pointer0_y, last_pointer0_x, last_pointer0_y, pointer1_x, pointer1_y,
                                last_pointer1_x, last_pointer1_y);
                    }
                    break;
                default:
                    break;
            }
            // Every handled event also reaches the detector after the native calls. Because onDown
            // returns true, ACTION_DOWN returns true here, which makes the view consume the
            // gesture and receive its later events.
            return mGestureDetector.onTouchEvent(event);
        }
        return false;
    }

    private boolean isConnected() {
        // If there is no active network this returns false, as it does for a network that is
        // neither connected nor connecting.
        ConnectivityManager connectivityManager = (ConnectivityManager) mMapView.getContext().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting());
    }

    private void onConnectivityChanged(boolean connected) {
        mNativeMapView.setReachability(connected);
    }

    public void enableLocation(boolean enable) {
        LocationServices locationServices = LocationServices.getLocationServices(mMapView.getContext());
        if (enable) {
            // Any known last fix is pushed at once, so the marker appears before the first update
            // arrives.
            Location lastLocation = locationServices.getLastLocation();
            if (lastLocation != null) {
                mMapView.setUserLocation(lastLocation);
            }

            // Turn on GPS traces
            if(userLocationListener==null){
                userLocationListener=new GpsLocationListener();
            }
            locationServices.addLocationListener(userLocationListener);
        } else {
            // Turn off GPS traces
            locationServices.removeLocationListener(userLocationListener);
        }
        // Enable or disable GPS
        locationServices.toggleGPS(enable);
    }

    /**
     * Reports the GPS state held by LocationServices, not whether the listener is registered.
     * MapView.setMyLocationEnabled reads it to decide whether the native view shows the location.
     */
    public boolean isLocation(){
        LocationServices locationServices = LocationServices.getLocationServices(mMapView.getContext());
        return locationServices.isGPSEnabled();
    }

    private class GpsLocationListener implements LocationListener {
        public GpsLocationListener(){
        }
        @Override
        public void onLocationChanged(Location location) {
            // MapView.onLocationChanged stores the fix, moves the native marker, centres the map
            // at zoom 17 on the first fix, and notifies its location listener.
            mMapView.onLocationChanged(location);
        }
    }

    // Classes
    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // A missing extra defaults to false, so it counts as connected.
                boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                onConnectivityChanged(!noConnectivity);
            }
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        @SuppressLint("ResourceType")
        public boolean onDown(MotionEvent motionEvent) {
            // The detector returns this value for ACTION_DOWN; returning false would cause the
            // rest of the gesture to be lost.
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent motionEvent) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            // The coordinates are view pixels, passed to the native view unconverted.
            mNativeMapView.onDoubleTap(motionEvent.getX(), motionEvent.getY());
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            // Fires only once the double-tap timeout passes with no second tap, so a double tap
            // never also produces a single tap.
            mNativeMapView.onSingleTap(motionEvent.getX(), motionEvent.getY());
            return true;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
            MapView.OnMapLongClickListener onMapLongClickListener=mMapView.getOnMapLongClickListener();
            if(onMapLongClickListener!=null){
                // fromScreenLocation returns an empty LatLng once the map view is destroyed.
                LatLng point= mMapView.fromScreenLocation(new PointF(motionEvent.getX(), motionEvent.getY()));
                onMapLongClickListener.onMapLongClick(point);
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Panning and zooming are driven by onTouchEvent's own native calls; fling and scroll
            // are only consumed here.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

    }
}
