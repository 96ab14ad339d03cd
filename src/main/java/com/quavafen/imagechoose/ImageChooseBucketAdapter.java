/*
 * Shows a list of image buckets, one row each, with the bucket's first image as a thumbnail, its
 * name, its image count and a mark if it is selected. Rows are recycled through a ViewHolder kept
 * on the row view. Selection lives in the ImageBucket objects: selectBucketById sets it,
 * getSelectedBucket reads it back, and getView shows it the next time a row is drawn.
 */
package com.quavafen.imagechoose;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quavafen.quavafen.R;

import java.util.ArrayList;

public class ImageChooseBucketAdapter extends BaseAdapter {

	private ArrayList<ImageBucket> buckets;

	private Context context;
	private LayoutInflater inflater;
	private DisplayImageOptions imageOptions;
	private int itemHeight;
	/**
	 * Format string from resources, filled with the bucket's image count as an integer argument.
	 */
	private String countFormat;

	private final boolean selectable = false;
	private final String tag = "ImageChooseBucketAdpater";

	public ImageChooseBucketAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		imageOptions = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.carlife_default_pic_list)
			.showImageForEmptyUri(R.drawable.carlife_default_pic_list)
			.showImageOnLoading(R.drawable.carlife_default_pic_list)
			.cacheInMemory(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.build();
		Resources res = context.getResources();
		// Fixed row height in pixels, applied as layout params to each new row.
		itemHeight = res.getDimensionPixelSize(R.dimen.common_image_choose_bucket_listview_item_height);
		countFormat = res.getString(R.string.common_image_choose_bucket_listitem_count_format);
	}

	@Override
	public int getCount() {
		return (buckets != null) ? buckets.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = null;
		ImageChooseBucketListItem item = null;
		ImageChooseBucketListItem.ViewHolder holder = null;
		// A recycled row already carries its ViewHolder, so the holder is cleared and refilled
		// instead of looked up again.
		if (convertView != null && (convertView instanceof ImageChooseBucketListItem)) {
			item = (ImageChooseBucketListItem) convertView;
			holder = item.getHolder();
			holder.clear();
		} else {
			// Inflating with a null parent drops the layout's own root size, so each new row gets
			// explicit list params: full width and the fixed height.
			AbsListView.LayoutParams p = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight);

			item = (ImageChooseBucketListItem) inflater
				.inflate(R.layout.common_image_choose_bucket_list_item, null);

			holder = new ImageChooseBucketListItem.ViewHolder();
			holder.icon = (ImageView) item.findViewById(cn.udesk.R.id.icon);
			holder.name = (TextView) item.findViewById(R.id.name);
			holder.count = (TextView) item.findViewById(R.id.count);
			holder.select = (ImageView) item.findViewById(R.id.select);
			item.setLayoutParams(p);
			item.setHolder(holder);
		}
		// buckets is non-null here, because getCount returns 0 for a null list and then no row is
		// requested.
		ImageBucket bucket = buckets.get(position);
		item.setTag(bucket);
		if (bucket != null && holder != null) {
			int count = 0;
			String path = null;
			ArrayList<ImageInfo> images = bucket.getImages();
			// An empty or null image list leaves count at 0 and path null; the loader then shows
			// the empty-URI placeholder set in the options.
			if (images != null && !images.isEmpty()) {
				count = images.size();
				ImageInfo firstImage = images.get(0);
				if (firstImage != null) {
					path = firstImage.getPath();
				}
			}

			ImageLoader.getInstance()
				.displayImage(path, holder.icon, imageOptions);
			holder.name.setText(bucket.getName());
			holder.count.setText(String.format(countFormat, count));
			// GONE hides the selection mark without reserving its space.
			holder.select.setVisibility((bucket.isSelected()) ? View.VISIBLE : View.GONE);
		}
		itemView = item;

		return itemView;
	}

	public ArrayList<ImageBucket> getBuckets() {
		return buckets;
	}

	public void setBuckets(ArrayList<ImageBucket> buckets) {
		this.buckets = buckets;
	}

	/**
	 * Single selection: the bucket with the matching id is selected and every other non-null
	 * bucket is cleared, so an unknown id clears them all. Buckets that share the id are all
	 * selected, and null entries are skipped.
	 */
	public void selectBucketById(long bucketId) {
		if (buckets != null && !buckets.isEmpty()) {
			for (ImageBucket bucket : buckets) {
				if (bucket != null) {
					if (bucket.getId() == bucketId) {
						bucket.setSelected(true);
					} else {
						bucket.setSelected(false);
					}
				}
			}
		}
	}

	/**
	 * Returns the first selected bucket in list order, or null when none is selected or the list
	 * is null or empty.
	 */
	public ImageBucket getSelectedBucket() {
		if (buckets != null && !buckets.isEmpty()) {
			for (ImageBucket bucket : buckets) {
				if (bucket != null && bucket.isSelected()) {
					return bucket;
				}
			}
		}
		return null;
	}

}
