// Stand-in for the Baidu location SDK (a locating device and server the machines here lack):
// LocationClient.
// It reports the position that System properties give (read afresh for every report):
//   stub.location.lat / stub.location.lng   bd09ll coordinate (default 23.129110, 113.264385)
//   stub.location.province / .city / .district   (default 广东省 / 广州市 / 越秀区)
//   stub.location.address   full address (default province + city + district, + 府前路1号 for
//                           the default city; other defaults are empty once a city is set)
//   stub.location.radius    accuracy in metres (default 30)
//   stub.location.type      BDLocation type (default 161, a network fix; e.g. 167 makes every
//                           attempt fail, with no coordinate and no address, as the real SDK does)
// start() reports once at once and then every scan span (when the option's span is >= 1000 ms)
// until stop(); requestLocation() reports once more while started. Reports reach the registered
// listeners through the main Looper.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocationClient {

    private static final double DEFAULT_LATITUDE = 23.129110;
    private static final double DEFAULT_LONGITUDE = 113.264385;
    private static final String DEFAULT_PROVINCE = "广东省";
    private static final String DEFAULT_CITY = "广州市";
    private static final String DEFAULT_DISTRICT = "越秀区";
    private static final String DEFAULT_STREET = "府前路1号";
    private static final float DEFAULT_RADIUS = 30f;

    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    private final Runnable scanReport = new Runnable() {

        @Override
        public void run() {
            report();
            int span = option.getScanSpan();
            if (started && span >= 1000) {
                mainHandler.postDelayed(this, span);
            }
        }
    };

    private final Runnable singleReport = new Runnable() {

        @Override
        public void run() {
            report();
        }
    };

    /**
     * The context is ignored, whereas the SDK's LocationClient needs it to reach its location
     * service.
     */
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        mainHandler.post(scanReport);
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacks(scanReport);
        mainHandler.removeCallbacks(singleReport);
    }

    public boolean isStarted() {
        return started;
    }

    /** 0 when a report is on its way, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        mainHandler.removeCallbacks(singleReport);
        mainHandler.post(singleReport);
        return 0;
    }

    private void report() {
        if (!started) {
            return;
        }
        BDLocation location = currentLocation();
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(location);
        }
    }

    private static BDLocation currentLocation() {
        BDLocation location = new BDLocation();
        location.locType = intSetting("stub.location.type", BDLocation.TypeNetWorkLocation);
        boolean fix = location.locType == BDLocation.TypeGpsLocation
                || location.locType == BDLocation.TypeNetWorkLocation
                || location.locType == BDLocation.TypeOffLineLocation
                || location.locType == BDLocation.TypeCacheLocation;
        if (!fix) {
            return location;
        }
        location.latitude = doubleSetting("stub.location.lat", DEFAULT_LATITUDE);
        location.longitude = doubleSetting("stub.location.lng", DEFAULT_LONGITUDE);
        location.radius = (float) doubleSetting("stub.location.radius", DEFAULT_RADIUS);
        // The default province, district and street belong to the default city only.
        boolean defaultCity = System.getProperty("stub.location.city") == null;
        String province = System.getProperty("stub.location.province", defaultCity ? DEFAULT_PROVINCE : "");
        location.city = System.getProperty("stub.location.city", DEFAULT_CITY);
        String district = System.getProperty("stub.location.district", defaultCity ? DEFAULT_DISTRICT : "");
        location.addrStr = System.getProperty("stub.location.address",
                province + location.city + district + (defaultCity ? DEFAULT_STREET : ""));
        return location;
    }

    private static int intSetting(String key, int defaultValue) {
        try {
            return Integer.parseInt(System.getProperty(key, String.valueOf(defaultValue)).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static double doubleSetting(String key, double defaultValue) {
        try {
            return Double.parseDouble(System.getProperty(key, String.valueOf(defaultValue)).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
