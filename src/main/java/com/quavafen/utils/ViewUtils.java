/*
 * Static helpers that act on a view or a group and quietly do nothing when given null.
 */
package com.quavafen.utils;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Null-safe view visibility and child listing.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    public static void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void hideView(View view) {
        if (view != null) {
            // GONE, not INVISIBLE, so the view also gives up its space in the layout.
            view.setVisibility(View.GONE);
        }
    }

    /**
     * The direct children of the group in order; empty for null.
     */
    public static List<View> getChildViews(ViewGroup group) {
        // A new list on each call, filled once: views added to or removed from the group later do
        // not change it.
        List<View> children = new ArrayList<View>();
        if (group != null) {
            for (int i = 0; i < group.getChildCount(); i++) {
                children.add(group.getChildAt(i));
            }
        }
        return children;
    }
}
