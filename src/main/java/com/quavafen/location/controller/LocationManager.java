/*
 * Turns LocationService's LocationInfo into LocationResult, both for the stored last fix and for a
 * single new request, through one process-wide instance. The service is looked up again on every
 * call with the kept application context, so this class holds no location state of its own.
 */
package com.quavafen.location.controller;

import android.content.Context;

import com.quavafen.location.locator.LocationInfo;
import com.quavafen.location.locator.LocationService;

/**
 * The last known position and fresh fixes, as LocationResults, taken from LocationService.
 */
public class LocationManager {

    public interface LocationListener {
        /**
         * Called with null when the fix carries no position.
         */
        void onLocationUpdated(LocationResult result);
    }

    /**
     * Created by the first getInstance call and reused for every later one.
     */
    private static LocationManager instance;

    private final Context context;

    /**
     * Keeps the application context, so the shared instance never holds on to an Activity.
     */
    private LocationManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The context of the first call is the one kept; later calls only return the same instance and
     * their context is ignored.
     */
    public static synchronized LocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocationManager(context);
        }
        return instance;
    }

    /**
     * Null before any fix.
     */
    public LocationResult getLastLocation() {
        return LocationResult.from(LocationService.getInstance(context).getLocationInfo());
    }

    /**
     * Asks LocationService for a fix; the listener hears of it once.
     */
    public void requestLocation(final LocationListener listener) {
        LocationService.getInstance(context).requestLocation(new LocationService.LocationCallback() {
            @Override
            public void onLocationReceived(LocationInfo locationInfo) {
                // With a null listener the fix is dropped.
                if (listener != null) {
                    listener.onLocationUpdated(LocationResult.from(locationInfo));
                }
            }
        });
    }
}
