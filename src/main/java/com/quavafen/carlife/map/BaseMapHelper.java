/*
 * Base for map screens built on the Baidu map SDK: it holds the map, the activity and the current
 * location, and drives the location marker, compass heading, zoom and traffic buttons and a
 * loading dialog. The constructor registers the helper as map-loaded, map-status and
 * orientation-sensor listener; destroy must run later to unregister the sensor and drop the
 * activity. Location fixes from setLocation and heading changes from the sensor both go through
 * updateMyLocation to redraw the marker. Map status changes are debounced with a handler so
 * onMapStatusChangeFinish is called once movement stops; subclasses supply container, action bar,
 * location handling and readiness.
 */
package com.quavafen.carlife.map;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.quavafen.base.activity.BaseDialogActivity;
import com.quavafen.carlife.map.core.MapUtils;
import com.quavafen.carlife.map.view.MapSearchTipView;
import com.quavafen.quavafen.R;
import com.quavafen.view.component.CompActionBar;

/**
 * @description 地图辅助基类: 定位、方向传感器、缩放与路况按钮
 */
public abstract class BaseMapHelper implements SensorEventListener, BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapStatusChangeListener {

    protected BaiduMap baiduMap;
    protected MapView mapView;
    protected android.app.Activity activity;
    /**
     * When true, a pending status check stops without calling onMapStatusChangeFinish; every
     * status change sets it back to false.
     */
    protected boolean suspended = false;
    protected BDLocation location;
    /**
     * Passed to MapUtils.getZoomForType in centerOn to get the smallest zoom used when centering.
     */
    protected int mapLevel;
    /**
     * Time in milliseconds of the latest status change; 0 means no change has been seen since the
     * last change start.
     */
    protected long lastChangeTime = 0;
    protected static final float ZOOM_STEP = 0.5f;
    protected Dialog loadingDialog;
    private Handler handler = new Handler();
    /**
     * volatile so the value written by destroy is visible to code running on other threads.
     */
    private volatile boolean destroyed;

    protected boolean mapLoaded = false;

    protected ImageView zoomInButton;//地图缩放, 放大
    protected ImageView zoomOutButton;//地图缩放, 缩小


    private SensorManager sensorManager;
    private float lastAzimuth;
    private float azimuth;

    protected LatLng center;

    public BaseMapHelper(android.app.Activity activity, MapView mapView) {
        this.mapView = mapView;
        this.baiduMap = this.mapView.getMap();
        this.activity = activity;
        this.baiduMap.setOnMapLoadedCallback(this);//设置地图加载完成的回调监听器
        this.baiduMap.setOnMapStatusChangeListener(this);//地图的状态开始改变
        registerSensor();
    }


