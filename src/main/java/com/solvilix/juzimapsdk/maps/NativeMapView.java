/*
 * Java half of a JNI bridge to a native map engine whose library is loaded when the class
 * initializes. The constructor picks a storage directory, unpacks the bundled offline data asset
 * into it and records the screen density as a string; create() then stores the native handle that
 * every later native call receives, and destroy() sets it back to zero. Input events and camera
 * changes are forwarded with string event names, while state is read back as strings through
 * nativeMapGet and parsed in mapGetDouble. onMapEvent posts events to the owning MapView on the
 * main thread.
 */
package com.solvilix.juzimapsdk.maps;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.location.Location;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import com.solvilix.juzimapsdk.geometry.LatLng;
import com.solvilix.juzimapsdk.utils.AssetsUnzip;

import java.io.File;

final class NativeMapView {

    private static final String LOG_TAG = "NativeMapView";

    private MapView mMapView = null;
    /**
     * Handle to the native instance; 0 means create() has not run yet or destroy() already has,
     * and only setSurface checks for that.
     */
    private long mNativeMapViewPtr = 0;

    private Handler mainHandler;
    /**
     * Set to true only by destroy(); package-private so other classes in the package can test it.
     */
    boolean mDestroyed = false;

    private String dataPath;
    private String cachePath;
    private String resPath;
    /**
     * Density as text, e.g. a density of 2.0f becomes "2.0".
     */
    private String pixelRatio;

    public NativeMapView(MapView mapView) {
        mMapView = mapView;
        Context context = mapView.getContext();

        // Bound to the main looper so that onMapEvent can be called from any thread and still
        // reach MapView on the UI thread.
        mainHandler = new Handler(context.getMainLooper());
        dataPath = NativeMapView.getDatabasePath(context);
        cachePath = context.getCacheDir().getAbsolutePath();

		AssetsUnzip assetsUnzip = new AssetsUnzip(context);
		String offlinedata="offlinedata";
		assetsUnzip.checkZip(offlinedata,dataPath);//解压地图数据到dataPath
		// resPath assumes the extracted folder carries the asset's name, e.g. dataPath "/x/files"
		// gives "/x/files/offlinedata".
		resPath=dataPath+File.separator+offlinedata;

        pixelRatio = Float.toString(context.getResources().getDisplayMetrics().density);
    }

    public String getDataPath() {
        return dataPath;
    }

    public String getCachePath() {
        return cachePath;
    }

    public String getResPath() { 
        return resPath; 
    }

    public String getPixelRatio() {
        return pixelRatio;
    }

