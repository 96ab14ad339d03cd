// Stand-in for the Baidu map SDK (a renderer and a device the machines here lack): MapViewLayoutParams,
// places a child view of MapView at a screen point (centred horizontally, bottom edge on the point).
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.ViewGroup;

public final class MapViewLayoutParams extends ViewGroup.LayoutParams {

    public enum ELayoutMode {
        absoluteMode
    }

    final Point point;
    final ELayoutMode layoutMode;

    MapViewLayoutParams(int width, int height, Point point, ELayoutMode layoutMode) {
        super(width, height);
        this.point = point;
        this.layoutMode = layoutMode;
    }

    public static final class Builder {

        private int width = WRAP_CONTENT;
        private int height = WRAP_CONTENT;
        private Point point;
        private ELayoutMode layoutMode = ELayoutMode.absoluteMode;

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder point(Point point) {
            this.point = point;
            return this;
        }

        public Builder layoutMode(ELayoutMode layoutMode) {
            this.layoutMode = layoutMode;
            return this;
        }

        public MapViewLayoutParams build() {
            if (point == null) {
                throw new IllegalStateException("if it is absolute layout mode, you must supply the point");
            }
            return new MapViewLayoutParams(width, height, new Point(point), layoutMode);
        }
    }
}
