package com.solvilix.juzimapsdk.maps;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solvilix.juzimapsdk.R;
import com.solvilix.juzimapsdk.camera.CameraPosition;
import com.solvilix.juzimapsdk.camera.CameraUpdate;
import com.solvilix.juzimapsdk.geometry.LatLng;
import com.solvilix.juzimapsdk.location.LocationServices;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hosts the native map surface and compass/logo widgets and relays native events to listeners. A
 * MapEvent, NativeMapView and UiSettings are made only outside edit mode, so most methods fail in
 * the layout preview.
 */
public class MapView extends FrameLayout {

    // Data members
    private NativeMapView mNativeMapView = null;
    private CopyOnWriteArrayList<MapViewListener> mapViewListeners;
    /**
     * Set by onDestroy; after that, getters return neutral values such as 0 or an empty LatLng
     * instead of calling into native.
     */
    private boolean mDestroyed = false;
    private float mScreenDensity = 1.0f;
    private Projection mProjection;
    private MapEvent mMapEvent = null;
    private UiSettings mUiSettings;
    private CopyOnWriteArrayList<OnMapChangedListener> mOnMapChangedListeners;

    /**
     * Last position reported by location services; it is null until the first fix, and the first
     * non-null fix also centres the map.
     */
    private Location location=null;//自己的位置

    // widgets
    private Button mCompassView;
    private ImageView mLogoView;

    // debug settings
    private static final String LOG_TAG = "MapView";

    // camera animation
    private CameraPosition mCameraPosition;
    /**
     * This flag is never set by MapView itself.
     */
    private boolean mInvalidCameraPosition;

    // //地图点击点的listen
    private OnMapClickListener mOnMapClickListener;
    private OnMapLongClickListener mOnMapLongClickListener;
    private OnMapClickObjectsListener mOnMapClickObjectsListener;
    private OnMyLocationChangeListener mOnMyLocationChangeListener;

    // 地图改变的子事件
    /**
     * A map state snapshot just before the map region updates.
     */
    public static final int REGION_WILL_CHANGE = 0;

    /**
     * The map region is now animating due to a change of camera parameters.
     */
    public static final int REGION_WILL_CHANGE_ANIMATED = 1;

    /**
     * The map region is currently changing (due to animation or user
     * interaction).
     */
    public static final int REGION_IS_CHANGING = 2;

    /**
     * The map region animation due to a change of camera parameters or user
     * interaction has finished, and the map view has reached the final camera
     * parameters.
     */
    public static final int REGION_DID_CHANGE = 3;

    /**
     * The map region is done animating.
     */
    public static final int REGION_DID_CHANGE_ANIMATED = 4;

    //开始加载地图
    public static final int WILL_START_LOADING_MAP = 5;

    //地图已加载成功
    public static final int DID_FINISH_LOADING_MAP = 6;

    //地图加载失败
    public static final int DID_FAIL_LOADING_MAP = 7;

    /**
     * MapView地图view变化的事件
     */
    public interface OnMapChangedListener {
        /**
         * Delegate method for map view lifecycle events emitted by the
         * {@link MapView}.
         * <p>
         * Implement the methods from this delegate to respond to the individual
         * events.
         *
         * @param change The type of map view change event as defined above.
         * @see MapView.MapChange
         */
        void onMapChanged(@MapChange int change);
    }

    /**
     * 地图点击事件
     *
     */
    public interface OnMapClickListener {
        /**
         * Called when the user clicks on the map view.
         *
         * @param id The data of the tap click.
         */
        void onMapClick(@NonNull String id);
    }

    /**
     * 地图长按事件
     *
     */
    public interface OnMapLongClickListener {
        /**
         * Called when the user long presses on the map view.
         *
         * @param point The projected map coordinate the user long pressed.
         */
        void onMapLongClick(@NonNull LatLng point);
    }

    /**
     * 地图点击某地图要素事件
     *
     */
    public interface OnMapClickObjectsListener {
        /**
         * Called when the user clicks on a map objects view.
         *
         * @param info The data of the tap click.
         */
        void onMapClickObjects(@NonNull String info);
    }

