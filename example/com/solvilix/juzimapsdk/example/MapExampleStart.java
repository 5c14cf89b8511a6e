/*
 * Runs the example activity as a JUnit test under Robolectric. setup() creates, starts and resumes
 * the activity, and the test then moves the map, long-presses the centre and clicks the compass.
 * After each step it flushes the main looper so the map's queued callbacks print. It ends by
 * pausing, stopping and destroying the activity.
 */
package com.solvilix.juzimapsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.solvilix.juzimapsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Starts the example in Robolectric, its Android host: drives the activity through its lifecycle,
 * moves the map, long-presses it and clicks the compass, printing what the map reports.
 * Run it with: mvn -B test -Dtest=MapExampleStart
 */
@RunWith(RobolectricTestRunner.class)
public class MapExampleStart {

    @Test
    public void run() {
        System.out.println("-- start");
        // setup() takes the activity through create, start and resume, so MapView.onResume has
        // already run.
        ActivityController<MapExampleActivity> controller = Robolectric.buildActivity(MapExampleActivity.class).setup();
        MapExampleActivity activity = controller.get();
        idle();

        System.out.println("-- move the map");
        activity.showShanghai();
        idle();

        System.out.println("-- long press the centre");
        float x = activity.mapView.getWidth() / 2f;
        float y = activity.mapView.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        activity.mapView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves the looper's clock 100 ms past the long-press timeout so the long press fires
        // before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // Reuses the down time so the UP event belongs to the same gesture as the DOWN.
        activity.mapView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();

        System.out.println("-- click the compass");
        activity.findViewById(R.id.compassView).performClick();
        idle();

        System.out.println("-- pause, stop and destroy");
        controller.pause().stop().destroy();
        System.out.println("-- done");
    }

    /**
     * Runs every task that is due now on the main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
