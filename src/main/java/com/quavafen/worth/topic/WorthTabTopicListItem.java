/*
 * A list row that holds two single-item views, left and right, reached through a holder kept on
 * the row. ListItemHolder.clear resets both halves before reuse: each is hidden, its own holder is
 * emptied, and its tag and click listener are removed. A reused row therefore shows and opens
 * nothing stale until it is filled again.
 */
package com.quavafen.worth.topic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class WorthTabTopicListItem extends RelativeLayout
{

    private ListItemHolder holder;

    public WorthTabTopicListItem(Context context, AttributeSet attrs,
                                 int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public WorthTabTopicListItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public WorthTabTopicListItem(Context context)
    {
        super(context);
    }

    public ListItemHolder getHolder()
    {
        return holder;
    }

    public void setHolder(ListItemHolder holder)
    {
        this.holder = holder;
    }

    public static class ListItemHolder {

        public WorthTabTopicListSingleItem leftItem;
        public WorthTabTopicListSingleItem rightItem;

        /**
         * Either half may be null and is then skipped. The tag and listener are cleared because
         * clicks open the TopicItem found in the clicked view's tag.
         */
        public void clear() {
            if (null != leftItem) {
                leftItem.setVisibility(View.GONE);
                WorthTabTopicListSingleItem.SingleItemHolder singleItemHolder =
                        leftItem.getHolder();
                if (null != singleItemHolder) {
                    singleItemHolder.clear();
                }
                leftItem.setTag(null);
                leftItem.setOnClickListener(null);

            }
            if (null != rightItem) {
                rightItem.setVisibility(View.GONE);
                WorthTabTopicListSingleItem.SingleItemHolder singleItemHolder =
                        rightItem.getHolder();
                if (null != singleItemHolder) {
                    singleItemHolder.clear();
                }
                rightItem.setTag(null);
                rightItem.setOnClickListener(null);
            }
        }
    }

}
