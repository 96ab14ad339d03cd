// Stand-in for the Baidu map SDK (a renderer and a device the machines here lack): MapStatusUpdateFactory.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {

    public static MapStatusUpdate newLatLng(LatLng latLng) {
        return MapStatusUpdate.target(MapStatusUpdate.NEW_LATLNG, latLng, 0);
    }

    public static MapStatusUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return MapStatusUpdate.target(MapStatusUpdate.NEW_LATLNG_ZOOM, latLng, zoom);
    }

    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return MapStatusUpdate.status(status);
    }

    public static MapStatusUpdate zoomBy(float amount) {
        return MapStatusUpdate.zoom(MapStatusUpdate.ZOOM_BY, amount);
    }

    public static MapStatusUpdate zoomTo(float zoom) {
        return MapStatusUpdate.zoom(MapStatusUpdate.ZOOM_TO, zoom);
    }

    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
        return MapStatusUpdate.bounds(bounds);
    }
}