    /**
     * Readable when storage is mounted either read-write or read-only; any other state logs a
     * warning and returns false.
     */
    public static boolean isExternalStorageReadable() {

        boolean readable = true;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState())) {
            readable = false;
            Log.w(LOG_TAG, "External storage was requested but it isn't readable. "
                    + "For API level < 18 make sure you've requested READ_EXTERNAL_STORAGE "
                    + "or WRITE_EXTERNAL_STORAGE permissions in your app Manifest (defaulting to internal storage).");
        }
        return readable;
    }

    /**
     * Storage is external only when the manifest meta-data flag is true, storage is readable and
     * getExternalFilesDir returns a directory; every other case falls back to the internal files
     * dir.
     */
    public static String getDatabasePath(Context context) {
        boolean useExternalStorage = false;
        String KEY_META_DATA_SET_STORAGE_EXTERNAL = "com.solvilix.SetStorageExternal";

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // ApplicationInfo.metaData is null when the manifest declares no meta-data; the
            // resulting NullPointerException lands in the generic catch and leaves the flag false.
            useExternalStorage = appInfo.metaData.getBoolean(KEY_META_DATA_SET_STORAGE_EXTERNAL,
                    useExternalStorage);

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "Failed to read the package metadata: " + e.getMessage());
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to read the storage key: " + e.getMessage());
        }

        String path = null;
        if (useExternalStorage && isExternalStorageReadable()) {
            try {
                // getExternalFilesDir can return null, and the caught exception leaves path null
                // so the internal fallback below applies.
                path = context.getExternalFilesDir(null).getAbsolutePath();
            } catch (NullPointerException e) {
                Log.e(LOG_TAG, "Failed to obtain the external storage path: " + e.getMessage());
            }
        }

        if (path == null) {
            path = context.getFilesDir().getAbsolutePath();
        }

        return path;
    }

    // Java->Native (JNI) calls
    // ---------------------------------------------------------------------------

    public void create(String dataPath, String resPath) {
        mNativeMapViewPtr = nativeCreate(dataPath, resPath);
        // The assert only runs when assertions are enabled; otherwise a zero handle goes unnoticed
        // into later calls.
        assert mNativeMapViewPtr > 0;
    }

    public void destroy() {
        // A second destroy() passes the already-zeroed handle to nativeDestroy.
        nativeDestroy(mNativeMapViewPtr);
        mNativeMapViewPtr = 0;
        mDestroyed = true;
    }

    public void pause() {
        nativePause(mNativeMapViewPtr);
    }

    public void resume() {
        nativeResume(mNativeMapViewPtr);
    }

    public void setSurface(Surface surface) {
        // Skips the call when no native instance exists, so a surface can arrive before create()
        // or after destroy().
        if (mNativeMapViewPtr != 0)
            nativeSetSurface(mNativeMapViewPtr, surface);
    }

    public void setReachability(boolean status) {
        nativeSetReachability(status);
    }

    // Events
    public void onTouchBegin(double x0, double y0, double lx0, double ly0, double x1, double y1, double lx1, double ly1) {
        // Each touch carries two pointers, each as an x/y pair plus an lx/ly pair; the native side
        // tells begin, move and end apart only by the event name string.
        nativeOnTouchEvent(mNativeMapViewPtr, "touch_begin", x0, y0, lx0, ly0, x1, y1, lx1, ly1);
    }

    public void onTouchMove(double x0, double y0, double lx0, double ly0, double x1, double y1, double lx1, double ly1) {
        nativeOnTouchEvent(mNativeMapViewPtr, "touch_move", x0, y0, lx0, ly0, x1, y1, lx1, ly1);
    }

    public void onTouchEnd(double x0, double y0, double lx0, double ly0, double x1, double y1, double lx1, double ly1) {
        nativeOnTouchEvent(mNativeMapViewPtr, "touch_end", x0, y0, lx0, ly0, x1, y1, lx1, ly1);
    }

    /**
     * Single-position gestures share one native entry point, selected by name.
     */
    public void onSingleTap(double x, double y) { nativeOnPosEvent(mNativeMapViewPtr, "single_tap", x, y); }
    public void onDoubleTap(double x, double y) { nativeOnPosEvent(mNativeMapViewPtr, "double_tap", x, y); }
    public void onPan(double x, double y) { nativeOnPosEvent(mNativeMapViewPtr, "pan", x, y); }
    public void onPanEnd(double x, double y) { nativeOnPosEvent(mNativeMapViewPtr, "pan_end", x, y); }

    // Map settings
    public void setView(double lat, double lng) {
    	// Sends -1.0 as zoom and 0 as duration; autoNorth relies on this overload.
    	nativeSetView(mNativeMapViewPtr, lat, lng, -1.0, 0.0f);
    }
    public void setView(double lat, double lng, double zoom) {
    	nativeSetView(mNativeMapViewPtr, lat, lng, zoom, 0.0f);
    }
    public void setView(double lat, double lng, double zoom, double duration) {
    	nativeSetView(mNativeMapViewPtr, lat, lng, zoom, duration);
    }
    /**
     * Heading and accuracy stay -1.0 when the fix lacks them, e.g. a fix with 12 m accuracy and no
     * bearing sends heading -1.0 and accuracy 12.0.
     */
    public void setLocation(Location loc) {
    	double lat = loc.getLatitude();
    	double lng = loc.getLongitude();
    	double heading = -1.0, accuracy = -1.0;
    	if (loc.hasBearing()) heading = loc.getBearing();
    	if (loc.hasAccuracy()) accuracy = loc.getAccuracy();
    	nativeSetLocation(mNativeMapViewPtr, lat, lng, heading, accuracy);
    }
    public void showLocation(boolean show) {
    	nativeUseLocation(mNativeMapViewPtr, show);
    }

    public void zoom(boolean in) {
    	// Steps one level from the current native zoom with zero duration, e.g. 14.3 becomes 15.3;
    	// the result is not clamped to getMinZoom or getMaxZoom.
    	double zoom = nativeGetZoom(mNativeMapViewPtr);
    	if (in) {
    		zoom += 1.0;
    		nativeSetZoom(mNativeMapViewPtr, zoom, 0.0f);
    	} else {
    		zoom -= 1.0;
    		nativeSetZoom(mNativeMapViewPtr, zoom, 0.0f);
    	}
    }
    //地图缩放限制
    public double getMinZoom() {return 0.0f;};
    /**
     * Both limits are fixed in Java rather than read from the native engine.
     */
    public double getMaxZoom() {return 25.0f;}

    public PointF pixelForLatLng(LatLng coord) {
        return nativePixelForLatLng(mNativeMapViewPtr, coord);
    }
    
    public LatLng latLngForPixel(PointF pixel) {
        return nativeLatLngForPixel(mNativeMapViewPtr, pixel);
    }

    /**
     * Order is latitude, longitude, heading, pitch, zoom; each entry is 0.0 when the native side
     * returns an empty string for its key.
     */
    public double[] getCameraValues() {
    	double lat = mapGetDouble("camera.latitude", 0.0);
    	double lng = mapGetDouble("camera.longitude", 0.0);
    	double head = mapGetDouble("camera.heading", 0.0);
    	double pitch = mapGetDouble("camera.pitch", 0.0);
    	double zoom = mapGetDouble("camera.zoom", 0.0);
		return new double[] {lat, lng, head, pitch, zoom};
    }

    public double getHeading() {
    	return mapGetDouble("camera.heading", 0.0);
    }

    public void autoNorth() {
    	// Recentres on the current position through the two-argument setView, so only latitude and
    	// longitude are passed on.
    	double lat = mapGetDouble("camera.latitude", 0.0);
    	double lng = mapGetDouble("camera.longitude", 0.0);
    	setView(lat, lng);
    }

    public void setDebug(boolean val) {
    	// Settings go through the string key/value interface, so the flag is sent as "1" or "0".
    	nativeMapSet(mNativeMapViewPtr, "debug", (val)? "1" : "0");
    }

    // Map data
    protected double mapGetDouble(String key, double defval) {
    	double val = defval;
    	// An empty reply yields defval; any other reply goes through Double.valueOf, which throws
    	// NumberFormatException if it is not numeric.
    	String str_val = nativeMapGet(mNativeMapViewPtr, key);
		if (!str_val.isEmpty()) val = Double.valueOf(str_val);
    	return val;
    }

    // Events
    protected void onMapEvent(String name, String val) {
        // name and val are captured by the Runnable, so MapView receives them later on the main
        // thread in posting order.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mMapView.onMapEvent(name, val);
            }
        });
    }

    static {
        // Runs once at class initialization, before any native method below can be called.
        System.loadLibrary("solvilix");
    }

    /**
     * The returned handle is what every other instance method passes back.
     */
    private native long nativeCreate(String dataPath, String resPath);

    private native void nativeDestroy(long nativeMapViewPtr);

    private native void nativePause(long nativeMapViewPtr);

    private native void nativeResume(long nativeMapViewPtr);

    private native void nativeSetSurface(long nativeMapViewPtr, Surface surface);

    /**
     * The only native call that takes no handle, so it works before create().
     */
    private native void nativeSetReachability(boolean status);

    private native void nativeOnTouchEvent(long nativeMapViewPtr, String event,
                                           double x0, double y0, double lx0, double ly0,
                                           double x1, double y1, double lx1, double ly1);
    private native void nativeOnPosEvent(long nativeMapViewPtr, String event,
                                         double x, double y);
    private native void nativeSetView(long nativeMapViewPtr,
                                      double lat, double lng, double zoom, double duration);
    private native void nativeSetLocation(long nativeMapViewPtr,
                                          double lat, double lng, double heading, double accuracy);
    private native void nativeUseLocation(long nativeMapViewPtr, boolean show);
    private native PointF nativePixelForLatLng(long nativeMapViewPtr, LatLng coord);
    private native LatLng nativeLatLngForPixel(long nativeMapViewPtr, PointF pixel);
    private native double nativeGetZoom(long nativeMapViewPtr);
    private native void nativeSetZoom(long nativeMapViewPtr, double zoom, double duration);

    /**
     * Generic string key/value store; mapGetDouble reads keys such as "camera.zoom" through
     * nativeMapGet.
     */
    private native void nativeMapSet(long nativeMapViewPtr, String key, String val);
    private native String nativeMapGet(long nativeMapViewPtr, String key);
}