    public interface OnMyLocationChangeListener {

        /**
         * 返回定位经纬度
         *
         * @param location 返回的定位经纬度
         */
        void onMyLocationChange(@Nullable Location location);
    }

    /**
     * Interface definition for callbacks to be invoked when an animation has
     * completed or been canceled.
     */
    public interface CancelableCallback {
        /**
         * Invoked when an animation completed normally.
         */
        void onFinish();

        /**
         * 事件被打断取消
         */
        void onCancel();
    }

    /**
     * The various events on the map view.
     *
     * @see MapView.OnMapChangedListener
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MapChange {
    }

    // Constructors
    @UiThread
    public MapView(@NonNull Context context) {
        super(context);
        initialize(context);
    }

    @UiThread
    public MapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    @UiThread
    public MapView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * Order matters: the native map has to exist before MapEvent, which reads it in its
     * constructor and pushes the current connectivity state to it.
     */
    private void initialize(@NonNull Context context) {
        // 获取原始屏幕缩略密度
        mScreenDensity = context.getResources().getDisplayMetrics().density;

        // 设置监听
        // Callbacks
        mapViewListeners = new CopyOnWriteArrayList<MapViewListener>();
        mOnMapChangedListeners = new CopyOnWriteArrayList<OnMapChangedListener>();

        // Projection
        mProjection = new Projection(this);

        // 加载内部布局
        View view = LayoutInflater.from(context).inflate(R.layout.mapview_internal, this);

        // 编辑模式下只显示图片
        if (!isInEditMode()) {

            // 允许View通过onDraw方法绘制
            // Allow the MapView to draw from onDraw method
            setWillNotDraw(false);
        }

        SurfaceView surfaceView = view.findViewById(R.id.surfaceView);
        if (!isInEditMode()) {
            // Setup widgets
            mCompassView = findViewById(R.id.compassView);
            mCompassView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    autoNorth();
                }
            });
            mLogoView = findViewById(R.id.logoView);

            // 加载本地地图，渲染地图的地方
            // Load the native map
            mNativeMapView = new NativeMapView(this);

            // Touch gestures
            setClickable(true);
            setLongClickable(true);

            // Needed for compatibility shadow rotation and fling deceleration
            setFocusable(true);
            setFocusableInTouchMode(true);
            // Focus makes the view receive touch input without being tapped first.
            requestFocus();

            // Listen for surface lifecycle of the SurfaceView
            surfaceView.getHolder().addCallback(new SurfaceCallback());

            // 设置自定义的处理FingerGestures的事件

            // Set up the FingerGestures for this view
            mMapEvent = new MapEvent(this);

            // 自定义UI滚轮
            // making UI controls
            mUiSettings = new UiSettings(this);
        }
    }

    public float getmScreenDensity() {
        return mScreenDensity;
    }

    /**
     * Returns the settings of the user interface of the map.
     *
     * @return the user interface settings of this {@link MapView}.
     */
    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public NativeMapView getNativeMapView() {
        return mNativeMapView;
    }

    /**
     * true表示已经获得权限
     */
    public boolean checkLocation(Activity main) {
        return LocationServices.checkPermissions(main);
    }

    /**
     * 获取定位经纬度
     */
    public Location getUserLocation() {
        return location;
    }

    /**
     * 定位自己的位置
     */
    public void locateSelf() {
        // Centres only if a fix is already held; otherwise the first fix from the listener centres
        // the map through setUserLocation.
        setMyLocationEnabled(true);
        if (location != null) {
            mNativeMapView.setView(location.getLatitude(), location.getLongitude(), 17);
        }
    }

    /**
     * 设置开启定位自己的位置小红点
     *
     * @param myLocationEnabled true:开启定位自己的位置小红点
     */
    public void setMyLocationEnabled(boolean myLocationEnabled) {
        mMapEvent.enableLocation(myLocationEnabled);
        // Reads the GPS state back from location services rather than trusting the argument, so
        // the dot reflects what was actually switched on.
        mNativeMapView.showLocation(getMyLocationEnabled());
    }

    public boolean getMyLocationEnabled() {
        return mMapEvent.isLocation();
    }

    /**
     * 设置用户当前定位的经纬度
     *
     * @param location 定位经纬度
     */
    public void setUserLocation(Location location) {
        // A null location clears the stored fix, so the next real fix recentres the map at zoom
        // 17.
        if (location == null){
            this.location = null;
        }else{
            //手机移动
            mNativeMapView.setLocation(location);
            //初始化地图中心位置
            if(this.location == null){
                mNativeMapView.setView(location.getLatitude(), location.getLongitude(), 17);
            }
            this.location = location;
        }
    }

    @UiThread
    public void onCreate(@Nullable Bundle savedInstanceState, String config, String server) {
        // Saved state is read but not acted on; only config and server reach the native map.
        if (savedInstanceState != null && savedInstanceState.getBoolean("savedState")) {
        } else if (savedInstanceState != null) {
        }
        mNativeMapView.create(config, server);
    }

    @UiThread
    public void onDestroy() {
        // Set before native teardown, so touch and surface callbacks that come in afterwards skip
        // native calls.
        mDestroyed = true;
        mNativeMapView.destroy();
    }

    @UiThread
    public void onPause() {

        // Must pair with onResume: MapEvent unregisters its connectivity receiver here.
        mMapEvent.onPause();
        mNativeMapView.pause();
    }

    @UiThread
    public void onResume() {

        mMapEvent.onResume();
        mNativeMapView.resume();
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent motionEvent) {
        if (mDestroyed) {
            return super.onTouchEvent(motionEvent);
        } else {
            // The view still gets default handling when the map does not consume the event.
            return mMapEvent.onTouchEvent(motionEvent) || super.onTouchEvent(motionEvent);
        }
    }

    /**
     * Adds a {@link MapViewListener} to the map view.
     * <p>
     * Multiple {@link MapViewListener}s are not guaranteed to called back in any specific order. To avoid race
     * conditions, the implementation of a {@link MapViewListener} must not have any intrinsic dependency on other
     * {@code MapViewListener}s registered on the same object.
     *
     * @param listener The listener object to add.
     */
    public void addMapViewListener(@NonNull MapViewListener listener) {
        // Duplicates are skipped; the copy-on-write list lets listeners add or remove themselves
        // while an event is being sent.
        if (!mapViewListeners.contains(listener)) {
            mapViewListeners.add(listener);
        }
    }

    /**
     * Removes a {@link MapViewListener} from the receiver’s collection of listeners.
     * <p>
     * @param listener The listener object to remove.
     */
    public boolean removeMapViewListener(@NonNull MapViewListener listener) {
        return mapViewListeners.remove(listener);
    }

    @UiThread
    public void onMapEvent(String event, String id) {
        // Event names are the strings sent by the native side; an unknown name is only logged.
        // Registered MapViewListeners are told first, then the single click listener or the change
        // listeners.
        if (event.equals("mapinited")) {
            for (MapViewListener listener : mapViewListeners) {
                listener.mapInited();
            }
            // MAP REGION ACTION - DID FINISH LOADING MAP
            onMapChanged(DID_FINISH_LOADING_MAP);
        } else if (event.equals("viewwillchange")) {
            for (MapViewListener listener : mapViewListeners) {
                listener.viewWillChange();
            }
            onMapChanged(REGION_WILL_CHANGE);
        } else if (event.equals("viewchanging")) {
            // The compass turns opposite to the heading, so it keeps pointing north while the map
            // rotates.
            mCompassView.setRotation((float) -getHeading());
            for (MapViewListener listener : mapViewListeners) {
                listener.viewChanging();
            }
            // MAP REGION ACTION - IS CHANGING
            onMapChanged(REGION_IS_CHANGING);
        } else if (event.equals("viewchanged")) {
            for (MapViewListener listener : mapViewListeners) {
                listener.viewDidChange();
            }
            // MAP REGION ACTION - DID CHANGE
            onMapChanged(REGION_DID_CHANGE);
        } else if (event.equals("click")) {
            for (MapViewListener listener : mapViewListeners) {
                listener.click(id);
            }
            if (mOnMapClickListener != null) {
                mOnMapClickListener.onMapClick(id);
            }
        } else if (event.equals("clickobjects")) {
            for (MapViewListener listener : mapViewListeners) {
                listener.clickObjects(id);
            }
            if (mOnMapClickObjectsListener != null) {
                mOnMapClickObjectsListener.onMapClickObjects(id);
            }
        } else {
            Log.e(LOG_TAG, "not processed map event " + event);
        }
    }

    /**
     * 设置视图
     *
     * @param centerLat 视图中心纬度
     * @param centerLon 视图中心经度
     */
    public void setView(double centerLat, double centerLon) {
        mNativeMapView.setView(centerLat, centerLon);
    }

    /**
     * 设置视图
     *
     * @param centerLat 视图中心纬度
     * @param centerLon 视图中心经度
     * @param zoom      缩放等级
     */
    public void setView(double centerLat, double centerLon, double zoom) {
        mNativeMapView.setView(centerLat, centerLon, zoom);
    }

    /**
     * 设置视图，可设动画
     *
     * @param centerLat 视图中心纬度
     * @param centerLon 视图中心经度
     * @param zoom      缩放等级
     * @param duration  动画时间
     */
    public void setView(double centerLat, double centerLon, double zoom, double duration) {
        mNativeMapView.setView(centerLat, centerLon, zoom, duration);
    }

    /**
     * @return 地图下方padding
     */
    public int[] getPadding() {
        // Padding is always four zeros.
        return new int[]{0, 0, 0, 0};
    }

    /**
     * @return 缩放的最小尺寸
     */
    public double getMinZoom() {
        if (mDestroyed) {
            return 0;
        } else {
            return mNativeMapView.getMinZoom();
        }
    }

    /**
     * @return 缩放的最大尺寸
     */
    public double getMaxZoom() {
        if (mDestroyed) {
            return 0;
        } else {
            return mNativeMapView.getMaxZoom();
        }
    }

    public double getScale() {
        return 0;
    }

    /**
     * 缩放一等级
     */
    public void zoomIn() {
        mNativeMapView.zoom(true);
    }

    /**
     * 缩小一等级
     */
    public void zoomOut() {
        mNativeMapView.zoom(false);
    }

    public double getHeading() {
        return mNativeMapView.getHeading();
    }

    /**
     * 改变朝向
     */
    public void autoNorth() {
        mNativeMapView.autoNorth();
    }

    LatLng fromScreenLocation(@NonNull PointF point) {
        if (mDestroyed) {
            return new LatLng();
        } else {
            return mNativeMapView.latLngForPixel(point);
        }
    }

    PointF toScreenLocation(@NonNull LatLng location) {
        if (mDestroyed || location == null) {
            return new PointF();
        } else {
            return mNativeMapView.pixelForLatLng(location);
        }
    }

    double getMetersPerPixelAtLatitude(@FloatRange(from = -180.0, to = 180.0) double latitude) {
        if (mDestroyed) {
            return 0;
        } else {
            //TODO:implement the function
            return 0;
        }
    }

    /**
     * Retrieve the current projection.
     *
     * @return The current Projection.
     */
    public Projection getProjection() {
        return mProjection;
    }

    /**
     * Returns the position of the map's camera.
     * <p>
     * <p>
     * Use {@link #moveCamera(CameraUpdate)} to change the position of the camera.
     * </p>
     *
     * @return The {@link CameraPosition} of the current view point of the map.
     */
    public final CameraPosition getCameraPosition() {
        return new CameraPosition.Builder(mNativeMapView.getCameraValues()).build();
    }

    @UiThread
    public final void animateCamera(CameraUpdate update) {
        // The short overloads use 300 ms and no callback.
        animateCamera(update, 300, null);
    }

    @UiThread
    public final void animateCamera(CameraUpdate update, final CancelableCallback callback) {
        animateCamera(update, 300, callback);
    }

    @UiThread
    public final void animateCamera(CameraUpdate update, int durationMs) {
        animateCamera(update, durationMs, null);
    }

    @UiThread
    public final void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {

        // 更新相机
        mCameraPosition = update.getCameraPosition(this);

        // Bearing and tilt from the update are passed on but not used by flyTo, which sends only
        // the target, zoom and duration to native.
        flyTo(mCameraPosition.bearing, mCameraPosition.target, durationMs, mCameraPosition.tilt, mCameraPosition.zoom, new CancelableCallback() {
            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
                invalidateCameraPosition();
            }

            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onFinish();
                }
                invalidateCameraPosition();
            }
        });
    }

    void flyTo(double bearing, LatLng target, long duration, double pitch, double zoom, @Nullable CancelableCallback cancelableCallback) {
        if (!mDestroyed) {
            // Nothing is sent once the map is destroyed, and the wrapper callback is never called
            // here.
            mNativeMapView.setView(target.getLatitude(), target.getLongitude(), zoom, duration);
            // 地图处理完成后可以加监视，暂时不写
        }
    }

    /**
     * Repositions the camera according to the instructions defined in the
     * update.
     * <p>
     * The move is instantaneous, and a subsequent {@link #getCameraPosition()}
     * will reflect the new position. See {@link #animateCamera(CameraUpdate)}
     * for a smooth transition.
     * </p>
     *
     * @param update The change that should be applied to the camera.
     * @see #animateCamera(CameraUpdate)
     */
    @UiThread
    public final void moveCamera(CameraUpdate update) {
        moveCamera(update, null);
    }

    /**
     * Repositions the camera according to the instructions defined in the
     * update.
     * <p>
     * The move is instantaneous, and a subsequent {@link #getCameraPosition()}
     * will reflect the new position. See {@link #animateCamera(CameraUpdate)}
     * for a smooth transition.
     * </p>
     *
     * @param update The change that should be applied to the camera.
     * @see #animateCamera(CameraUpdate)
     */
    @UiThread
    public final void moveCamera(CameraUpdate update, CancelableCallback callback) {

        // 给原生方法发送消息，跳到相机更新
        // Inform native map
        mCameraPosition = update.getCameraPosition(this);
        // Bearing and tilt are not applied; only the target and zoom move. The callback's onFinish
        // is called straight after the call to native.
        mNativeMapView.setView(mCameraPosition.target.getLatitude(), mCameraPosition.target.getLongitude(), mCameraPosition.zoom);

        // Invoke callback
        if (callback != null) {
            callback.onFinish();
        }
        invalidateCameraPosition();
    }

    private void invalidateCameraPosition() {
    }

    /**
     * Adds a callback that will be notified of map change events.
     *
     * @param listener The {@link OnMapChangedListener} to be notified.
     * @see OnMapChangedListener
     */
    public void addOnMapChangedListener(@Nullable OnMapChangedListener listener) {
        if (listener != null) {
            mOnMapChangedListeners.add(listener);
        }
    }

    /**
     * Removes a callback that was previously registered for map change events.
     *
     * @param listener The {@link OnMapChangedListener} to be removed.
     * @see OnMapChangedListener
     */
    public void removeOnMapChangedListener(@Nullable OnMapChangedListener listener) {
        if (listener != null) {
            mOnMapChangedListeners.remove(listener);
        }
    }

    /**
     * 通知所有的map的change的事件
     */
    protected void onMapChanged(@MapChange int change) {
        // Null listeners are refused when added, so only registered ones are called, in the order
        // they were added.
        if (mOnMapChangedListeners != null) {
            for (OnMapChangedListener listener : mOnMapChangedListeners) {
                listener.onMapChanged(change);
            }
        }
    }

    /**
     * Sets a callback that's invoked when the map is clicked.
     * {@link OnMapClickListener#onMapClick(String id)} is called with the
     * clicked id. At most one OnMapClickListener can be set.
     *
     * @param listener The callback that's invoked on a map click.
     * @see OnMapClickListener
     */
    @UiThread
    public void setOnMapClickListener(@Nullable OnMapClickListener listener) {

        mOnMapClickListener = listener;
    }

    /**
     * Sets a callback that's invoked when the map is long pressed.
     * {@link OnMapLongClickListener#onMapLongClick(LatLng latlng)} is called
     * with the long pressed position. At most one OnMapLongClickListener can be
     * set.
     *
     * @param listener The callback that's invoked on a map long press.
     * @see OnMapLongClickListener
     */
    @UiThread
    public void setOnMapLongClickListener(@Nullable OnMapLongClickListener listener) {
        mOnMapLongClickListener = listener;
    }

    OnMapLongClickListener getOnMapLongClickListener() {
        return mOnMapLongClickListener;
    }

    /**
     * Sets a callback that's invoked when a map objects is clicked.
     * {@link OnMapClickObjectsListener#onMapClickObjects(String id)} is called
     * with the clicked id. At most one OnMapClickObjectsListener can be set.
     *
     * @param listener The callback that's invoked on a map objects click.
     * @see OnMapClickObjectsListener
     */
    @UiThread
    public void setOnMapClickObjectsListener(@Nullable OnMapClickObjectsListener listener) {

        mOnMapClickObjectsListener = listener;
    }

    /**
     * Called when GPS location changes.
     * <p>
     * Invoked by the location listener registered through
     * {@link #setMyLocationEnabled(boolean)}.
     *
     * @param location New geographic location.
     */
    public void onLocationChanged(Location location) {
        // Stores the fix, and may recentre the map, before the app listener sees the location.
        setUserLocation(location);
        if (mOnMyLocationChangeListener != null) {
            mOnMyLocationChangeListener.onMyLocationChange(location);
        }
    }

    /**
     *监听定位经纬度（只是用户手机位置变化的变、定位到自己的地方监听不到）
     *
     * @param listener 定位经纬度监听
     */
    public void setOnMyLocationChangeListener(@Nullable OnMyLocationChangeListener listener) {
        mOnMyLocationChangeListener = listener;
    }

    // 以下是ui的变化


    void setCompassEnabled(boolean enabled) {
        mCompassView.setEnabled(enabled);
    }

    void setCompassGravity(int gravity) {
        setWidgetGravity(mCompassView, gravity);
    }

    void setCompassMargins(int left, int top, int right, int bottom) {
        setWidgetMargins(mCompassView, left, top, right, bottom);
    }

    void setCompassSize(int width, int height) {
        setWidgetSize(mCompassView, width, height);
    }

    void setLogoGravity(int gravity) {
        setWidgetGravity(mLogoView, gravity);
    }

    void setLogoMargins(int left, int top, int right, int bottom) {
        setWidgetMargins(mLogoView, left, top, right, bottom);
    }

    void setLogoEnabled(boolean enabled) {
        mLogoView.setVisibility(enabled ? VISIBLE : GONE);
    }

    void setLogoSize(int width, int height) {
        setWidgetSize(mLogoView, width, height);
    }

    private void setWidgetGravity(@NonNull View view, int gravity) {
        // 更改相应属性
        FrameLayout.LayoutParams params = (LayoutParams) view.getLayoutParams();
        params.gravity = gravity;
        view.setLayoutParams(params);
    }

    private void setWidgetMargins(@NonNull View view, int left, int top, int right, int bottom) {
        // 更改相应属性
        FrameLayout.LayoutParams params = (LayoutParams) view.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        view.setLayoutParams(params);
    }

    private void setWidgetSize(@NonNull View view, int width, int height) {
        // 更改相应属性
        FrameLayout.LayoutParams params = (LayoutParams) view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    // SurfaceView 的回调监听器
    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Surface changes after destroy are ignored so the released native map is not touched.
            if (!mDestroyed) {
                mNativeMapView.setSurface(holder.getSurface());
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (!mDestroyed) {
                mNativeMapView.setSurface(null);
            }
        }
    }
}
