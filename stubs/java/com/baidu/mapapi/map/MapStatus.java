// Stand-in for the Baidu map SDK (a renderer and a device the machines here lack): MapStatus,
// the camera of a map that draws nothing: centre, zoom, rotation, overlook and the visible bounds.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatus {

    public final LatLng target;
    public final float zoom;
    public final float rotate;
    public final float overlook;
    /** Visible area around target (filled in by BaiduMap.getMapStatus from the view size). */
    public final LatLngBounds bound;

    MapStatus(LatLng target, float zoom, float rotate, float overlook, LatLngBounds bound) {
        this.target = target;
        this.zoom = zoom;
        this.rotate = rotate;
        this.overlook = overlook;
        this.bound = bound;
    }

    boolean sameCamera(MapStatus other) {
        return other != null && zoom == other.zoom && rotate == other.rotate && overlook == other.overlook
                && target.latitude == other.target.latitude && target.longitude == other.target.longitude;
    }

    @Override
    public String toString() {
        return "target: " + target + ", zoom: " + zoom + ", rotate: " + rotate + ", overlook: " + overlook
                + ", bound: " + bound;
    }

    /**
     * Only rotate and overlook can be changed here, and only starting from an existing status; the
     * real builder also takes a target and a zoom and can start empty.
     */
    public static final class Builder {

        private LatLng target;
        private float zoom;
        private float rotate;
        private float overlook;

        public Builder(MapStatus status) {
            target = status.target;
            zoom = status.zoom;
            rotate = status.rotate;
            overlook = status.overlook;
        }

        public Builder overlook(float overlook) {
            this.overlook = overlook;
            return this;
        }

        public Builder rotate(float rotate) {
            this.rotate = rotate;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, zoom, rotate, overlook, null);
        }
    }
}
