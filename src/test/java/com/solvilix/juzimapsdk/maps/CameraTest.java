/*
 * Checks camera control on a MapView whose engine is ShadowNativeMapView, reading results back
 * through getCameraPosition or the engine's fields. The tests cover setView and zoom steps, the
 * compass reset, and zoom limits before and after destroy. They also cover moveCamera and
 * animateCamera with their callbacks and duration, projection round trips and long presses. The
 * last test checks that UiSettings reaches the compass and logo layout params.
 */
package com.solvilix.juzimapsdk.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.solvilix.juzimapsdk.R;
import com.solvilix.juzimapsdk.camera.CameraPosition;
import com.solvilix.juzimapsdk.geometry.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraTest extends MapTestBase {

    @Test
    public void controlsTheView() {
        mapView.setView(31.2, 121.5, 10);
        assertCamera(31.2, 121.5, 10);
        // The two-argument setView keeps the zoom of 10 from the previous call.
        mapView.setView(39.9, 116.4);
        assertCamera(39.9, 116.4, 10);
        mapView.zoomIn();
        assertCamera(39.9, 116.4, 11);
        // Zoom steps by 1: 10 goes to 11 with zoomIn, then back to 10 and down to 9 with two
        // zoomOut calls.
        mapView.zoomOut();
        mapView.zoomOut();
        assertCamera(39.9, 116.4, 9);

        // Setting heading and pitch directly on the engine shows that getCameraPosition reports
        // heading as bearing and pitch as tilt.
        engine.heading = 45;
        engine.pitch = 20;
        CameraPosition turned = mapView.getCameraPosition();
        assertEquals(45, turned.bearing, 0);
        assertEquals(20, turned.tilt, 0);
        // The compass click turns the heading back to 0 and leaves the target and zoom alone.
        mapView.findViewById(R.id.compassView).performClick();
        assertEquals(0, mapView.getHeading(), 0);
        assertCamera(39.9, 116.4, 9);

        assertEquals(0, mapView.getMinZoom(), 0);
        assertEquals(25, mapView.getMaxZoom(), 0);
        // After destroy the max zoom reads 0, so the limits come from the live engine.
        mapView.onDestroy();
        assertEquals(0, mapView.getMaxZoom(), 0);
    }

    @Test
    public void movesAndAnimatesTheCamera() {
        List<String> callbacks = new ArrayList<>();
        // No idle is needed before the checks, so the move is applied and onFinish runs before
        // moveCamera returns.
        mapView.moveCamera(view -> new CameraPosition(new LatLng(22.5, 114.1), 13, 0, 0), new MapView.CancelableCallback() {
            @Override
            public void onFinish() {
                callbacks.add("finish");
            }

            @Override
            public void onCancel() {
                callbacks.add("cancel");
            }
        });
        assertCamera(22.5, 114.1, 13);
        assertEquals(List.of("finish"), callbacks);

        mapView.animateCamera(view -> new CameraPosition(new LatLng(30.6, 104.1), 8, 0, 0), 1500);
        assertCamera(30.6, 104.1, 8);
        // The 1500 ms duration reaches the engine, and the target is already set without advancing
        // the clock.
        assertEquals(1500, engine.duration, 0);

        // After destroy, animateCamera leaves the engine untouched, so the latitude stays 30.6.
        mapView.onDestroy();
        mapView.animateCamera(view -> new CameraPosition(new LatLng(1, 2), 3, 0, 0));
        assertEquals(30.6, engine.latitude, 0);
    }

    @Test
    public void projectsAndReportsLongPresses() {
        mapView.setView(31.2, 121.5, 12);
        PointF centre = mapView.getProjection().toScreenLocation(new LatLng(31.2, 121.5));
        // The camera target projects to the centre of the view.
        assertEquals(mapView.getWidth() / 2f, centre.x, 0.01);
        assertEquals(mapView.getHeight() / 2f, centre.y, 0.01);
        PointF corner = new PointF(10, 20);
        LatLng cornerLatLng = mapView.getProjection().fromScreenLocation(corner);
        // Pixel (10, 20) is up and to the left of the centre, so it lies north and west of the
        // target: a larger latitude and a smaller longitude.
        assertTrue(cornerLatLng.getLatitude() > 31.2 && cornerLatLng.getLongitude() < 121.5);
        PointF back = mapView.getProjection().toScreenLocation(cornerLatLng);
        assertEquals(10, back.x, 0.01);
        assertEquals(20, back.y, 0.01);

        // The first press comes before any listener is set and must not fail; only the second
        // press is recorded, which gives a size of 1.
        longPress(10, 20);
        List<LatLng> pressed = new ArrayList<>();
        mapView.setOnMapLongClickListener(pressed::add);
        longPress(10, 20);
        assertEquals(1, pressed.size());
        // The long-press position is the projection of the pressed pixel, matching the earlier
        // fromScreenLocation result.
        assertEquals(cornerLatLng.getLatitude(), pressed.get(0).getLatitude(), 1e-9);
        assertEquals(cornerLatLng.getLongitude(), pressed.get(0).getLongitude(), 1e-9);
    }

    @Test
    public void appliesUiSettings() {
        View compass = mapView.findViewById(R.id.compassView);
        View logo = mapView.findViewById(R.id.logoView);
        UiSettings settings = mapView.getUiSettings();

        settings.setCompassEnabled(false);
        settings.setCompassGravity(Gravity.BOTTOM | Gravity.END);
        settings.setCompassMargins(1, 2, 3, 4);
        settings.setCompassSize(40, 50);
        assertFalse(compass.isEnabled());
        assertLayout(compass, Gravity.BOTTOM | Gravity.END, 1, 2, 3, 4, 40, 50);

        settings.setLogoGravity(Gravity.TOP);
        settings.setLogoMargins(5, 6, 7, 8);
        settings.setLogoSize(60, 30);
        assertLayout(logo, Gravity.TOP, 5, 6, 7, 8, 60, 30);
        settings.setLogoEnabled(false);
        assertEquals(View.GONE, logo.getVisibility());
        settings.setLogoEnabled(true);
        assertEquals(View.VISIBLE, logo.getVisibility());
    }

    private void longPress(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // The clock moves past the long-press timeout before ACTION_UP so the press counts as
        // long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(MotionEvent.ACTION_UP, x, y);
        idle();
    }

    private static void assertLayout(View view, int gravity, int left, int top, int right, int bottom, int width, int height) {
        // The cast requires the compass and logo to sit directly in a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(gravity, params.gravity);
        assertEquals(left, params.leftMargin);
        assertEquals(top, params.topMargin);
        assertEquals(right, params.rightMargin);
        assertEquals(bottom, params.bottomMargin);
        assertEquals(width, params.width);
        assertEquals(height, params.height);
    }
}
