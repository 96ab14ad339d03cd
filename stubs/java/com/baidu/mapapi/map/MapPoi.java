// Stand-in for the Baidu map SDK (a renderer and a device the machines here lack): MapPoi,
// a base-map point of interest; a map that draws nothing has none to tap.
package com.baidu.mapapi.map;

public final class MapPoi {

    MapPoi() {
    }
}
