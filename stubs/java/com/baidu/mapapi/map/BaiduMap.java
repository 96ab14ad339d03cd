// Stand-in for the Baidu map SDK (a renderer and a device the machines here lack): BaiduMap.
// Draws nothing. It keeps the overlays added, the camera (MapStatus), the my-location layer,
// traffic flag, UI settings and the listeners the app sets, so tests can read them back.
// Camera changes take effect at once; the status-change listener hears start, change and
// finish through the main Looper, as with the real engine. The loaded callback fires once the
// MapView is attached to a window.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** Where the real SDK opens: Tian'anmen, Beijing, zoom 12. */
    private static final LatLng DEFAULT_CENTER = new LatLng(39.914935, 116.403119);

    private final MapView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
    private final UiSettings uiSettings = new UiSettings();

    private MapStatus status = new MapStatus(DEFAULT_CENTER, 12f, 0f, 0f, null);
    private boolean trafficEnabled;
    private boolean myLocationEnabled;
    private MyLocationData locationData;
    private MyLocationConfiguration locationConfiguration;

    private volatile OnMapLoadedCallback mapLoadedCallback;
    private volatile OnMapStatusChangeListener mapStatusChangeListener;
    private volatile OnMapClickListener mapClickListener;
    private volatile OnMarkerClickListener markerClickListener;
    private volatile boolean loaded;
    private volatile boolean destroyed;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    /** After the MapView is destroyed the overlay is still made but no longer kept. */
    public final Overlay addOverlay(OverlayOptions options) {
        if (options == null) {
            return null;
        }
        Overlay overlay = options.createOverlay();
        if (!destroyed) {
            overlay.map = this;
            overlays.add(overlay);
        }
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
    }

    /** Removes every overlay (and the info window, which this map never shows). */
    public final void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
    }

    /**
     * Does nothing, since this map never shows an info window; the real BaiduMap hides the one on
     * screen.
     */
    public final void hideInfoWindow() {
    }

    public final MapStatus getMapStatus() {
        synchronized (this) {
            return withBound(status);
        }
    }

    public final void setMapStatus(MapStatusUpdate update) {
        applyUpdate(update);
    }

    public final void animateMapStatus(MapStatusUpdate update) {
        applyUpdate(update);
    }

    /**
     * The duration is ignored and the camera jumps at once, as with setMapStatus; the real SDK
     * animates over durationMs.
     */
    public final void animateMapStatus(MapStatusUpdate update, int durationMs) {
        applyUpdate(update);
    }

    public final Projection getProjection() {
        synchronized (this) {
            return new Projection(status, viewWidth(), viewHeight());
        }
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public final void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public final void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public final void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public final void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        locationConfiguration = configuration;
    }

    public final void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
    }

    public final void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mapStatusChangeListener = listener;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Test hook: the overlays on the map, oldest first. */
    public final List<Overlay> getOverlays() {
        return new ArrayList<Overlay>(overlays);
    }

    /** Test hook. */
    public final boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Test hook: the last data given to setMyLocationData. */
    public final MyLocationData getLocationData() {
        return locationData;
    }

    /** Test hook: the last configuration given to setMyLocationConfigeration. */
    public final MyLocationConfiguration getLocationConfigeration() {
        return locationConfiguration;
    }

    /** Test hook: a tap on the map at point, as the engine reports it. */
    public final void performMapClick(LatLng point) {
        OnMapClickListener listener = mapClickListener;
        if (listener != null) {
            listener.onMapClick(point);
        }
    }

    /** Test hook: a tap on marker, as the engine reports it; returns the listener's answer. */
    public final boolean performMarkerClick(Marker marker) {
        OnMarkerClickListener listener = markerClickListener;
        return listener != null && listener.onMarkerClick(marker);
    }

    void dispatchMapLoaded() {
        if (loaded || destroyed) {
            return;
        }
        loaded = true;
        OnMapLoadedCallback callback = mapLoadedCallback;
        if (callback != null) {
            callback.onMapLoaded();
        }
    }

    void destroy() {
        destroyed = true;
        clear();
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void applyUpdate(MapStatusUpdate update) {
        if (update == null || destroyed) {
            return;
        }
        final MapStatus before;
        final MapStatus after;
        synchronized (this) {
            MapStatus next = update.applyTo(status, viewWidth(), viewHeight());
            if (next.sameCamera(status)) {
                return;
            }
            before = withBound(status);
            status = next;
            after = withBound(next);
        }
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                OnMapStatusChangeListener listener = mapStatusChangeListener;
                if (destroyed || listener == null) {
                    return;
                }
                listener.onMapStatusChangeStart(before);
                listener.onMapStatusChange(after);
                listener.onMapStatusChangeFinish(after);
            }
        });
    }

    private MapStatus withBound(MapStatus camera) {
        int width = viewWidth();
        int height = viewHeight();
        Projection projection = new Projection(camera, width, height);
        LatLngBounds bound = new LatLngBounds.Builder()
                .include(projection.fromScreenLocation(new Point(0, 0)))
                .include(projection.fromScreenLocation(new Point(width, height)))
                .build();
        return new MapStatus(camera.target, camera.zoom, camera.rotate, camera.overlook, bound);
    }

    /** The view's width, or the screen's while the view is not laid out yet. */
    private int viewWidth() {
        int width = mapView.getWidth();
        if (width > 0) {
            return width;
        }
        DisplayMetrics metrics = mapView.getResources().getDisplayMetrics();
        return Math.max(1, metrics.widthPixels);
    }

    private int viewHeight() {
        int height = mapView.getHeight();
        if (height > 0) {
            return height;
        }
        DisplayMetrics metrics = mapView.getResources().getDisplayMetrics();
        return Math.max(1, metrics.heightPixels);
    }
}
