/*
 * List view that owns a simple adapter over CommentInfoBean rows, each drawn with a recycled
 * CommentItemView. setComments must be called first, with an Activity as context, because
 * appendComments and clearComments both use the adapter it creates. The adapter keeps the list it
 * is handed and adds to or clears that same list in place.
 */
package com.quavafen.carlife.comments;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.quavafen.carlife.detail.view.CommentItemView;

import java.util.ArrayList;

public class CarlifeCommentsListView extends ListView {
    CommentAdapter adapter = null;

    public CarlifeCommentsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setComments(Context context, ArrayList<CommentInfoBean> comments) {
        // The cast throws ClassCastException for a context that is not an Activity.
        adapter = new CommentAdapter((Activity) context, comments);
        setAdapter(adapter);
    }

    /**
     * Null input is ignored by addComments; notifyDataSetChanged makes the list redraw with the
     * new count.
     */
    public void appendComments(ArrayList<CommentInfoBean> comments) {
        adapter.addComments(comments);
        adapter.notifyDataSetChanged();
    }

    public void clearComments() {
        adapter.clear();
        adapter.notifyDataSetChanged();
    }

    private class CommentAdapter extends BaseAdapter {

        private Activity activity;
        private ArrayList<CommentInfoBean> comments;

        public CommentAdapter(Activity activity, ArrayList<CommentInfoBean> comments) {
            super();
            this.activity = activity;
            this.comments = comments;
        }

        /**
         * Clears in place, so the ArrayList first passed to setComments is emptied as well.
         */
        private void clear() {
            if (this.comments != null) {
                this.comments.clear();
            }
        }

        public void addComments(ArrayList<CommentInfoBean> comments) {
            if (comments != null) {
                if (this.comments == null) {
                    this.comments = new ArrayList<CommentInfoBean>();
                }
                this.comments.addAll(comments);
            }
        }

        @Override
        public int getCount() {
            return comments != null ? comments.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getComment(position);
        }

        public CommentInfoBean getComment(int position) {
            return comments != null ? comments.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentItemView view;
            // Recycled views are cast back, so every row of this list must be a CommentItemView.
            if (convertView == null) {
                view = new CommentItemView(activity);
            } else {
                view = (CommentItemView) convertView;
            }
            view.bindComment(getComment(position));
            // getView is only asked for positions below getCount, which is 0 when comments is
            // null, so the list exists here.
            view.showPictures(activity, comments.get(position).getImages());
            return view;
        }
    }

}
