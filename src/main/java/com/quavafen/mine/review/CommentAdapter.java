/*
 * Feeds a list of review entries into a list view: the host sets the backing list and two click
 * listeners, and getView inflates or reuses a ReviewListItem row, resets it through its
 * ViewHolder, then bindView fills the row from the entry at that position. Each row and its two
 * clickable sections are tagged with the entry, so the shared listeners read the entry back from
 * the clicked view's tag. The list is held by reference, so callers that change it in place must
 * call notifyDataSetChanged themselves.
 */
package com.quavafen.mine.review;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quavafen.carlife.comments.CommentInfoBean;
import com.quavafen.quavafen.R;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Null until setComments; getCount, hasComments and findCommentById treat null as an empty
     * list.
     */
    private ArrayList<CommentInfoBean> comments;
    private View.OnClickListener itemClickListener;
    private View.OnClickListener detailClickListener;

    public CommentAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Reports zero rows for a null or empty list.
        return !isCommentListEmpty() ? comments.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null) {
            return null;
        }

        ReviewListItem itemView;
        ReviewListItem.ViewHolder holder = null;
        // A recycled view is reused only when it is a ReviewListItem; anything else gets a freshly
        // inflated row with a new holder.
        if (convertView == null || !(convertView instanceof ReviewListItem)) {
            // Inflated with no parent, so the root's layout params are dropped; the AbsListView
            // params set below give the row full width and wrapped height.
            itemView = (ReviewListItem) inflater.inflate(R.layout.mine_review_list_item_view, null);
            holder = new ReviewListItem.ViewHolder();
            holder.timeView = (TextView) itemView.findViewById(cn.udesk.R.id.time);
            holder.nameView = (TextView) itemView.findViewById(R.id.name);
            holder.distanceView = (TextView) itemView.findViewById(R.id.distance);
            holder.ratingBar = (RatingBar) itemView.findViewById(R.id.ratingbar);
            holder.contentView = (TextView) itemView.findViewById(R.id.content);
            holder.contentTopLayout = (ViewGroup) itemView.findViewById(R.id.contentTopLayout);
            holder.contentBottomLayout = (ViewGroup) itemView.findViewById(R.id.contentBottomLayout);

            itemView.setHolder(holder);
            itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        } else {
            itemView = (ReviewListItem) convertView;
            holder = itemView.getHolder();
            // Reused rows are wiped (texts, rating and both click listeners) before binding, so
            // nothing from the previous entry survives if binding is skipped.
            holder.clearContent();
        }

        CommentInfoBean bean = null;
        // Binds only positions inside the current list; a position past its end returns the row
        // cleared.
        if (position < comments.size()) {
            bean = comments.get(position);
            bindView(itemView, holder, position, bean);
        }
        return itemView;
    }

    public void bindView(ReviewListItem view, ReviewListItem.ViewHolder holder, int position, CommentInfoBean bean) {
        // The row tag is set even for a null entry, which leaves the row untagged; the sections
        // get the entry as their tag so the listeners can recover it from the clicked view.
        view.setTag(bean);
        if (holder != null && bean != null) {
            holder.contentTopLayout.setTag(bean);
            // The top section uses the item listener and the bottom section the detail listener;
            // either may be null, leaving that section with no listener.
            holder.contentTopLayout.setOnClickListener(itemClickListener);
            holder.contentBottomLayout.setTag(bean);
            holder.contentBottomLayout.setOnClickListener(detailClickListener);
            holder.timeView.setText(bean.getCreateTime());
            holder.nameView.setText(bean.getMerchantName());
            holder.distanceView.setText(bean.getDistance());
            holder.ratingBar.setRating(bean.getStar());
            holder.contentView.setText(bean.getContent());
        }
    }

    public ArrayList<CommentInfoBean> getComments() {
        return comments;
    }

    public void setComments(ArrayList<CommentInfoBean> comments) {
        this.comments = comments;
    }

    public boolean isCommentListEmpty() {
        return comments == null || comments.isEmpty();
    }

    /**
     * Linear scan that returns the first entry whose review id matches, skipping null entries;
     * returns null when the list is null or nothing matches.
     */
    public CommentInfoBean findCommentById(long reviewId) {
        CommentInfoBean result = null;
        if (comments != null) {
            for (CommentInfoBean bean : comments) {
                if (bean != null && bean.getReviewId() == reviewId) {
                    result = bean;
                    break;
                }
            }
        }
        return result;
    }

    public boolean hasComments() {
        return !isCommentListEmpty();
    }

    public View.OnClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public View.OnClickListener getDetailClickListener() {
        return detailClickListener;
    }

    public void setDetailClickListener(View.OnClickListener detailClickListener) {
        this.detailClickListener = detailClickListener;
    }
}
