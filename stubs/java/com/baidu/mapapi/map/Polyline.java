// Stand-in for the Baidu map SDK (a renderer and a device the machines here lack): Polyline,
// a kept line with its points and width.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Polyline extends Overlay {

    private final List<LatLng> points;
    private final int width;

    Polyline(List<LatLng> points, int width) {
        this.points = new ArrayList<LatLng>(points);
        this.width = width;
    }

    /** Test hook: the points given by PolylineOptions.points. */
    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    /** Test hook: the width given by PolylineOptions.width. */
    public int getWidth() {
        return width;
    }
}
