/*
 * Holds one location result as plain mutable fields filled in by the location service: the raw SDK
 * result, coordinates, city and address strings. It also supplies a fixed fallback coordinate for
 * when nothing has been located or stored.
 */
package com.quavafen.location.locator;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;

public class LocationInfo {
    private LatLng mLatLng;

    private static final double DEFAULT_LATITUDE = 23.138901;
    private static final double DEFAULT_LONGITUDE = 113.33371;

    /**
     * The service stores the address here, cut to begin at the city name, while mCity holds the
     * city with 市 removed.
     */
    private String mCityName;
    private String mCity;
    private String mAddress;
    private BDLocation mLocationResult;

    public BDLocation getLocation() {
        return mLocationResult;
    }

    public String getCityName() {
        return mCityName;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }

    public String getCity() {
        return mCity;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setLocation(BDLocation location) {
        mLocationResult = location;
    }

    public void setCityName(String cityName) {
        mCityName = cityName;
    }

    public void setLatLng(LatLng latlng) {
        mLatLng = latlng;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    /**
     * Builds a new LatLng on every call, so each caller gets its own instance.
     */
    public static LatLng getDefaultLatLng() {
        return new LatLng(DEFAULT_LATITUDE, DEFAULT_LONGITUDE);
    }
}
