/*
 * Backs an expandable list of car brands grouped under title rows, flattening a list of CityGroup
 * sections into one run of group positions where the first item of each section is its title and
 * the rest are brands whose getCars() entries become children. getGroup and getGroupType both walk
 * the sections by cumulative item count to map a flat position to an item and to tell title rows
 * from brand rows. Checkboxes on brands without cars and on child cars write into the shared
 * selectedCars list and then report the joined names to the listener. The listener and the
 * selection list must both be in place before rows are drawn or boxes are toggled.
 */
package com.quavafen.carlife.carchoose;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.carlife.CityGroup;
import com.quavafen.carlife.bean.CarsListItemInfo;
import com.quavafen.quavafen.R;

import java.util.ArrayList;

public class CarBrandListAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private ArrayList<CityGroup<CarsListItemInfo>> groups;
	private ArrayList<CarsListItemInfo> selectedCars;
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;
	/**
	 * Receives the selected names after every selection change; it is called without a null check,
	 * so setListener must come before setSelectedCars and before any checkbox toggle.
	 */
	private OnSelectionChangedListener listener;

	/**
	 * Given the names of all selected cars in selection order, joined by "、", or an empty string
	 * when nothing is selected.
	 */
	public interface OnSelectionChangedListener {
		public void onSelectionChanged(String selectedCarNames);
	}

	/**
	 * viewType records which layout the views belong to (0 title, 1 brand), so a recycled row is
	 * only reused for a row of the same kind.
	 */
	private static class GroupViewHolder {
		int viewType;
		TextView categoryName;
		TextView brandName;
		ImageView brandIcon;
		CheckBox checkBox;
		ImageView showButton;
		ImageView divider;
	}

	private static class ChildViewHolder {
		TextView name;
		CheckBox checkBox;
		ImageView divider;
	}

	/**
	 * Shared by every checkbox; the car a box stands for is read from its tag, so the tag must be
	 * set before the box's state changes. Adding only when absent and removing only when present
	 * keeps selectedCars free of duplicates, and the names are re-sent even when the list did not
	 * change.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Object tag = buttonView.getTag();
			if (tag != null && tag instanceof CarsListItemInfo) {
				if (selectedCars != null) {
					CarsListItemInfo carBrand = (CarsListItemInfo) tag;
					if (selectedCars.contains(carBrand) && !isChecked) {
						selectedCars.remove(carBrand);
					} else if (isChecked && !selectedCars.contains(carBrand)) {
						selectedCars.add(carBrand);
					}
					notifySelectionChanged();
				}
			}
		}
	};

	/**
	 * Neither sets a selection nor notifies the list; brand icons are cached in memory and on disk
	 * through the shared ImageLoader instance.
	 */
	CarBrandListAdapter(Context context, ArrayList<CityGroup<CarsListItemInfo>> groups) {
		this.groups = groups;
		this.inflater = LayoutInflater.from(context);
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		imageLoader = ImageLoader.getInstance();
	}

	void setListener(OnSelectionChangedListener l) {
		listener = l;
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later checkbox changes show up in that
	 * list, which getSelectedCars hands back; the listener hears the initial selection at once.
	 */
	void setSelectedCars(ArrayList<CarsListItemInfo> selectedCars) {
		this.selectedCars = selectedCars;
		notifySelectionChanged();
	}

	ArrayList<CarsListItemInfo> getSelectedCars() {
		return selectedCars;
	}

	/**
	 * Builds the label by concatenation: cars named A, B and C give "A、B、C", and an empty list
	 * gives "".
	 */
	private void notifySelectionChanged() {
		String selectedCarNames = "";
		int count = selectedCars.size();
		for (int i = 0; i < count; i++) {
			if (i == 0) {
				selectedCarNames = selectedCars.get(i).getCname();
			} else {
				selectedCarNames += "、" + selectedCars.get(i).getCname();
			}
		}
		listener.onSelectionChanged(selectedCarNames);
	}
	
	/**
	 * Counts every item of every section, title rows included; sections of 3 and 4 items give 7.
	 */
	@Override
	public int getGroupCount() {
		int count = 0;
		if(groups != null){
			for(CityGroup<CarsListItemInfo> group : groups){
				count += group.getItemCount();
			}
		}
		return count;
	}

	/**
	 * Title rows are not CarsListItemInfo, so they, like brands without a car list, report no
	 * children.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		if(groups != null && groupPosition < getGroupCount() && getGroup(groupPosition) != null && getGroup(groupPosition) instanceof CarsListItemInfo
				&& ((CarsListItemInfo)getGroup(groupPosition)).getCars() != null){
			return ((CarsListItemInfo)getGroup(groupPosition)).getCars().size();
		}
		return 0;
	}

	/**
	 * Subtracts each section's size until the offset falls inside one: with sections of 3 and 4
	 * items, position 4 skips the first (4-0 is not under 3), then 4-3=1 picks index 1 of the
	 * second section. Negative positions and positions at or past the total give null.
	 */
	@Override
	public Object getGroup(int groupPosition) {
		// the first item of each group is its title, not a CarsListItemInfo
		Object carBrand = null;
		if(groups != null && groupPosition >= 0 && groupPosition <= getGroupCount()){
			int position = 0;
			for(CityGroup<CarsListItemInfo> group : groups){
				int count = group.getItemCount();
				if(groupPosition - position < count){
					carBrand = group.getItemAt(groupPosition - position);
					break;
				}else{
					position += count;
				}
			}
		}
		return carBrand;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getCarAt(groupPosition, childPosition);
	}
	
	/**
	 * Returns null for title rows; for a brand it relies on getCars() being non-null.
	 */
	public CarsListItemInfo getCarAt(int groupPosition, int childPosition) {
		CarsListItemInfo carBrand = null;
		if(groups != null && groupPosition < getGroupCount() && getGroup(groupPosition) != null && getGroup(groupPosition) instanceof CarsListItemInfo){
			carBrand = (CarsListItemInfo) ((CarsListItemInfo)getGroup(groupPosition)).getCars().get(childPosition);
		}
		return carBrand;
	}

	/**
	 * Ids are a constant 0 and declared unstable, so the list cannot track rows by id across data
	 * changes.
	 */
	@Override
	public long getGroupId(int groupPosition) {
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

	/**
	 * Maps a section letter to the flat position of its title row by comparing each title's
	 * upper-cased first character with section as a char code: with sections titled "a" (3 items)
	 * and "B" (4 items), 'A' gives 0 and 'B' gives 3; -1 means no section matches.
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
	
	/**
	 * Type 0 marks a title row, found where the flat position equals the running start of a
	 * section: with sections of 3 and 4 items, positions 0 and 3 are titles. Every other position,
	 * including one past the end, is type 1.
	 */
	@Override
	public int getGroupType(int groupPosition) {
		int type = 1;
		if(groups != null && groupPosition >= 0 && groupPosition <= getGroupCount()){
			int position = 0;
			for(CityGroup<CarsListItemInfo> group : groups){
				int count = group.getItemCount();
				if(groupPosition - position == 0){
					type = 0;
					break;
				}else{
					position += count;
				}
			}
		}
		return type;
	}
	
	/**
	 * A convertView is reused only if its holder was built for the same type; otherwise the title
	 * or brand layout is inflated afresh.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = convertView;
		int type = getGroupType(groupPosition);
		
		switch(type){
		case 0:{
			GroupViewHolder viewHolder = null;
			if(convertView != null && convertView.getTag() instanceof GroupViewHolder && ((GroupViewHolder)convertView.getTag()).viewType == 0){
				viewHolder = (GroupViewHolder) convertView.getTag();
			}else{
				view = inflater.inflate(R.layout.calife_citylist_category_item, null);
				viewHolder = new GroupViewHolder();
				viewHolder.categoryName = (TextView) view.findViewById(R.id.citylist_category_name);
				viewHolder.viewType = type;
				view.setTag(viewHolder);
			}
			// Title text comes from the section item's toString().
			String title = getGroup(groupPosition).toString();
			viewHolder.categoryName.setText(title);
			break;
		}
		case 1:{
			GroupViewHolder viewHolder = null;
			if(convertView != null && convertView.getTag() instanceof GroupViewHolder && ((GroupViewHolder)convertView.getTag()).viewType == 1){
				viewHolder = (GroupViewHolder) convertView.getTag();
			}else{
				viewHolder = new GroupViewHolder();
				viewHolder.viewType = type;
				view = inflater.inflate(R.layout.carchoose_brand_list_item, null);
				viewHolder.brandName = (TextView) view.findViewById(R.id.car_brand_name);
				viewHolder.brandIcon = (ImageView) view.findViewById(R.id.car_brand_icon);
				viewHolder.divider = (ImageView) view.findViewById(R.id.car_list_item_divider);
				viewHolder.checkBox = (CheckBox) view.findViewById(R.id.car_brand_checkbox);
				viewHolder.showButton = (ImageView) view.findViewById(R.id.car_brand_show_bt);
				view.setTag(viewHolder);
			}
			
			if(getGroup(groupPosition) instanceof CarsListItemInfo){
				CarsListItemInfo carsBrand = (CarsListItemInfo) getGroup(groupPosition);
				String brandName = carsBrand.getCname();
				String brandIcon = carsBrand.getImgurl();
				
				viewHolder.brandName.setText(brandName);
				imageLoader.displayImage(brandIcon, viewHolder.brandIcon, displayOptions);
				
				// A brand with cars expands instead of being selectable: its checkbox is hidden
				// and the arrow shows the hide or show drawable by expansion state; a brand
				// without cars shows a checkbox instead.
				if(carsBrand.getCars() != null && !carsBrand.getCars().isEmpty()){
					viewHolder.checkBox.setVisibility(View.GONE);
					viewHolder.showButton.setVisibility(View.VISIBLE);
					if(isExpanded){
						viewHolder.showButton.setBackgroundResource(R.drawable.carchoose_brand_hide);
					}else{
						viewHolder.showButton.setBackgroundResource(R.drawable.carchoose_brand_show);
					}
				}else{
					viewHolder.checkBox.setVisibility(View.VISIBLE);
					viewHolder.showButton.setVisibility(View.GONE);
				}
				
				// Tag and listener are set before setChecked, so if a recycled box flips state the
				// listener sees the new car, whose membership already matches, and only re-sends
				// the names.
				viewHolder.checkBox.setTag(carsBrand);
				viewHolder.checkBox.setOnCheckedChangeListener(checkedChangeListener);
				if(selectedCars.contains(carsBrand)){
					viewHolder.checkBox.setChecked(true);
				}else{
					viewHolder.checkBox.setChecked(false);
				}
			}
			
			// Hides the divider when the next row is a title so sections are not split by an extra
			// line; after the last row the next position counts as type 1, so the last row keeps
			// it.
			if(getGroupType(groupPosition + 1) == 0){
				viewHolder.divider.setVisibility(View.GONE);
			}else{
				viewHolder.divider.setVisibility(View.VISIBLE);
			}
			break;
		}
		}
		
		return view;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		View view = convertView;
		ChildViewHolder viewHolder = null;
		// Child rows share one layout, so any recycled child holder can be reused; inflating
		// against parent without attaching gives the row the list's layout params.
		if(convertView != null && convertView.getTag() instanceof ChildViewHolder){
			viewHolder = (ChildViewHolder) convertView.getTag();
		}else{
			view = inflater.inflate(R.layout.carchoose_brand_sub_list_item, parent, false);
			viewHolder = new ChildViewHolder();
			viewHolder.name = (TextView) view.findViewById(R.id.car_brand_name);
			viewHolder.divider = (ImageView) view.findViewById(R.id.car_list_item_divider);
			viewHolder.checkBox = (CheckBox) view.findViewById(R.id.car_brand_checkbox);
			view.setTag(viewHolder);
		}
		
		// Hides the divider under the last car of the brand.
		if(childPosition == getChildrenCount(groupPosition) - 1){
			viewHolder.divider.setVisibility(View.GONE);
		}else{
			viewHolder.divider.setVisibility(View.VISIBLE);
		}
		
		CarsListItemInfo carBrand = getCarAt(groupPosition, childPosition);
		if(carBrand != null){
			String name = carBrand.getCname();
			viewHolder.name.setText(name);
			viewHolder.checkBox.setTag(carBrand);
			// setChecked runs before the listener is reassigned, so on a recycled row the listener
			// set earlier may fire; it reads the already-updated tag, whose membership matches, so
			// selectedCars is unchanged.
			if(selectedCars.contains(carBrand)){
				viewHolder.checkBox.setChecked(true);
			}else{
				viewHolder.checkBox.setChecked(false);
			}
			viewHolder.checkBox.setOnCheckedChangeListener(checkedChangeListener);
		}
		return view;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * The selection list is kept, so selected cars absent from the new sections stay selected.
	 */
	public void setGroups(ArrayList<CityGroup<CarsListItemInfo>> groups) {
		this.groups = groups;
		notifyDataSetChanged();
	}
}
