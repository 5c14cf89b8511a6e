package com.solvilix.juzimapsdk.maps;

import android.graphics.PointF;
import android.view.Surface;

import com.solvilix.juzimapsdk.geometry.LatLng;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for libsolvilix, the native map engine (a renderer, not rebuilt here): a Robolectric
 * shadow of NativeMapView's JNI methods. It keeps a camera of latitude, longitude, zoom, heading
 * and pitch, projects with Web Mercator on 256-pixel tiles, reports events through the real
 * object's onMapEvent as the engine does, and keeps what it is told for tests to read. It draws
 * nothing and holds no map objects.
 */
@Implements(NativeMapView.class)
public class ShadowNativeMapView {

    private static long nextHandle = 1;

    @RealObject
    private NativeMapView realObject;

    public String config;
    public String server;
    public long handle;
    public boolean paused;
    public boolean resumed;
    public boolean destroyed;
    public Surface surface;
    public Boolean reachable;
    public boolean locationShown;
    public double[] location;
    public double duration;
    public String lastGesture;
    public double[] lastGestureCoordinates;

    public double latitude;
    public double longitude;
    public double zoom;
    public double heading;
    public double pitch;
    private final Map<String, String> settings = new HashMap<>();

    @Implementation
    protected long nativeCreate(String config, String server) {
        this.config = config;
        this.server = server;
        handle = nextHandle++;
        realObject.onMapEvent("mapinited", "");
        return handle;
    }

    @Implementation
    protected void nativeDestroy(long nativeMapViewPtr) {
        destroyed = true;
    }

    @Implementation
    protected void nativePause(long nativeMapViewPtr) {
        paused = true;
    }

    @Implementation
    protected void nativeResume(long nativeMapViewPtr) {
        resumed = true;
        paused = false;
    }

    @Implementation
    protected void nativeSetSurface(long nativeMapViewPtr, Surface surface) {
        this.surface = surface;
    }

    @Implementation
    protected void nativeSetReachability(boolean status) {
        reachable = status;
    }

    @Implementation
    protected void nativeOnTouchEvent(long nativeMapViewPtr, String event,
                                      double x0, double y0, double lx0, double ly0,
                                      double x1, double y1, double lx1, double ly1) {
        lastGesture = event;
        lastGestureCoordinates = new double[]{x0, y0, lx0, ly0, x1, y1, lx1, ly1};
    }

    @Implementation
    protected void nativeOnPosEvent(long nativeMapViewPtr, String event, double x, double y) {
        lastGesture = event;
        lastGestureCoordinates = new double[]{x, y};
        if (event.equals("single_tap")) {
            realObject.onMapEvent("click", "");
        }
    }

    @Implementation
    protected void nativeSetView(long nativeMapViewPtr, double lat, double lng, double zoom, double duration) {
        latitude = lat;
        longitude = lng;
        if (zoom >= 0) {
            this.zoom = zoom;
        }
        this.duration = duration;
        heading = 0;
        reportCameraChange();
    }

    @Implementation
    protected void nativeSetLocation(long nativeMapViewPtr, double lat, double lng, double heading, double accuracy) {
        location = new double[]{lat, lng, heading, accuracy};
    }

    @Implementation
    protected void nativeUseLocation(long nativeMapViewPtr, boolean show) {
        locationShown = show;
    }

    @Implementation
    protected PointF nativePixelForLatLng(long nativeMapViewPtr, LatLng coord) {
        double scale = worldSize();
        MapView mapView = ReflectionHelpers.getField(realObject, "mMapView");
        return new PointF(
                (float) ((worldX(coord.getLongitude()) - worldX(longitude)) * scale + mapView.getWidth() / 2.0),
                (float) ((worldY(coord.getLatitude()) - worldY(latitude)) * scale + mapView.getHeight() / 2.0));
    }

    @Implementation
    protected LatLng nativeLatLngForPixel(long nativeMapViewPtr, PointF pixel) {
        double scale = worldSize();
        MapView mapView = ReflectionHelpers.getField(realObject, "mMapView");
        double x = worldX(longitude) + (pixel.x - mapView.getWidth() / 2.0) / scale;
        double y = worldY(latitude) + (pixel.y - mapView.getHeight() / 2.0) / scale;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(lat, x * 360.0 - 180.0);
    }

    @Implementation
    protected double nativeGetZoom(long nativeMapViewPtr) {
        return zoom;
    }

    @Implementation
    protected void nativeSetZoom(long nativeMapViewPtr, double zoom, double duration) {
        this.zoom = zoom;
        this.duration = duration;
        reportCameraChange();
    }

    @Implementation
    protected void nativeMapSet(long nativeMapViewPtr, String key, String val) {
        settings.put(key, val);
    }

    @Implementation
    protected String nativeMapGet(long nativeMapViewPtr, String key) {
        switch (key) {
            case "camera.latitude":
                return Double.toString(latitude);
            case "camera.longitude":
                return Double.toString(longitude);
            case "camera.heading":
                return Double.toString(heading);
            case "camera.pitch":
                return Double.toString(pitch);
            case "camera.zoom":
                return Double.toString(zoom);
            default:
                return settings.getOrDefault(key, "");
        }
    }

    private void reportCameraChange() {
        realObject.onMapEvent("viewwillchange", "");
        realObject.onMapEvent("viewchanging", "");
        realObject.onMapEvent("viewchanged", "");
    }

    /** Pixels of the whole world at the camera's zoom, on the screen's density. */
    private double worldSize() {
        return 256.0 * Math.pow(2, zoom) * Float.parseFloat(realObject.getPixelRatio());
    }

    /** Longitude as a fraction of the world's width. */
    private static double worldX(double lng) {
        return (lng + 180.0) / 360.0;
    }

    /** Latitude as a fraction of the world's height, on Web Mercator. */
    private static double worldY(double lat) {
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
