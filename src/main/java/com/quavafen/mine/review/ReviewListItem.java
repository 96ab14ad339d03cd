/*
 * Row view for the review list that carries its own ViewHolder, so CommentAdapter finds the row's
 * child views once at inflation and reaches them again when the row is recycled. The holder's
 * clearContent resets a reused row before new data is bound.
 */
package com.quavafen.mine.review;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ReviewListItem extends RelativeLayout {

    public ReviewListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ReviewListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReviewListItem(Context context) {
        super(context);
    }

    private ViewHolder holder;

    public ViewHolder getHolder() {
        return holder;
    }

    public void setHolder(ViewHolder holder) {
        this.holder = holder;
    }

    public static class ViewHolder {
        public TextView timeView;
        public TextView nameView;
        public TextView distanceView;
        public RatingBar ratingBar;
        public TextView contentView;
        public ViewGroup contentTopLayout;
        public ViewGroup contentBottomLayout;

        /**
         * Blanks the four texts, sets the rating to zero and detaches both section listeners; each
         * field is null-checked, so a holder with unfound views is still cleared.
         */
        public void clearContent() {
            if (timeView != null) {
                timeView.setText(null);
            }

            if (nameView != null) {
                nameView.setText(null);
            }

            if (distanceView != null) {
                distanceView.setText(null);
            }

            if (contentView != null) {
                contentView.setText(null);
            }

            if (ratingBar != null) {
                ratingBar.setRating(0.0f);
            }

            if (contentTopLayout != null) {
                contentTopLayout.setOnClickListener(null);
            }

            if (contentBottomLayout != null) {
                contentBottomLayout.setOnClickListener(null);
            }
        }
    }
}
