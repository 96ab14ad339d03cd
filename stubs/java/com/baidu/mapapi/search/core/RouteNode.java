// Stand-in for the Baidu search SDK (a server the machines here cannot reach): RouteNode,
// a point of a route (step entrance or exit).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class RouteNode {

    private LatLng location;

    public RouteNode() {
    }

    /** Builds a node at location (used by tests to make route results). */
    public static RouteNode location(LatLng location) {
        RouteNode node = new RouteNode();
        node.location = location;
        return node;
    }

    public LatLng getLocation() {
        return location;
    }
}
