// Stand-in for the Baidu map SDK (a renderer and a device the machines here lack): MapView.
// A plain ViewGroup that draws no map. It owns one BaiduMap, reports it loaded once attached to
// a window, and lays out child views added with MapViewLayoutParams at their screen point.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends android.view.ViewGroup {

    private final BaiduMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(this);
        setWillNotDraw(true);
    }

    public final BaiduMap getMap() {
        return map;
    }

    /**
     * Empty here, since nothing is rendered; the real MapView resumes its map drawing.
     */
    public final void onResume() {
    }

    /**
     * Empty here; the real MapView pauses its map drawing.
     */
    public final void onPause() {
    }

    public final void onDestroy() {
        map.destroy();
    }

    /** No scale control is drawn. */
    public final void showScaleControl(boolean show) {
    }

    /** No zoom controls are drawn. */
    public final void showZoomControls(boolean show) {
    }

    /** No scale control is drawn. */
    public void setScaleControlPosition(Point point) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {

            @Override
            public void run() {
                map.dispatchMapLoaded();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            int x = 0;
            int y = 0;
            if (child.getLayoutParams() instanceof MapViewLayoutParams) {
                Point point = ((MapViewLayoutParams) child.getLayoutParams()).point;
                x = point.x - width / 2;
                y = point.y - height;
            }
            child.layout(x, y, x + width, y + height);
        }
    }
}
