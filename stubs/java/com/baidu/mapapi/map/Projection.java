// Stand-in for the Baidu map SDK (a renderer and a device the machines here lack): Projection.
// A plain linear projection around the map centre: at zoom z one pixel is 2^(18-z) metres, the
// view centre is the status target, x grows east and y grows south. Rotation is not applied.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 21f;
    private static final double METERS_PER_DEGREE = 111320.0;

    private final MapStatus status;
    private final int width;
    private final int height;

    Projection(MapStatus status, int width, int height) {
        this.status = status;
        this.width = width;
        this.height = height;
    }

    public LatLng fromScreenLocation(Point point) {
        double metersPerPixel = metersPerPixel(status.zoom);
        double dx = point.x - width / 2.0;
        double dy = point.y - height / 2.0;
        double lat = status.target.latitude - dy * metersPerPixel / METERS_PER_DEGREE;
        double lng = status.target.longitude + dx * metersPerPixel / metersPerLngDegree(status.target.latitude);
        return new LatLng(lat, lng);
    }

    public Point toScreenLocation(LatLng latLng) {
        double metersPerPixel = metersPerPixel(status.zoom);
        double dx = lngDegreesToMeters(latLng.longitude - status.target.longitude, status.target.latitude)
                / metersPerPixel;
        double dy = latDegreesToMeters(status.target.latitude - latLng.latitude) / metersPerPixel;
        return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + dy));
    }

    public float metersToEquatorPixels(float meters) {
        return (float) (meters / metersPerPixel(status.zoom));
    }

    static double metersPerPixel(float zoom) {
        return Math.pow(2, 18 - zoom);
    }

    static float zoomForMetersPerPixel(double metersPerPixel) {
        return (float) (18 - Math.log(metersPerPixel) / Math.log(2));
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    static double latDegreesToMeters(double degrees) {
        return degrees * METERS_PER_DEGREE;
    }

    static double lngDegreesToMeters(double degrees, double atLatitude) {
        return degrees * metersPerLngDegree(atLatitude);
    }

    private static double metersPerLngDegree(double atLatitude) {
        return METERS_PER_DEGREE * Math.max(0.01, Math.cos(Math.toRadians(atLatitude)));
    }
}
