/*
 * Lays out one TextView per valid tag in a single horizontal LinearLayout inside the scroll view.
 * Each title stores its position in tags as its view tag, which onClick turns back into a
 * WorthMainData. Every selection path goes through markSelected, which keeps selectedIndex and the
 * title colours in step; setTags and setSelectedTag select silently, and only a tap reaches the
 * listener.
 */
package com.quavafen.worth.main;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavafen.quavafen.R;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.worth.main.model.WorthMainData;

import java.util.ArrayList;

/**
 * The row of worth-buy tag titles. A tap selects the tag, marks its title and tells the listener;
 * selecting the tag already selected does nothing.
 */
public class WorthTagListTitleContainer extends HorizontalScrollView implements View.OnClickListener {

    public interface OnTagSelectedListener {
        void onTagSelected(WorthMainData data);
    }

    private LinearLayout titleLayout;
    /**
     * Only tags that passed isValid, in title order, so an index here is also the child index in
     * titleLayout.
     */
    private ArrayList<WorthMainData> tags = new ArrayList<WorthMainData>();
    private OnTagSelectedListener listener;
    /**
     * -1 while nothing is selected, as with no tags.
     */
    private int selectedIndex = -1;

    public WorthTagListTitleContainer(Context context) {
        this(context, null);
    }

    public WorthTagListTitleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        // A HorizontalScrollView holds one child, so all titles go into titleLayout.
        addView(titleLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnTagSelectedListener(OnTagSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows one title a valid tag and selects the tag with selectedTagId, or the first one.
     */
    public void setTags(ArrayList<WorthMainData> list, int selectedTagId) {
        tags.clear();
        titleLayout.removeAllViews();
        // Reset before rebuilding so that an index from the old list cannot survive.
        selectedIndex = -1;
        if (list != null) {
            for (WorthMainData data : list) {
                if (data != null && data.isValid()) {
                    tags.add(data);
                    // The index counts only kept tags: with the second of three tags invalid, the
                    // third gets index 1.
                    titleLayout.addView(createTitle(data, tags.size() - 1));
                }
            }
        }
        int index = indexOf(selectedTagId);
        // An unknown selectedTagId falls back to the first tag; with no tags, -1 leaves every
        // title unmarked.
        markSelected(index >= 0 ? index : (tags.isEmpty() ? -1 : 0));
    }

    public ArrayList<WorthMainData> getTags() {
        // This is the internal list itself; changing it leaves the titles out of step.
        return tags;
    }

    /**
     * Marks the tag's title without telling the listener.
     */
    public void setSelectedTag(int tagId) {
        int index = indexOf(tagId);
        if (index >= 0) {
            markSelected(index);
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof Integer) {
            int index = (Integer) tag;
            // The index must still be within tags; tapping the title already marked does nothing.
            if (index != selectedIndex && index < tags.size()) {
                markSelected(index);
                if (listener != null) {
                    listener.onTagSelected(tags.get(index));
                }
            }
        }
    }

    /**
     * A linear search; with repeated tag ids the first one wins.
     */
    private int indexOf(int tagId) {
        for (int i = 0; i < tags.size(); i++) {
            if (tags.get(i).getTagId() == tagId) {
                return i;
            }
        }
        return -1;
    }

    private TextView createTitle(WorthMainData data, int index) {
        TextView title = new TextView(getContext());
        title.setText(data.getName());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        title.setGravity(Gravity.CENTER);
        int padding = DensityUtils.dip2px(12.0F);
        title.setPadding(padding, 0, padding, 0);
        title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        title.setTag(index);
        title.setOnClickListener(this);
        return title;
    }

    private void markSelected(int index) {
        selectedIndex = index;
        int selectedColor = ContextCompat.getColor(getContext(), R.color.worth_tag_selected);
        int normalColor = ContextCompat.getColor(getContext(), R.color.worth_tag_normal);
        for (int i = 0; i < titleLayout.getChildCount(); i++) {
            View child = titleLayout.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == index ? selectedColor : normalColor);
                child.setSelected(i == index);
            }
        }
    }
}
