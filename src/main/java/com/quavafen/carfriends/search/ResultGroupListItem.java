/*
 * A RelativeLayout that serves as the row view of a searched group and adds no behaviour of its
 * own. It keeps the three standard constructors so that the row can be inflated from layout XML,
 * and its ViewHolder holds the six child views of a row so they can be reused when the row is
 * bound again.
 */
package com.quavafen.carfriends.search;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A group row of the search results (carfriends_search_result_group_list_item): icon, name, the
 * member, note and today counts, and the join button.
 */
public class ResultGroupListItem extends RelativeLayout {

    public ResultGroupListItem(Context context) {
        super(context);
    }

    /**
     * This is the constructor that XML inflation uses.
     */
    public ResultGroupListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResultGroupListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The views of a group row.
     */
    public static class ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView userCount;
        public TextView noteCount;
        public TextView todayCount;
        public TextView join;
    }
}
