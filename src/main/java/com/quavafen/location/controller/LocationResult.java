/*
 * Reduces a LocationInfo to one province text, made only through from(), and keeps it unchanged.
 */
package com.quavafen.location.controller;

import android.text.TextUtils;

import com.quavafen.location.locator.LocationInfo;

/**
 * One position as the province choice reads it.
 */
public class LocationResult {

    private final String province;

    private LocationResult(String province) {
        this.province = province;
    }

    /**
     * Null for no location. The province is the text of the located address, which starts with
     * the province name, or the city name when the fix has no address.
     */
    static LocationResult from(LocationInfo info) {
        if (info == null) {
            return null;
        }
        String text = info.getAddress();
        // Fallback order is address, then city name, then city: an empty address with city name X
        // gives X.
        if (TextUtils.isEmpty(text)) {
            text = info.getCityName();
        }
        if (TextUtils.isEmpty(text)) {
            text = info.getCity();
        }
        // A result is made even when all three are empty, so a non-null result can still return a
        // null or empty province.
        return new LocationResult(text);
    }

    /**
     * Text that contains the province name, for example "广东省广州市天河区".
     */
    public String getProvince() {
        return province;
    }
}
