/*
 * Holds a relative page path for the points mall, grouped by feature.
 */
package com.quavafen.jump;

public interface JumpPaths {
    interface PointsMallPaths {
        String INDEX_PATH = "points_mall_service/pages/index.jsp";
    }
}
