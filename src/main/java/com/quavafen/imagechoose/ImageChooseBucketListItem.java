/*
 * Serves as a reusable row of the album list that carries its own ViewHolder. An adapter can then
 * find the row's icon, name, count and selection mark again without looking the views up each time
 * the row is bound.
 */
package com.quavafen.imagechoose;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of the album list (common_image_choose_bucket_list_item); it keeps the holder of its
 * views for reuse.
 */
public class ImageChooseBucketListItem extends LinearLayout {

	private ViewHolder holder;

	public ImageChooseBucketListItem(Context context) {
		super(context);
	}

	public ImageChooseBucketListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewHolder getHolder() {
		return holder;
	}

	public void setHolder(ViewHolder holder) {
		this.holder = holder;
	}

	public static class ViewHolder {
		public ImageView icon;
		public TextView name;
		public TextView count;
		public ImageView select;

		/**
		 * Empties the row before another album is bound to it.
		 */
		public void clear() {
			// All four fields must be set before this is called. It wipes what the previous album
			// left behind and hides the selection mark until the new album is shown as selected.
			icon.setImageDrawable(null);
			name.setText(null);
			count.setText(null);
			select.setVisibility(GONE);
		}
	}
}
