// Stand-in for the Baidu search SDK (a server the machines here cannot reach): ReverseGeoCodeResult.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

    private LatLng location;
    private String address;

    public ReverseGeoCodeResult() {
    }

    public LatLng getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    /** Test hook. */
    public void setLocation(LatLng location) {
        this.location = location;
    }

    /** Test hook. */
    public void setAddress(String address) {
        this.address = address;
    }
}
