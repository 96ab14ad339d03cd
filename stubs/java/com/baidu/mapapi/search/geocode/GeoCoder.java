// Stand-in for the Baidu search SDK (a server the machines here cannot reach): GeoCoder.
// Every request is answered "not found" (error RESULT_NOT_FOUND, no location) through the main
// Looper, unless a test has handed in the next result with setNextGeoCodeResult /
// setNextReverseGeoCodeResult; a handed-in result is used once.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

    private static GeoCodeResult nextGeoCodeResult;
    private static ReverseGeoCodeResult nextReverseGeoCodeResult;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnGetGeoCoderResultListener listener;
    private volatile boolean destroyed;

    GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * The option's city and address are never read, so the reported result never depends on them,
     * while the SDK geocodes that address on its server.
     */
    public boolean geocode(GeoCodeOption option) {
        if (option == null || destroyed) {
            return false;
        }
        GeoCodeResult handedIn;
        synchronized (GeoCoder.class) {
            handedIn = nextGeoCodeResult;
            nextGeoCodeResult = null;
        }
        final GeoCodeResult result = handedIn != null ? handedIn : new GeoCodeResult();
        if (handedIn == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                OnGetGeoCoderResultListener l = listener;
                if (!destroyed && l != null) {
                    l.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    /**
     * The option's location is never read either; the answer is the handed-in result or "not
     * found", whatever the point.
     */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || destroyed) {
            return false;
        }
        ReverseGeoCodeResult handedIn;
        synchronized (GeoCoder.class) {
            handedIn = nextReverseGeoCodeResult;
            nextReverseGeoCodeResult = null;
        }
        final ReverseGeoCodeResult result = handedIn != null ? handedIn : new ReverseGeoCodeResult();
        if (handedIn == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                OnGetGeoCoderResultListener l = listener;
                if (!destroyed && l != null) {
                    l.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    /** Test hook: the result the next geocode request (of any GeoCoder) reports. */
    public static void setNextGeoCodeResult(GeoCodeResult result) {
        synchronized (GeoCoder.class) {
            nextGeoCodeResult = result;
        }
    }

    /** Test hook: the result the next reverseGeoCode request (of any GeoCoder) reports. */
    public static void setNextReverseGeoCodeResult(ReverseGeoCodeResult result) {
        synchronized (GeoCoder.class) {
            nextReverseGeoCodeResult = result;
        }
    }
}
