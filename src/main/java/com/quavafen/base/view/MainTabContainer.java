/*
 * Lays its children out as equal-width tabs and routes every child click through one shared
 * listener. That listener updates the selection when selected mode is on, then reports a tag to
 * the OnTabClickListener. The tab click listener and selectedMode are read at click time, so
 * changing them takes effect on the next click.
 */
package com.quavafen.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A bar of MainTabViews side by side. A click on a tab reports the tab's type, or its position
 * when it has none. In selected mode the clicked tab also becomes the selected one.
 */
public class MainTabContainer extends LinearLayout {

    public interface OnTabClickListener {
        void onTabClick(int tag);
    }

    private OnTabClickListener tabClickListener;
    private boolean selectedMode = true;

    private final OnClickListener childClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // indexOfChild gives -1 for a view that is not a child, and then no tag is reported.
            int index = indexOfChild(v);
            if (selectedMode) {
                for (int i = 0; i < getChildCount(); i++) {
                    // Exactly one child ends up selected: the clicked one.
                    getChildAt(i).setSelected(getChildAt(i) == v);
                }
            }
            if (tabClickListener != null && index >= 0) {
                int type = v instanceof MainTabView ? ((MainTabView) v).getType() : -1;
                // Tag choice: a MainTabView with type 5 reports 5; one with no type (-1) at
                // position 1 reports 1; a plain View at position 2 reports 2.
                tabClickListener.onTabClick(type >= 0 ? type : index);
            }
        }
    };

    public MainTabContainer(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public MainTabContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabClickListner(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    public void setSelectedMode(boolean selectedMode) {
        this.selectedMode = selectedMode;
        // Leaving selected mode clears every selection; turning it back on selects nothing until
        // the next click.
        if (!selectedMode) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(false);
            }
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Missing params, or a weight of 0, become width 0 with weight 1, which gives every tab an
        // equal share of the width.
        if (!(params instanceof LinearLayout.LayoutParams) || ((LayoutParams) params).weight == 0) {
            params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        }
        super.addView(child, index, params);
        // This replaces any click listener the child had before it was added.
        child.setOnClickListener(childClickListener);
    }
}
