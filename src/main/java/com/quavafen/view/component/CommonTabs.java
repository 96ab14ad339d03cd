/*
 * Keeps two parallel lists, tabViews and lineViews, holding one TextView and one underline per tab
 * at the same index, with currentIndex as the selection. setTabTitles rebuilds both lists and the
 * child views, and setCurrentIndex moves the selection. Both end in updateTabs, which recolours
 * every tab from the lists. Clicks on a tab go through setCurrentIndex with notify true.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavafen.quavafen.R;

import java.util.ArrayList;

/**
 * A row of equally wide text tabs with a line under the selected one. Tapping a tab selects it and
 * tells the observer.
 */
public class CommonTabs extends LinearLayout {

    public interface TabObserver {
        void onTabSelected(int index);
    }

    private final ArrayList<TextView> tabViews = new ArrayList<TextView>();
    private final ArrayList<View> lineViews = new ArrayList<View>();
    private int currentIndex = 0;
    private TabObserver tabObserver;

    public CommonTabs(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public CommonTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public CommonTabs(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    public void setTabObserver(TabObserver observer) {
        this.tabObserver = observer;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Rebuilds the tabs with these titles; the selection stays where it was if still in range.
     */
    public void setTabTitles(ArrayList<String> titles) {
        removeAllViews();
        tabViews.clear();
        lineViews.clear();
        // A 2dp underline height, truncated to whole pixels.
        int lineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        // Null titles act as an empty list: all tabs are removed and none are added.
        int count = titles == null ? 0 : titles.size();
        for (int i = 0; i < count; i++) {
            // Copied to a final local so that each click listener keeps its own tab's index.
            final int index = i;
            FrameLayout tab = new FrameLayout(getContext());
            TextView text = new TextView(getContext());
            text.setText(titles.get(i));
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            text.setGravity(Gravity.CENTER);
            text.setSingleLine(true);
            tab.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            View line = new View(getContext());
            line.setBackgroundColor(getResources().getColor(R.color.actionbar_background));
            tab.addView(line, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, lineHeight,
                    Gravity.BOTTOM));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentIndex(index, true);
                }
            });
            // Width 0 with weight 1 gives each tab an equal share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabViews.add(text);
            lineViews.add(line);
        }
        // Keeps the selection while it is still valid: 2 stays 2 with five titles but becomes 0
        // with two. With no titles it is 0 even though there is no tab.
        if (currentIndex >= count) {
            currentIndex = 0;
        }
        updateTabs();
    }

    /**
     * Selects the tab at index; the observer hears of it only when notify is true.
     */
    public void setCurrentIndex(int index, boolean notify) {
        // Out-of-range indexes, and any index while there are no tabs, are ignored without
        // notifying. Picking the tab that is already selected still notifies.
        if (index < 0 || index >= tabViews.size()) {
            return;
        }
        currentIndex = index;
        updateTabs();
        if (notify && tabObserver != null) {
            tabObserver.onTabSelected(index);
        }
    }

    private void updateTabs() {
        int selectedColor = getResources().getColor(R.color.actionbar_background);
        // Both lists are read at the same index, so they must stay the same size; setTabTitles
        // fills them in step.
        for (int i = 0; i < tabViews.size(); i++) {
            boolean selected = i == currentIndex;
            tabViews.get(i).setTextColor(selected ? selectedColor : Color.DKGRAY);
            lineViews.get(i).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void release() {
        tabObserver = null;
        // The children are the tab frames that carry the click listeners. After this the tabs
        // ignore taps until setTabTitles builds new ones.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(null);
        }
    }
}
