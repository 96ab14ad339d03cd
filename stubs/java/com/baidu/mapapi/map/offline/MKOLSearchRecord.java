// Stand-in for the Baidu map SDK (a renderer and a device the machines here lack): MKOLSearchRecord,
// one city (or a province with childCities) of the offline map catalogue.
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOLSearchRecord {

    public int cityID;
    public String cityName;
    /** Package size in bytes. */
    public long size;
    /** The cities of a province, or null for a city. */
    public ArrayList<MKOLSearchRecord> childCities;

    public MKOLSearchRecord() {
    }
}
