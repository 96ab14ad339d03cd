// Stand-in for the Baidu search SDK (a server the machines here cannot reach): PoiInfo.
package com.baidu.mapapi.search.core;

public class PoiInfo {

    /**
     * Only POINT exists here; the SDK's POITYPE also has bus and subway station and line types.
     */
    public enum POITYPE {
        POINT
    }

    public String name;
    public String city;
    public String address;
    public POITYPE type;

    public PoiInfo() {
    }
}
