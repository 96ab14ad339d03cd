/*
 * Feeds a flat ListView of car styles split into sections, where the first item of each section is
 * a title row and the rest are styles with a name and icon. getItem and getItemViewType walk the
 * sections by cumulative size to map a position to an item and to mark titles as type 0, and
 * isEnabled uses that type so titles cannot be clicked. release empties and drops the data, after
 * which getCount reports 0.
 */
package com.quavafen.carlife.carchoose;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.carlife.CityGroup;
import com.quavafen.carlife.bean.CarsListItemInfo;
import com.quavafen.quavafen.R;

import java.util.ArrayList;

public class CarStyleListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<CityGroup<CarsListItemInfo>> groups;
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;
	private AbsListView.LayoutParams itemLayoutParams;

	/**
	 * Holds one row's views; recycle clears the icon so a reused row does not show the previous
	 * style's image while the new one loads.
	 */
	private static class StyleViewHolder {
		int viewType;// 0, other: 1
		TextView categoryName;// view type: 0
		TextView styleName;// view type: 1
		ImageView styleIcon;// view type: 1
		ImageView divider;// view type: 1

		public void recycle() {
			if (styleIcon != null) {
				styleIcon.setImageDrawable(null);
			}
		}
	}

	/**
	 * Loading, failure and empty URI all show the default car drawable; style rows get a fixed
	 * height from the item-height dimension.
	 */
	public CarStyleListAdapter(Context context, ArrayList<CityGroup<CarsListItemInfo>> groups) {
		this.groups = groups;
		this.inflater = LayoutInflater.from(context);
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageOnFail(R.drawable.carchoose_list_default_car).showImageForEmptyUri(R.drawable.carchoose_list_default_car)
				.showImageOnLoading(R.drawable.carchoose_list_default_car).build();
		imageLoader = ImageLoader.getInstance();
		int height = context.getResources().getDimensionPixelSize(R.dimen.carlife_carlist_choose_item_height);
		itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
	}

	@Override
	public int getCount() {
		int count = 0;
		if (groups != null) {
			for (CityGroup<CarsListItemInfo> group : groups) {
				count += group.getItemCount();
			}
		}
		return count;
	}

	/**
	 * Same walk as getItemViewType's: with sections of 3 and 4 items, position 4 lands on index 1
	 * of the second section; negative positions and positions at or past the total give null.
	 */
	@Override
	public Object getItem(int position) {
		// the first item of each group is its title, not a CarsListItemInfo
		Object carBrand = null;
		if (groups != null && position >= 0 && position <= getCount()) {
			int pos = 0;
			for (CityGroup<CarsListItemInfo> group : groups) {
				int count = group.getItemCount();
				if (position - pos < count) {
					carBrand = group.getItemAt(position - pos);
					break;
				} else {
					pos += count;
				}
			}
		}
		return carBrand;
	}

	/**
	 * Uses the position as id, so ids shift when the sections are replaced.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the flat position of the title row whose upper-cased first character equals section
	 * as a char code, or -1 when none does.
	 */
	public int getPositionForSection(int section) {
		int m = 0;
		for (int i = 0; i < groups.size(); i++) {
			if (groups.get(i).getTitle().toUpperCase().charAt(0) == section) {
				return m;
			} else {
				m = m + groups.get(i).getItemCount();
			}
		}
		return -1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Position 0 and each running section start are titles (type 0); all others, including one
	 * past the end, are type 1, matching the two types declared above.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = 1;
		if (groups != null && position >= 0 && position <= getCount()) {
			int pos = 0;
			for (CityGroup<CarsListItemInfo> group : groups) {
				int count = group.getItemCount();
				if (position - pos == 0) {
					type = 0;
					break;
				} else {
					pos += count;
				}
			}
		}
		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		int type = getItemViewType(position);
		switch (type) {
		case 0: {
			StyleViewHolder viewHolder = null;
			// The tag is cast directly, so convertView must carry a StyleViewHolder, which holds
			// for views built here; a holder of the other type forces a fresh inflate.
			if (convertView != null && ((StyleViewHolder) convertView.getTag()).viewType == 0) {
				view = convertView;
				viewHolder = (StyleViewHolder) view.getTag();
				viewHolder.recycle();
			} else {
				view = inflater.inflate(R.layout.calife_citylist_category_item, null);
				viewHolder = new StyleViewHolder();
				viewHolder.categoryName = (TextView) view.findViewById(R.id.citylist_category_name);
				viewHolder.viewType = type;
				view.setTag(viewHolder);
			}
			String title = getItem(position).toString();
			viewHolder.categoryName.setText(title);
			break;
		}
		case 1: {
			StyleViewHolder viewHolder = null;
			if (convertView != null && ((StyleViewHolder) convertView.getTag()).viewType == 1) {
				view = (View) convertView;
				viewHolder = (StyleViewHolder) view.getTag();
				viewHolder.recycle();
			} else {
				viewHolder = new StyleViewHolder();
				viewHolder.viewType = type;
				view = inflater.inflate(R.layout.carchoose_style_list_item, null);
				viewHolder.styleName = (TextView) view.findViewById(R.id.car_style_name);
				viewHolder.styleIcon = (ImageView) view.findViewById(R.id.car_style_icon);
				viewHolder.divider = (ImageView) view.findViewById(R.id.car_list_item_divider);
				view.setTag(viewHolder);
				// Inflated without a parent, the row has no list layout params, so the
				// fixed-height params are set here.
				view.setLayoutParams(itemLayoutParams);
			}

			if (getItem(position) instanceof CarsListItemInfo) {
				CarsListItemInfo style = (CarsListItemInfo) getItem(position);

				String styleName = style.getCname();
				String styleIcon = style.getImgurl();

				viewHolder.styleName.setText(styleName);
				// An empty URL hides the icon instead of loading it; the URL must not be null.
				if (!styleIcon.isEmpty()) {
					viewHolder.styleIcon.setVisibility(View.VISIBLE);
					imageLoader.displayImage(styleIcon, viewHolder.styleIcon, displayOptions);
				}else{
					viewHolder.styleIcon.setVisibility(View.GONE);
				}
			}

			// Hides the divider above a title row; past the last row the type is 1, so the last
			// row keeps its divider.
			if (getItemViewType(position + 1) == 0) {
				viewHolder.divider.setVisibility(View.GONE);
			} else {
				viewHolder.divider.setVisibility(View.VISIBLE);
			}
			break;
		}
		}
		return view;
	}

	public void setGroups(ArrayList<CityGroup<CarsListItemInfo>> groups) {
		this.groups = groups;
		notifyDataSetChanged();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Title rows are disabled, which is why areAllItemsEnabled returns false.
	 */
	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != 0;
	}

	/**
	 * Also empties the caller's list, since the adapter holds that list itself; afterwards
	 * getCount returns 0.
	 */
	public void release() {
		if (groups != null) {
			groups.clear();
			groups = null;
		}
		inflater = null;
		displayOptions = null;
		imageLoader = null;
		itemLayoutParams = null;
	}
}
