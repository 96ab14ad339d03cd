/*
 * Lays a flat list of images out as a grid of three cells per row, with one list row per grid row.
 * When the header is enabled, the first cell of the first row is a header tile and every image
 * index shifts by one cell. getCount and getView use the same row arithmetic: row r starts at
 * image index r*3 minus the header count. On each recycled row, getView refills the image cells,
 * rebinds the check boxes to the ImageInfo each cell shows, and blanks any cells past the last
 * image.
 */
package com.quavafen.imagechoose;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.quavafen.quavafen.R;
import com.quavafen.view.component.SquareLineLayout;

import java.util.ArrayList;

public class ImageChooseAdapter extends BaseAdapter {

	/**
	 * Images behind the grid; null is handled like an empty list.
	 */
	private ArrayList<ImageInfo> items;

	private Context context;
	private LayoutInflater inflater;
	private DisplayImageOptions imageOptions;

	private CompoundButton.OnCheckedChangeListener checkedChangeListener;
	private View.OnTouchListener touchListener;
	private View.OnClickListener headerClickListener;
	private View.OnClickListener itemClickListener;

	/**
	 * Pixel gap between cells, read once from resources and applied to each newly inflated row.
	 */
	private int childPadding;

	private final boolean selectable = false;
	private final String tag = "ImageChooseAdpater";

	/**
	 * Cells per row; every row count and index computation multiplies or divides by this.
	 */
	private final int columnCount = 3;

	/**
	 * When true, one grid cell is reserved for the header tile, which raises getCount and shifts
	 * every image index.
	 */
	private boolean headerVisible = true;

