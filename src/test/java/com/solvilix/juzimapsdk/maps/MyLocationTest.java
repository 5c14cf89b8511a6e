/*
 * Tests following the user's location. checkLocation asks for fine location until it is granted,
 * and enabling my-location turns on GPS updates and the engine's marker. Each simulated fix
 * reaches the listener and the engine. The first fix also centres the camera at zoom 17, and later
 * fixes leave the camera alone until locateSelf. Disabling removes the GPS registration, so later
 * fixes are ignored.
 */
package com.solvilix.juzimapsdk.maps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyLocationTest extends MapTestBase {

    @Test
    public void followsTheUsersLocation() {
        // Without the grant, checkLocation returns false and requests exactly the fine location
        // permission.
        assertFalse(mapView.checkLocation(activity));
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(mapView.checkLocation(activity));

        List<Location> heard = new ArrayList<>();
        mapView.setOnMyLocationChangeListener(heard::add);
        mapView.setMyLocationEnabled(true);
        assertTrue(mapView.getMyLocationEnabled());
        assertTrue(engine.locationShown);

        ShadowLocationManager gps = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        Location first = fix(31.2, 121.5);
        gps.simulateLocation(first);
        idle();
        assertEquals(first, mapView.getUserLocation());
        assertEquals(List.of(first), heard);
        // The engine gets latitude, longitude, a third value and the accuracy of 5 set in fix.
        assertArrayEquals(new double[]{31.2, 121.5, -1, 5}, engine.location, 1e-9);
        // The first fix centres the camera on the user at zoom 17.
        assertCamera(31.2, 121.5, 17);

        mapView.setView(0, 0, 5);
        Location second = fix(31.3, 121.6);
        gps.simulateLocation(second);
        idle();
        assertEquals(second, mapView.getUserLocation());
        assertEquals(31.3, engine.location[0], 1e-9);
        // After the view is moved, a new fix updates the marker but leaves the camera at 0, 0,
        // zoom 5.
        assertCamera(0, 0, 5);
        mapView.locateSelf();
        // locateSelf centres on the newest fix at zoom 17.
        assertCamera(31.3, 121.6, 17);

        mapView.setMyLocationEnabled(false);
        // Disabling my-location removes the GPS listener from the location manager.
        assertTrue(gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        assertFalse(mapView.getMyLocationEnabled());
        assertFalse(engine.locationShown);
        gps.simulateLocation(fix(40, 116));
        idle();
        // The fix sent after disabling reaches neither the listener nor the stored location, so
        // the second fix remains the last.
        assertEquals(List.of(first, second), heard);
        assertEquals(second, mapView.getUserLocation());
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // This accuracy is what appears as the last value in the engine's location array.
        location.setAccuracy(5);
        return location;
    }

}
