/*
 * Tests MapView against ShadowNativeMapView. It checks the child views and the engine's startup
 * arguments, and that a connectivity receiver is registered on resume and removed on pause.
 * Offline data must be unpacked from assets only when the version.md5 digest differs, on internal
 * or external storage. The tests also check reachability from connectivity broadcasts and the
 * translation of touches into named gestures with coordinate arrays. Finally, engine events must
 * reach every listener, the change listeners and the compass rotation.
 */
package com.solvilix.juzimapsdk.maps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ImageView;

import com.solvilix.juzimapsdk.R;
import com.solvilix.juzimapsdk.utils.AssetsUnzip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest extends MapTestBase {

    @Test
    public void startsAndFollowsTheLifecycle() {
        assertTrue(mapView.findViewById(R.id.surfaceView) instanceof SurfaceView);
        assertTrue(mapView.findViewById(R.id.compassView) instanceof Button);
        assertTrue(mapView.findViewById(R.id.logoView) instanceof ImageView);
        assertEquals("test-style", engine.config);
        assertEquals("http://localhost:8080/", engine.server);
        // A positive handle shows that onCreate created the engine.
        assertTrue(engine.handle > 0);

        ShadowApplication application = shadowOf(activity.getApplication());
        // Receivers are counted before resume so the one added by MapView can be found at index
        // receivers, the end of the list.
        int receivers = application.getRegisteredReceivers().size();
        mapView.onResume();
        assertEquals(receivers + 1, application.getRegisteredReceivers().size());
        assertTrue(application.getRegisteredReceivers().get(receivers).getIntentFilter()
                .hasAction(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(engine.resumed);

        mapView.onPause();
        // Pausing removes exactly the receiver that resume added.
        assertEquals(receivers, application.getRegisteredReceivers().size());
        assertTrue(engine.paused);

        mapView.onDestroy();
        assertTrue(engine.destroyed);
    }

    @Test
    public void unpacksOfflineDataOnlyWhenItsDigestChanges() throws Exception {
        File folder = new File(activity.getFilesDir(), "offlinedata");
        File data = new File(folder, "placeholder.txt");
        File version = new File(folder, "version.md5");
        // The MapView built in setup has already unpacked the data; version.md5 holds a
        // 32-character digest.
        assertTrue(data.isFile());
        String digest = new String(Files.readAllBytes(version.toPath()), StandardCharsets.UTF_8).trim();
        assertEquals(32, digest.length());
        assertEquals(folder.getPath(), mapView.getNativeMapView().getResPath());

        // With the file deleted but the digest unchanged, a new MapView does not unpack, so the
        // decision rests on the digest and not on which files exist.
        assertTrue(data.delete());
        new MapView(activity);
        assertFalse(data.exists());

        // A different digest makes the next MapView unpack again, write the asset's digest back
        // and also restore data/placeholder.txt.
        Files.write(version.toPath(), "changed\n".getBytes(StandardCharsets.UTF_8));
        new MapView(activity);
        assertTrue(data.isFile());
        assertEquals(digest, new String(Files.readAllBytes(version.toPath()), StandardCharsets.UTF_8).trim());
        assertTrue(new File(folder, "data/placeholder.txt").isFile());

        assertTrue(data.delete());
        // An empty version file also counts as changed.
        Files.write(version.toPath(), new byte[0]);
        new MapView(activity);
        assertTrue(data.isFile());

        // checkZip returns false for an asset that does not exist.
        assertFalse(new AssetsUnzip(activity).checkZip("missing", activity.getFilesDir().getPath()));
    }

    @Test
    public void keepsOfflineDataOnExternalStorageOnlyWhenTheManifestAsks() {
        assertEquals(activity.getFilesDir().getPath(), mapView.getNativeMapView().getDataPath());

        Bundle metaData = new Bundle();
        // The meta-data flag alone is not enough: while external storage is not reported mounted,
        // the internal files directory is still used.
        metaData.putBoolean("com.solvilix.SetStorageExternal", true);
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = metaData;
        assertEquals(activity.getFilesDir().getPath(), new MapView(activity).getNativeMapView().getDataPath());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MapView external = new MapView(activity);
        // With both the flag and MEDIA_MOUNTED, the data path and the unpacked files move to the
        // external files directory.
        assertEquals(activity.getExternalFilesDir(null).getPath(), external.getNativeMapView().getDataPath());
        assertTrue(new File(activity.getExternalFilesDir(null), "offlinedata/placeholder.txt").isFile());
    }

    @Test
    public void tellsTheEngineWhetherTheNetworkIsReachable() {
        assertTrue(engine.reachable);

        // The connectivity receiver exists only after onResume, so the broadcast is sent after it.
        mapView.onResume();
        // EXTRA_NO_CONNECTIVITY set to true tells the engine the network is unreachable.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        idle();
        assertFalse(engine.reachable);
    }

    @Test
    public void handsGesturesToTheEngine() {
        touch(MotionEvent.ACTION_DOWN, 10, 20);
        // touch_begin carries eight numbers: the current and previous x, y of the first pointer,
        // then the same for the second; with one pointer the second pair repeats the first.
        assertGesture("touch_begin", 10, 20, 10, 20, 10, 20, 10, 20);
        touch(MotionEvent.ACTION_MOVE, 110, 140);
        // A one-finger move is reported as pan with just the current position.
        assertGesture("pan", 110, 140);
        touch(MotionEvent.ACTION_UP, 110, 140);
        assertGesture("pan_end", 110, 140);

        // The pointer index goes into the action bits, so this marks the event as belonging to the
        // second pointer (index 1).
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        mapView.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 0, 10, 20));
        mapView.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | second, 0, 10, 20, 200, 220));
        assertGesture("touch_begin", 10, 20, 10, 20, 200, 220, 200, 220);
        mapView.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 0, 30, 40, 180, 200));
        // Each pair of values is current then previous, for example (30, 40) after (10, 20) for
        // the first pointer and (180, 200) after (200, 220) for the second.
        assertGesture("touch_move", 30, 40, 10, 20, 180, 200, 200, 220);
        mapView.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 0, 50, 60, 160, 180));
        // Previous values roll forward on each move: the first pointer now moves from (30, 40) to
        // (50, 60).
        assertGesture("touch_move", 50, 60, 30, 40, 160, 180, 180, 200);
        mapView.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | second, 0, 50, 60, 160, 180));
        // When the second pointer lifts, touch_end reports both pointers with the previous
        // position equal to the current one.
        assertGesture("touch_end", 50, 60, 50, 60, 160, 180, 160, 180);
        mapView.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 0, 50, 60));
        // The final UP after the pinch is reported as pan_end at the remaining pointer.
        assertGesture("pan_end", 50, 60);

        idle();
        touch(MotionEvent.ACTION_DOWN, 50, 60);
        touch(MotionEvent.ACTION_UP, 50, 60);
        // The second tap starts 100 ms after the first, inside the double-tap timeout, so its DOWN
        // produces double_tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        touch(MotionEvent.ACTION_DOWN, 50, 60);
        assertGesture("double_tap", 50, 60);
        touch(MotionEvent.ACTION_UP, 50, 60);
        // Waits past the double-tap timeout so the next tap is not paired with these.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));

        List<String> clicks = new ArrayList<>();
        mapView.setOnMapClickListener(clicks::add);
        touch(MotionEvent.ACTION_DOWN, 70, 80);
        touch(MotionEvent.ACTION_UP, 70, 80);
        // A lone tap is confirmed only after the double-tap timeout, so the clock is moved past it
        // before checking single_tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
        assertGesture("single_tap", 70, 80);
        // A tap on the map gives the click listener an empty string.
        assertEquals(List.of(""), clicks);

        // The last gesture is cleared first so the check sees only the right-button event, which
        // sends no gesture.
        engine.lastGesture = null;
        mapView.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, MotionEvent.BUTTON_SECONDARY, 30, 30));
        assertNull(engine.lastGesture);
    }

    @Test
    public void sendsTheEnginesEventsToEveryListener() {
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        List<Integer> changes = new ArrayList<>();
        RecordingListener firstListener = new RecordingListener(first);
        mapView.addMapViewListener(firstListener);
        mapView.addMapViewListener(new RecordingListener(second));
        mapView.addOnMapChangedListener(changes::add);
        List<String> clickedObjects = new ArrayList<>();
        mapView.setOnMapClickObjectsListener(clickedObjects::add);

        // Events are injected the way the engine reports them; the setView in between adds the
        // will-change, changing and changed sequence.
        mapView.getNativeMapView().onMapEvent("mapinited", "");
        mapView.setView(31.2, 121.5);
        mapView.getNativeMapView().onMapEvent("click", "road-7");
        mapView.getNativeMapView().onMapEvent("clickobjects", "poi-1,poi-2");
        // An unknown event name reaches no listener.
        mapView.getNativeMapView().onMapEvent("unknown", "x");
        // Flushes the main looper before checking, so any posted deliveries have run.
        idle();

        List<String> expected = List.of("mapinited", "viewwillchange", "viewchanging", "viewchanged",
                "click road-7", "clickobjects poi-1,poi-2");
        assertEquals(expected, first);
        assertEquals(expected, second);
        // Change listeners get integer constants in the same order as the named events.
        assertEquals(List.of(MapView.DID_FINISH_LOADING_MAP, MapView.REGION_WILL_CHANGE,
                MapView.REGION_IS_CHANGING, MapView.REGION_DID_CHANGE), changes);
        // The click-objects listener gets the ids as one comma-joined string.
        assertEquals(List.of("poi-1,poi-2"), clickedObjects);

        engine.heading = 30;
        mapView.removeMapViewListener(firstListener);
        mapView.getNativeMapView().onMapEvent("viewchanging", "");
        idle();
        // The compass turns opposite to the heading: a heading of 30 gives a rotation of -30.
        assertEquals(-30f, mapView.findViewById(R.id.compassView).getRotation(), 0f);
        // The removed listener hears nothing more, while the remaining one still gets
        // viewchanging.
        assertEquals(expected, first);
        assertEquals("viewchanging", second.get(second.size() - 1));
    }

    private void assertGesture(String name, double... coordinates) {
        assertEquals(name, engine.lastGesture);
        // Coordinates must match within 0.001 pixels.
        assertArrayEquals(coordinates, engine.lastGestureCoordinates, 0.001);
    }

    /** A mouse or touch event with one pointer for each x, y pair. */
    private static MotionEvent event(int action, int buttonState, float... xy) {
        // Integer division drops an odd trailing value.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids 0 to count - 1 keep each pointer's id equal to its index.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event times are 0, the meta state is 0 and the button state is as given; the
        // precisions are 1 and the device, edge flags, source and flags are 0.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, buttonState, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Logs each callback under the engine's event name, so the log can be compared with the
     * injected sequence; viewDidChange logs as viewchanged.
     */
    private static class RecordingListener implements MapViewListener {
        private final List<String> heard;

        RecordingListener(List<String> heard) {
            this.heard = heard;
        }

        @Override
        public void click(String id) {
            heard.add("click " + id);
        }

        @Override
        public void clickObjects(String ids) {
            heard.add("clickobjects " + ids);
        }

        @Override
        public void mapInited() {
            heard.add("mapinited");
        }

        @Override
        public void viewChanging() {
            heard.add("viewchanging");
        }

        @Override
        public void viewWillChange() {
            heard.add("viewwillchange");
        }

        @Override
        public void viewDidChange() {
            heard.add("viewchanged");
        }
    }
}