	public ImageChooseAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		imageOptions = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.carlife_default_pic_list)
			.showImageForEmptyUri(R.drawable.carlife_default_pic_list)
			.showImageOnLoading(R.drawable.carlife_default_pic_list)
			.cacheInMemory(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.considerExifParams(true).build();
		Resources res = context.getResources();
		childPadding = res.getDimensionPixelSize(R.dimen.common_image_choose_list_divider_height);
	}

	@Override
	public int getCount() {
		int count = 0;
		if (items != null && !items.isEmpty()) {
			int totalCount = items.size() + headerCount();
			count = totalCount / columnCount;
			if (totalCount % columnCount > 0) {
				count++;
			}
		} else {
			count = headerCount();
		}

		return count;
	}

	private int headerCount() {
		return this.headerVisible ? 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		Object item = null;
		if (items != null) {
			int ii = 0;
			if (position != 0) {
				ii = position * columnCount - headerCount();
			}
			if (ii < items.size()) {
				item = items.get(ii);
			}
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = null;
		SquareLineLayout layout = null;
		// A recycled row is reused only if it is a SquareLineLayout; otherwise a new one is
		// inflated and given the padding there, since a reused row already has it.
		if (convertView != null && (convertView instanceof SquareLineLayout)) {
			layout = (SquareLineLayout) convertView;
		} else {
			layout = (SquareLineLayout) inflater
				.inflate(R.layout.common_image_choose_list_line_layout, null);
			layout.setChildPadding(childPadding);
		}

		// A null list counts as 0 images, which keeps the fill loop from touching items.
		int imageCount = (items == null) ? 0 : items.size();
		int childCount = layout.getChildCount();

		int si = 0;
		int ei = 0;
		int ci = 0;

		// Default window for a row without the header: images si up to ei, written into cells from
		// child 1. Example with the header, row 2: si = 6-1 = 5 and ei = 8.
		si = position * columnCount - headerCount();
		ei = si + columnCount;
		ci = 1;

		if (headerVisible && position == 0) {
			// the header takes one cell of the first line, leaving two for images
			si = 0;
			ei = columnCount - headerCount();
			ci = 2;

			// Child 0 is the header tile and child 1 is hidden, so images start at child 2; other
			// rows do the reverse and start at child 1.
			ViewGroup item = (ViewGroup) layout.getChildAt(0);
			item.setVisibility(View.VISIBLE);
			item.setOnClickListener(headerClickListener);

			item = (ViewGroup) layout.getChildAt(1);
			item.setVisibility(View.GONE);
		} else {
			ViewGroup item = (ViewGroup) layout.getChildAt(0);
			item.setVisibility(View.GONE);
			// The click handler is cleared so a row that earlier held the header keeps none on its
			// hidden tile.
			item.setOnClickListener(null);
			item = (ViewGroup) layout.getChildAt(1);
			item.setVisibility(View.VISIBLE);
		}

		ImageInfo info = null;
		ViewGroup item = null;
		ImageView img = null;
		CheckBox cb = null;
		// Fills cells until the row's window ends, the images run out, or the layout has no more
		// children.
		while (si < ei && si < imageCount && ci < childCount) {
			info = items.get(si);
			item = (ViewGroup) layout.getChildAt(ci);
			// The cell is tagged with its ImageInfo so the shared click listener can read which
			// image it holds.
			item.setTag(info);
			item.setVisibility(View.VISIBLE);
			item.setOnClickListener(itemClickListener);

			img = (ImageView) item.findViewById(R.id.img);
			ImageLoader.getInstance()
				.displayImage(info.getPath(), new ImageViewAware(img, false),
					imageOptions);

			cb = (CheckBox) item.findViewById(R.id.check);
			cb.setTag(info);
			// The old listener is detached before setChecked so restoring a recycled box's state
			// does not report a change for the new image; the listeners are attached again right
			// after.
			cb.setOnCheckedChangeListener(null);
			cb.setChecked(info.isChecked());
			cb.setOnTouchListener(touchListener);
			cb.setOnCheckedChangeListener(checkedChangeListener);

			si++;
			ci++;
		}

		// Cells past the last image become INVISIBLE rather than GONE, so they keep their space
		// and the remaining images stay in their columns. Example: 7 images with the header leave
		// row 2 with images 5 and 6 only, and its remaining cell is blanked.
		if (ci < childCount) {
			while (ci < childCount) {
				item = (ViewGroup) layout.getChildAt(ci);
				item.setTag(null);
				item.setOnClickListener(null);
				img = (ImageView) item.findViewById(R.id.img);
				// Clearing the drawable and both tags keeps a blank cell from holding the previous
				// image or its ImageInfo.
				img.setImageDrawable(null);
				item.setVisibility(View.INVISIBLE);

				cb = (CheckBox) item.findViewById(R.id.check);
				cb.setTag(null);
				cb.setOnTouchListener(null);
				cb.setOnCheckedChangeListener(null);
				cb.setChecked(false);

				ci++;
			}
		}

		itemView = layout;

		return itemView;
	}

	public ArrayList<ImageInfo> getItems() {
		return items;
	}

	/**
	 * Only stores the reference; the list shows the new set once notifyDataSetChanged or a
	 * relayout makes it call getCount and getView again.
	 */
	public void setItems(ArrayList<ImageInfo> items) {
		this.items = items;
	}

	public CompoundButton.OnCheckedChangeListener getCheckedChangeListener() {
		return checkedChangeListener;
	}

	public void setCheckedChangeListener(
		CompoundButton.OnCheckedChangeListener checkedChangeListener) {
		this.checkedChangeListener = checkedChangeListener;
	}

	public View.OnTouchListener getTouchListener() {
		return touchListener;
	}

	public void setTouchListener(View.OnTouchListener touchListener) {
		this.touchListener = touchListener;
	}

	public View.OnClickListener getHeaderClickListener() {
		return headerClickListener;
	}

	public void setHeaderClickListener(View.OnClickListener headerClickListener) {
		this.headerClickListener = headerClickListener;
	}

	public View.OnClickListener getItemClickListener() {
		return itemClickListener;
	}

	public void setItemClickListener(View.OnClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public boolean isHeaderVisible() {
		return headerVisible;
	}

	/**
	 * Changes the row count and every index, so it needs the same data-changed refresh as
	 * setItems.
	 */
	public void setHeaderVisible(boolean headerVisible) {
		this.headerVisible = headerVisible;
	}

}
