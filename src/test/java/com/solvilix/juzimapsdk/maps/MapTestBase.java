/*
 * Sets up each map test. Before every test it builds a resumed plain Activity and places a new
 * MapView in it. The view is started as an app would start it, and the ShadowNativeMapView behind
 * its native view is kept so tests can read and set engine state. The main looper is then flushed.
 * The helpers send touches, run queued tasks and compare the camera.
 */
package com.solvilix.juzimapsdk.maps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.solvilix.juzimapsdk.camera.CameraPosition;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;

/**
 * A MapView filling an activity, created as an app creates it, on the engine stand-in.
 */
public abstract class MapTestBase {

    protected Activity activity;
    protected MapView mapView;
    protected ShadowNativeMapView engine;

    @Before
    public void startMap() {
        // setup() creates, starts and resumes the activity, but the MapView itself is not resumed
        // here; tests call mapView.onResume themselves when they need it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        mapView = new MapView(activity);
        activity.setContentView(mapView);
        mapView.onCreate(null, "test-style", "http://localhost:8080/");
        // The shadow is extracted only after onCreate, so the engine already holds the style and
        // server it was started with.
        engine = Shadow.extract(mapView.getNativeMapView());
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, so each call is timed as a new gesture.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * A tolerance of 1e-9 makes this an exact comparison of target and zoom.
     */
    protected void assertCamera(double latitude, double longitude, double zoom) {
        CameraPosition camera = mapView.getCameraPosition();
        assertEquals(latitude, camera.target.getLatitude(), 1e-9);
        assertEquals(longitude, camera.target.getLongitude(), 1e-9);
        assertEquals(zoom, camera.zoom, 1e-9);
    }
}