    private void registerSensor() {
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_UI);
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            azimuth = event.values[0];
            // The marker is redrawn only when the heading differs from the previous event by more
            // than 1 degree, and lastAzimuth is updated on every event: 10.0 then 10.8 causes no
            // redraw, while 10.8 then 12.0 does.
            if (Math.abs(lastAzimuth - azimuth) > 1) {
                updateMyLocation();
            }
            lastAzimuth = azimuth;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }


    public void setLocation(BDLocation location) {
        this.location = location;
        updateMyLocation();
    }

    public BDLocation getLocation2() {
        return this.location;
    }

    /**
     * 定位到某个地点
     */
    public void animateTo(BDLocation loc, float zoom) {
        // Without a location or a map the camera is left where it is.
        if(loc == null || baiduMap == null) {
            return;
        }

        MapStatusUpdate status = MapStatusUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), zoom);
        baiduMap.animateMapStatus(status);
    }

    public void centerOn(BDLocation loc) {
        float zoom = baiduMap.getMapStatus().zoom;

        // The zoom is raised to the minimum for the current map level but never lowered: at zoom
        // 12 with a minimum of 15 the map animates to 15, at 17 it stays at 17.
        zoom = zoom < MapUtils.getZoomForType(mapLevel) ? MapUtils.getZoomForType(mapLevel) : zoom;

        animateTo(loc, zoom);
    }

    protected void updateMyLocation() {
        // Nothing is drawn until setLocation has supplied a fix; accuracy comes from the fix's
        // radius and direction from the latest sensor heading.
        if (this.location != null) {
            MyLocationData locationData = new MyLocationData.Builder()
                    .accuracy(this.location.getRadius())
                    .direction(azimuth)
                    .latitude(this.location.getLatitude())
                    .longitude(this.location.getLongitude()).build();

            baiduMap.setMyLocationData(locationData);
        }
    }


    /**
     * 初始化地图Container
     *
     * @param container
     */
    protected abstract void initContainer(ViewGroup container);

    protected void refresh() {
        // Marker first, then camera; when no location is set the move is dropped inside animateTo.
        updateMyLocation();
        centerOn(location);
    }


    protected void setZoomButtons(final ImageView zoomInButton, final ImageView zoomOutButton) {
        this.zoomInButton = zoomInButton;
        this.zoomOutButton = zoomOutButton;
        this.zoomInButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                float zoom = baiduMap.getMapStatus().zoom;
                // Each click changes zoom by half a level and only while below 19, so from 18.8
                // one more click is still issued.
                if (zoom < 19) {
                    MapStatusUpdate u = MapStatusUpdateFactory.zoomBy(ZOOM_STEP);
                    baiduMap.animateMapStatus(u);
                }
            }
        });

        this.zoomOutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                float zoom = baiduMap.getMapStatus().zoom;
                // Zoom-out likewise stops once zoom is 3 or less.
                if (zoom > 3) {
                    MapStatusUpdate u = MapStatusUpdateFactory.zoomBy(-ZOOM_STEP);
                    baiduMap.animateMapStatus(u);
                }
            }
        });
    }


    protected void setTrafficToggle(final TextView trafficToggle) {
        trafficToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The traffic state is read from the map on each click, so the icon always follows
                // the map's actual traffic setting.
                if (baiduMap.isTrafficEnabled()) {
                    baiduMap.setTrafficEnabled(false);
                    trafficToggle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.map_tranffic_bt_close, 0, 0);
                } else {
                    baiduMap.setTrafficEnabled(true);
                    trafficToggle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.map_tranffic_bt_open, 0, 0);
                }

            }

        });


    }

    protected void setLoading(final boolean loading) {
        if (activity != null) {
            // Posted to the UI thread so callers on any thread may use it; the dialog is shown or
            // hidden only when the activity is a BaseDialogActivity, otherwise nothing happens.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (activity instanceof BaseDialogActivity) {
                        BaseDialogActivity act = (BaseDialogActivity) activity;
                        if (loading) {
                            act.setDialogMessage(act.getResources().getString(R.string.map_location_loading));
                            act.showLoadingDialog();
                        } else {
                            act.hideLoadingDialog();
                        }
                    }
                }
            });
        }
    }

    protected void setSearchTipView(final MapSearchTipView tipView) {
        if (tipView != null) {
            // A search that returns nothing hides the loading dialog.
            tipView.setNoSearchResult(new NoSearchResultListener() {

                @Override
                public void onNoSearchResult() {
                    setLoading(false);
                }
            });
        }
    }


    @Override
    public void onMapLoaded() {
        // Set on the load callback and never reset in this class.
        mapLoaded = true;
    }


    public boolean isMapLoaded() {
        return mapLoaded;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    /**
     * 状态改变监听
     */
    private void scheduleStatusCheck() {
        // Polls every 300 ms after the first change of a gesture; once more than 150 ms have
        // passed since the last recorded change it calls onMapStatusChangeFinish with a null
        // status, otherwise it posts itself again. Example: changes until 250 ms, the check at 300
        // sees 50 ms and reposts, the check at 600 sees 350 ms and finishes. After destroy the
        // handler is null and nothing more is posted.
        if (handler != null) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!suspended) {
                        long time = System.currentTimeMillis();

                        if (lastChangeTime > 0 && time - lastChangeTime > 150) {
                            onMapStatusChangeFinish(null);
                        } else {
                            scheduleStatusCheck();
                        }
                    }
                }
            }, 300);
        }
    }

    @Override
    public void onMapStatusChangeStart(MapStatus arg0) {
        // Resetting to 0 makes the next onMapStatusChange start a new polling cycle.
        lastChangeTime = 0;
    }


    @Override
    public void onMapStatusChangeFinish(MapStatus arg0) {
    }

    @Override
    public void onMapStatusChange(MapStatus arg0) {
        // Status changes are ignored after destroy.
        if (!isDestroyed()) {
            suspended = false;

            // Only the first change after a start schedules the poll; later changes just move the
            // timestamp forward so the poll keeps waiting.
            if (lastChangeTime == 0) {
                lastChangeTime = System.currentTimeMillis();
                scheduleStatusCheck();
            } else {
                lastChangeTime = System.currentTimeMillis();
            }

            // check map level
            if (activity != null && zoomInButton != null && zoomOutButton != null) {
                // Button icons are changed on the UI thread; the gray thresholds 18.98 and 3.01
                // leave a small tolerance around the click limits of 19 and 3.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        float zoom = baiduMap.getMapStatus().zoom;
                        if (zoom >= 18.98) {
                            zoomInButton.setImageResource(R.drawable.map_scale_zoomin_gray);
                        } else {
                            zoomInButton.setImageResource(R.drawable.map_scale_zoomin);
                        }

                        if (baiduMap.getMapStatus().zoom <= 3.01) {
                            zoomOutButton.setImageResource(R.drawable.map_scale_zoomout_gray);
                        } else {
                            zoomOutButton.setImageResource(R.drawable.map_scale_zoomout);
                        }
                    }
                });
            }
        }
    }

    protected boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        // The flag and the null handler stop further status polling, and clearing activity makes
        // setLoading and showToast skip their work.
        destroyed = true;
        handler = null;
        activity = null;
        sensorManager.unregisterListener(this);
        sensorManager = null;
    }

    protected void showToast(final String message) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // activity is read into a local at run time because destroy may clear it
                    // between posting and running.
                    Activity current = activity;
                    if (current != null) {
                        Toast.makeText(current.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * 初始化ActionBar
     *
     * @param actionBar
     * @param args
     */
    public abstract void setupActionBar(CompActionBar actionBar, Object... args);


    public abstract void onLocationUpdate(BDLocation location);

    public abstract boolean isReady();


}
