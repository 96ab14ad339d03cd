// Stand-in for the Baidu map SDK (a renderer and a device the machines here lack): OverlayOptions.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay createOverlay();
}
