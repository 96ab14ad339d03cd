// Stand-in for the Baidu search SDK (a server the machines here cannot reach): RoutePlanSearch.
// Every driving search is answered "not found" (error RESULT_NOT_FOUND, no route) through the
// main Looper, unless a test has handed in the next result with setNextDrivingRouteResult; it is
// used once.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class RoutePlanSearch {

    private static DrivingRouteResult nextDrivingRouteResult;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnGetRoutePlanResultListener listener;
    private volatile boolean destroyed;

    RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /**
     * from and to are only checked for null and policy is never read, while the SDK plans the
     * route between those nodes by that policy.
     */
    public boolean drivingSearch(DrivingRoutePlanOption option) {
        if (option == null || option.from == null || option.to == null || destroyed) {
            return false;
        }
        DrivingRouteResult handedIn;
        synchronized (RoutePlanSearch.class) {
            handedIn = nextDrivingRouteResult;
            nextDrivingRouteResult = null;
        }
        final DrivingRouteResult result = handedIn != null ? handedIn : new DrivingRouteResult();
        if (handedIn == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                OnGetRoutePlanResultListener l = listener;
                if (!destroyed && l != null) {
                    l.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    /** Test hook: the result the next drivingSearch (of any RoutePlanSearch) reports. */
    public static void setNextDrivingRouteResult(DrivingRouteResult result) {
        synchronized (RoutePlanSearch.class) {
            nextDrivingRouteResult = result;
        }
    }
}
