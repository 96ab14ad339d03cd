// Stand-in for the Baidu map SDK demo class overlayutil.DrivingRouteOverlay (sample source apps
// copy; it draws through the map SDK, whose renderer the machines here lack). It adds a polyline
// through the route's step entrances and exits plus start and terminal markers to the BaiduMap
// (which keeps them), and zoomToSpan frames them.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverlay {

    protected BaiduMap mBaiduMap;
    private DrivingRouteLine mRouteLine;
    private final List<Overlay> mOverlayList = new ArrayList<Overlay>();
    private final List<LatLng> mPoints = new ArrayList<LatLng>();

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        this.mBaiduMap = baiduMap;
    }

    public void setData(DrivingRouteLine line) {
        this.mRouteLine = line;
    }

    public final void addToMap() {
        if (mBaiduMap == null) {
            return;
        }
        for (Overlay overlay : mOverlayList) {
            overlay.remove();
        }
        mOverlayList.clear();
        mPoints.clear();
        if (mRouteLine == null || mRouteLine.getAllStep() == null) {
            return;
        }
        for (DrivingRouteLine.DrivingStep step : mRouteLine.getAllStep()) {
            addPoint(step.getEntrace());
            addPoint(step.getExit());
        }
        if (mPoints.size() >= 2) {
            mOverlayList.add(mBaiduMap.addOverlay(new PolylineOptions().width(10).points(mPoints)));
        }
        if (!mPoints.isEmpty()) {
            // This stub puts the start and terminal markers on the first and last step points and
            // passes the icon getters' null straight through, while the SDK demo class places them
            // at the route's starting and terminal nodes and falls back to its bundled images when
            // those getters return null.
            mOverlayList.add(mBaiduMap.addOverlay(new MarkerOptions().position(mPoints.get(0))
                    .icon(getStartMarker()).zIndex(10)));
            mOverlayList.add(mBaiduMap.addOverlay(new MarkerOptions().position(mPoints.get(mPoints.size() - 1))
                    .icon(getTerminalMarker()).zIndex(10)));
        }
    }

    public void zoomToSpan() {
        if (mBaiduMap == null || mPoints.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : mPoints) {
            builder.include(point);
        }
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }

    public BitmapDescriptor getStartMarker() {
        return null;
    }

    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    private void addPoint(RouteNode node) {
        if (node != null && node.getLocation() != null) {
            mPoints.add(node.getLocation());
        }
    }
}
