// Stand-in for the Baidu map SDK (a renderer and a device the machines here lack): UiSettings,
// which gestures and controls the app enabled (kept, nothing is drawn).
package com.baidu.mapapi.map;

public final class UiSettings {

    private boolean compassEnabled = true;
    private boolean zoomGesturesEnabled = true;
    private boolean rotateGesturesEnabled = true;
    private boolean scrollGesturesEnabled = true;

    UiSettings() {
    }

    /**
     * The flag only changes what isCompassEnabled returns, while the SDK shows or hides the
     * compass on the map.
     */
    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    /** Test hook. */
    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    /** Test hook. */
    public boolean isZoomGesturesEnabled() {
        return zoomGesturesEnabled;
    }

    /** Test hook. */
    public boolean isRotateGesturesEnabled() {
        return rotateGesturesEnabled;
    }

    /** Test hook. */
    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }
}
