// Stand-in for the Baidu map SDK (a renderer and a device the machines here lack): MKOLUpdateElement,
// the download state of one offline city.
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {

    public static final int DOWNLOADING = 1;
    public static final int WAITING = 2;
    public static final int SUSPENDED = 3;
    public static final int FINISHED = 4;

    public int cityID;
    public String cityName;
    /** Download progress, 0..100. */
    public int ratio;
    public int status;
    /** True when a newer package than the downloaded one exists. */
    public boolean update;
    /** Size of the server package in bytes. */
    public long serversize;

    public MKOLUpdateElement() {
    }

    MKOLUpdateElement copy() {
        MKOLUpdateElement copy = new MKOLUpdateElement();
        copy.cityID = cityID;
        copy.cityName = cityName;
        copy.ratio = ratio;
        copy.status = status;
        copy.update = update;
        copy.serversize = serversize;
        return copy;
    }
}
