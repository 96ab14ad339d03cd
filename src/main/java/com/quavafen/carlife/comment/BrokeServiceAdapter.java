/*
 * Adapts a two-level list of Comment objects to an ExpandableListView. Each top-level Comment
 * becomes a group row showing its name, an icon loaded through Universal Image Loader and an
 * expand/collapse arrow, and each entry of its sub-list becomes a child row showing only a name.
 * Rows are recycled through holder objects kept in the view tag. The list is held by reference and
 * can be swapped with setServices. The counts treat a null list, group or sub-list as empty.
 */
package com.quavafen.carlife.comment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.quavafen.R;

import java.util.ArrayList;

public class BrokeServiceAdapter extends BaseExpandableListAdapter {

	/**
	 * Built once in the constructor, and caches icons both in memory and on disk so rows scrolled
	 * back into view do not refetch them.
	 */
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;

	/**
	 * Kept by reference rather than copied, so the caller's later edits show up once
	 * notifyDataSetChanged runs.
	 */
	private ArrayList<Comment> services;
	private LayoutInflater inflater;

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getSubService(groupPosition, childPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getService(groupPosition);
	}

	BrokeServiceAdapter(Context context, ArrayList<Comment> services) {
		this.services = services;
		inflater = LayoutInflater.from(context);
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getGroupCount() {
		// A null list yields zero groups, so the list view simply shows nothing.
		return services != null ? services.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns zero when the list, the group entry or its sub-list is null, so such a group
		// expands to no children.
		return (services != null && services.get(groupPosition) != null && services.get(groupPosition).getSubList() != null) ? services
				.get(groupPosition).getSubList().size() : 0;
	}

	/**
	 * Returns the group's Comment, or null when the list is null or the position is negative.
	 */
	public Comment getService(int groupPosition) {
		Comment service = null;

		if (services != null && groupPosition >= 0 && groupPosition <= getGroupCount()) {
			service = services.get(groupPosition);
		}

		return service;
	}

	/**
	 * Returns null when the list, the group or its sub-list is null, or when position is at or
	 * past the end of the sub-list; for a three-item sub-list, position 3 gives null.
	 */
	public Comment getSubService(int groupPosition, int position) {
		Comment data = null;

		if (services != null && services.get(groupPosition) != null && services.get(groupPosition).getSubList() != null) {
			if (services.size() > groupPosition && position < services.get(groupPosition).getSubList().size()) {
				data = services.get(groupPosition).getSubList().get(position);
			}
		}
		return data;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every group and child reports id 0; because hasStableIds returns false, the list view
		// does not use these ids to keep rows across data changes.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {

		GroupViewHolder holder = null;

		// A recycled view is reused only if its tag is a group holder, since group and child rows
		// use different layouts and holder types.
		if (convertView != null && convertView.getTag() instanceof GroupViewHolder) {
			holder = (GroupViewHolder) convertView.getTag();
		} else {
			holder = new GroupViewHolder();
			convertView = inflater.inflate(R.layout.carchoose_brand_list_item, null);

			holder.nameView = (TextView) convertView.findViewById(R.id.car_brand_name);
			holder.iconView = (ImageView) convertView.findViewById(R.id.car_brand_icon);
			holder.expandView = (ImageView) convertView.findViewById(R.id.car_brand_show_bt);
			// The shared brand row layout carries a checkbox that this list does not use, so it is
			// hidden and the expand arrow is shown instead.
			convertView.findViewById(R.id.car_brand_checkbox).setVisibility(View.GONE);
			holder.expandView.setVisibility(View.VISIBLE);

			convertView.setTag(holder);
		}

		Comment service = getService(groupPosition);

		String name = service.getServiceName();
		String iconUrl = service.getImgUrl();
		holder.nameView.setText(name);
		imageLoader.displayImage(iconUrl, holder.iconView, displayOptions);

		// The arrow is set on every bind because a recycled row may still show the previous
		// group's expanded state.
		if (isExpanded) {
			holder.expandView.setBackgroundResource(R.drawable.carchoose_brand_hide);
		} else {
			holder.expandView.setBackgroundResource(R.drawable.carchoose_brand_show);
		}

		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		ChildViewHolder holder = null;

		if (convertView != null && convertView.getTag() instanceof ChildViewHolder) {
			holder = (ChildViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.carchoose_brand_sub_list_item, parent, false);
			holder = new ChildViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.car_brand_name);
			holder.dividerView = (ImageView) convertView.findViewById(R.id.car_list_item_divider);
			convertView.findViewById(R.id.car_brand_checkbox).setVisibility(View.GONE);

			convertView.setTag(holder);
		}

		// Hides the divider under a group's last child and restores it otherwise, since a recycled
		// row may have been a last child before; with three children, position 2 equals 3 - 1 and
		// gets no divider.
		if (childPosition == getChildrenCount(groupPosition) - 1) {
			holder.dividerView.setVisibility(View.GONE);
		} else {
			holder.dividerView.setVisibility(View.VISIBLE);
		}

		Comment service = getSubService(groupPosition, childPosition);

		if (service != null) {
			String name = service.getServiceName();
			holder.nameView.setText(name);
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Replaces the list reference and asks the list view to rebind every visible row.
	 */
	public void setServices(ArrayList<Comment> services) {
		this.services = services;

		notifyDataSetChanged();
	}

	/**
	 * Holders cache the findViewById results so binding a recycled row needs no view lookups.
	 */
	private static class ChildViewHolder {
		TextView nameView;
		ImageView dividerView;
	}

	private static class GroupViewHolder {
		TextView nameView;
		ImageView iconView;
		ImageView expandView;
	}

}
