// Stand-in for the Baidu map SDK (a renderer and a device the machines here lack): BitmapDescriptor.
// Nothing is rendered: the descriptor keeps the resource id or the view it was made from.
package com.baidu.mapapi.map;

import android.view.View;

public final class BitmapDescriptor {

    private final int resourceId;
    private View view;
    private boolean recycled;

    BitmapDescriptor(int resourceId, View view) {
        this.resourceId = resourceId;
        this.view = view;
    }

    /**
     * Only sets the flag and drops the view, since no bitmap is held here; the real descriptor
     * frees its bitmap.
     */
    public void recycle() {
        recycled = true;
        view = null;
    }

    /** Test hook: the drawable id given to BitmapDescriptorFactory.fromResource, or 0. */
    public int getResourceId() {
        return resourceId;
    }

    /** Test hook: the view given to BitmapDescriptorFactory.fromView (null once recycled). */
    public View getView() {
        return view;
    }

    /** Test hook: true once recycle has been called. */
    public boolean isRecycled() {
        return recycled;
    }
}
