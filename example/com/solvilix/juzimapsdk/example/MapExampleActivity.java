/*
 * Puts a MapView in an activity and reports what it sees. onCreate creates the view, makes it the
 * whole content and then starts it with a style name and a server. It then registers one listener
 * that prints every map event and a long-press listener that prints the pressed position. The
 * activity's own resume, pause and destroy calls are passed on to the map, and showShanghai moves
 * the camera on request.
 */
package com.solvilix.juzimapsdk.example;

import android.app.Activity;
import android.os.Bundle;

import com.solvilix.juzimapsdk.camera.CameraPosition;
import com.solvilix.juzimapsdk.geometry.LatLng;
import com.solvilix.juzimapsdk.maps.MapView;
import com.solvilix.juzimapsdk.maps.MapViewListener;

/**
 * An app's use of the map view: the MapView fills the activity, gets the activity's lifecycle and
 * prints what the map reports.
 */
public class MapExampleActivity extends Activity {

    /** The map server; a server on this machine. */
    static final String MAP_SERVER = "http://localhost:8080/";

    /**
     * Package-private so MapExampleStart can read its size and send touches to it directly.
     */
    MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapView = new MapView(this);
        setContentView(mapView);
        // Called after setContentView, so the view is already attached when the map starts.
        mapView.onCreate(savedInstanceState, "example-style", MAP_SERVER);

        mapView.addMapViewListener(new MapViewListener() {
            @Override
            public void click(String id) {
                System.out.println("map clicked, id '" + id + "'");
            }

            @Override
            public void clickObjects(String ids) {
                System.out.println("map objects clicked: " + ids);
            }

            @Override
            public void mapInited() {
                System.out.println("map inited");
            }

            @Override
            public void viewChanging() {
                // The heading is read fresh on each changing event, so the printout follows the
                // rotation as it happens.
                System.out.println("view changing, heading " + mapView.getHeading());
            }

            @Override
            public void viewWillChange() {
                System.out.println("view will change");
            }

            @Override
            public void viewDidChange() {
                // Read only after the change has finished, so the printout shows the settled
                // target and zoom.
                CameraPosition camera = mapView.getCameraPosition();
                System.out.println("view changed: " + camera.target.getLatitude() + ", "
                        + camera.target.getLongitude() + " at zoom " + camera.zoom);
            }
        });
        // The listener gets the geographic position of the press, not its screen pixels.
        mapView.setOnMapLongClickListener(point ->
                System.out.println("long press at " + point.getLatitude() + ", " + point.getLongitude()));
    }

    /** Moves the map to Shanghai at zoom 12. */
    void showShanghai() {
        // The update ignores the view it is given and always returns the same position: target
        // 31.23, 121.47, zoom 12, tilt 0 and bearing 0.
        mapView.moveCamera(view -> new CameraPosition(new LatLng(31.23, 121.47), 12, 0, 0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // The map pauses before the activity does, the reverse of onResume where super runs first;
        // onDestroy keeps the same order.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
}
