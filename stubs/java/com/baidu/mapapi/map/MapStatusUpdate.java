// Stand-in for the Baidu map SDK (a renderer and a device the machines here lack): MapStatusUpdate,
// a camera change that BaiduMap applies to its kept status.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {

    static final int NEW_LATLNG = 1;
    static final int NEW_LATLNG_ZOOM = 2;
    static final int NEW_MAP_STATUS = 3;
    static final int ZOOM_BY = 4;
    static final int ZOOM_TO = 5;
    static final int NEW_LATLNG_BOUNDS = 6;

    private final int kind;
    private LatLng target;
    private float zoom;
    private MapStatus status;
    private LatLngBounds bounds;

    MapStatusUpdate(int kind) {
        this.kind = kind;
    }

    static MapStatusUpdate target(int kind, LatLng target, float zoom) {
        MapStatusUpdate update = new MapStatusUpdate(kind);
        update.target = target;
        update.zoom = zoom;
        return update;
    }

    static MapStatusUpdate zoom(int kind, float zoom) {
        MapStatusUpdate update = new MapStatusUpdate(kind);
        update.zoom = zoom;
        return update;
    }

    static MapStatusUpdate status(MapStatus status) {
        MapStatusUpdate update = new MapStatusUpdate(NEW_MAP_STATUS);
        update.status = status;
        return update;
    }

    static MapStatusUpdate bounds(LatLngBounds bounds) {
        MapStatusUpdate update = new MapStatusUpdate(NEW_LATLNG_BOUNDS);
        update.bounds = bounds;
        return update;
    }

    /** The camera after this update, for a view of width x height pixels; the current one when the update carries nothing. */
    MapStatus applyTo(MapStatus current, int width, int height) {
        LatLng newTarget = current.target;
        float newZoom = current.zoom;
        float newRotate = current.rotate;
        float newOverlook = current.overlook;
        switch (kind) {
            case NEW_LATLNG:
                newTarget = target != null ? target : newTarget;
                break;
            case NEW_LATLNG_ZOOM:
                newTarget = target != null ? target : newTarget;
                newZoom = zoom;
                break;
            case NEW_MAP_STATUS:
                if (status != null) {
                    newTarget = status.target != null ? status.target : newTarget;
                    newZoom = status.zoom;
                    newRotate = status.rotate;
                    newOverlook = status.overlook;
                }
                break;
            case ZOOM_BY:
                newZoom = current.zoom + zoom;
                break;
            case ZOOM_TO:
                newZoom = zoom;
                break;
            case NEW_LATLNG_BOUNDS:
                if (bounds != null) {
                    newTarget = bounds.getCenter();
                    // Unlike the Baidu SDK, which fits the box in its native map engine, this stub
                    // estimates the zoom in Java. It takes the box's width and height each per
                    // pixel of the view and keeps the larger, so the whole box fits: spans of 2
                    // and 4 per pixel give 4. A view of zero size divides by 1. An empty box gives
                    // 0, which keeps the old zoom.
                    double metersPerPixel = Math.max(
                            Projection.lngDegreesToMeters(bounds.northeast.longitude - bounds.southwest.longitude,
                                    newTarget.latitude) / Math.max(1, width),
                            Projection.latDegreesToMeters(bounds.northeast.latitude - bounds.southwest.latitude)
                                    / Math.max(1, height));
                    if (metersPerPixel > 0) {
                        newZoom = Projection.zoomForMetersPerPixel(metersPerPixel);
                    }
                }
                break;
            default:
                break;
        }
        return new MapStatus(newTarget, Projection.clampZoom(newZoom), newRotate, newOverlook, null);
    }
}
