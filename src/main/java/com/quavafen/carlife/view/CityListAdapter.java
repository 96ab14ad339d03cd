/*
 * Feeds a ListView with rows flattened from a list of city groups, where each group's first row is
 * a category row and the rest are city rows. Every position maps to a group and an offset by
 * adding group sizes in order. getCount, getItem, getItemViewType and getPositionForLetter all
 * repeat that same walk. With the select header on, group 0 counts as exactly two rows: its
 * category row and a summary row listing its cities. getView binds one of three layouts by row
 * type, and in multi-select mode it attaches the caller's check and click listeners and ticks rows
 * found in selectedCities.
 */
package com.quavafen.carlife.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavafen.carlife.CityGroup;
import com.quavafen.location.city.CityInfo;
import com.quavafen.location.locator.LocationService;
import com.quavafen.quavafen.R;

import java.util.ArrayList;

public class CityListAdapter extends BaseAdapter {
    
    /**
     * Values returned by getItemViewType; they must stay between 0 and getViewTypeCount() - 1 for
     * ListView recycling.
     */
    private static final int TYPE_CATEGORY = 0;
    private static final int TYPE_CITY = 1;
    private static final int TYPE_SELECT = 2;
    
    /**
     * 1 hides the checkboxes; any other value shows them and attaches the listeners in getView.
     */
    private int selectMode = 1;
    private ArrayList<CityGroup<CityInfo>> groups;
    
    private LayoutInflater inflater;
    private Context context;
    
    private CompoundButton.OnCheckedChangeListener checkedListener;
    private View.OnClickListener clickListener;
    private ArrayList<CityInfo> selectedCities;
    
    /**
     * When true, group 0 shrinks to its category row plus one select summary row, whatever its
     * size.
     */
    private boolean selectHeaderEnabled = false;
    /**
     * Reused across binds of the select row and emptied before each rebuild.
     */
    private StringBuffer selectedText;

    public CityListAdapter(Context context, ArrayList<CityGroup<CityInfo>> groups) {
        this.groups = groups;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Example: with the header on and groups of sizes 5, 3 and 4, the count is 2 + 3 + 4 = 9;
        // with it off, it is 12. Null groups add nothing.
        int count = 0;
        if (groups != null) {
            int size = groups.size();
            int start = 0;
            if (selectHeaderEnabled) {
                count = 2;
                start = 1;
            }
            for (int i = start; i < size; i++) {
                CityGroup<CityInfo> group = groups.get(i);
                if (group != null) {
                    count += group.getItemCount();
                }
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        if (groups == null || position < 0 || position > getCount()) {
            return null;
        }
        // Row 1 returns group 0's whole item list rather than one item; getView builds the select
        // row from groups directly and does not bind this value.
        if (selectHeaderEnabled) {
            if (position == 0) {
                return groups.get(0).getItemAt(0);
            } else if (position == 1) {
                return groups.get(0).getItems();
            }
        }
        int size = groups.size();
        int countNow = 0;
        // Example without the header, group sizes 3 and 4: position 5 is not below 3, so countNow
        // becomes 3; then 5 - 3 = 2 is below 4, and group 1's item 2 is returned.
        for (int i = 0; i < size; i++) {
            CityGroup<CityInfo> group = groups.get(i);
            int count = (selectHeaderEnabled && i == 0) ? 2 : group.getItemCount();
            if (position - countNow < count) {
                return group.getItemAt(position - countNow);
            } else {
                countNow += count;
            }
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        if (groups == null || position < 0 || position > getCount()) {
            return TYPE_CITY;
        }
        // Checked before the walk, because row 1 lies inside group 0 and would otherwise fall
        // through as TYPE_CITY.
        if (selectHeaderEnabled && position == 1) {
            return TYPE_SELECT;
        } else {
            int size = groups.size();
            int countNow = 0;
            for (int i = 0; i < size; i++) {
                CityGroup<CityInfo> group = groups.get(i);
                int item = (selectHeaderEnabled && i == 0) ? 2 : group.getItemCount();
                // A position equal to a group's start offset is its category row. Once the
                // position is below the current start, it belongs to an earlier group and the walk
                // stops; every remaining case is a city row.
                if (position - countNow == 0) {
                    return TYPE_CATEGORY;
                } else if (position - countNow < 0) {
                    break;
                }
                countNow += item;
            }
            return TYPE_CITY;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three TYPE_ constants so ListView keeps a separate recycle pool for each
        // layout.
        return 3;
    }
    
    @Override
    public boolean areAllItemsEnabled() {
        // False makes ListView ask isEnabled for each row, which keeps category rows from being
        // clicked or selected.
        return false;
    }


    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) !=  TYPE_CATEGORY;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Returns the start offset of the first group whose title's uppercased first char equals
     * letter, or -1. Titles must be non-empty or charAt(0) throws. Group 0 counts as two rows with
     * the select header on, as in getCount.
     */
    public int getPositionForLetter(int letter){
        int position = 0;
        for(int i = 0;i < groups.size() ;i++){
            if(groups.get(i).getTitle().toUpperCase().charAt(0)==letter){
                return position;
            }
            position += (selectHeaderEnabled && i == 0) ? 2 : groups.get(i).getItemCount();
        }
        return -1;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
        case TYPE_CATEGORY:
            ViewHolder holder;
            // A recycled view is reused only if its holder has the field this row type binds;
            // otherwise a new view and holder are inflated. Views made here always carry a
            // ViewHolder tag.
            if (convertView == null || ((ViewHolder) convertView.getTag()).categoryView == null) {
                convertView = inflater.inflate(R.layout.calife_citylist_category_item, null);

                holder = new ViewHolder();
                holder.categoryView = (TextView) convertView.findViewById(R.id.citylist_category_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The cast requires the item at a group's start offset to be a String.
            String category = (String) getItem(position);
            holder.categoryView.setText(category);
            break;

        case TYPE_CITY:
            if (convertView == null || ((ViewHolder) convertView.getTag()).nameView == null) {
                convertView = inflater.inflate(R.layout.calife_citylist_item, null);

                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.city_list_item_name);
                holder.gpsView = (TextView) convertView.findViewById(R.id.city_list_item_gps);
                holder.checkView = (CheckBox) convertView.findViewById(R.id.city_list_item_check);
                holder.dividerView = (ImageView) convertView.findViewById(R.id.city_list_item_divider);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CityInfo city = null;
            // Only a CityInfo row sets the name and GPS marker; otherwise city stays null, which
            // leaves the checkbox unticked in multi-select mode.
            if (getItem(position) instanceof CityInfo) {
                city = (CityInfo) getItem(position);
                holder.nameView.setText(city.name);
                // The GPS marker shows when this city's name contains the located city's name, a
                // substring match rather than equality.
                if (city.name.contains(LocationService.getInstance(context).getGpsCity().name)) {
                    holder.gpsView.setVisibility(View.VISIBLE);
                } else {
                    holder.gpsView.setVisibility(View.GONE);
                }
            }

            // Hides the divider on the last city of a group, where the next row is a category
            // header.
            if ( getItemViewType(position + 1) == TYPE_CATEGORY ) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }

            // Detached first so that setChecked below, while rebinding a recycled checkbox, does
            // not report the programmatic tick as a user change.
            holder.checkView.setOnCheckedChangeListener(null);

            if (selectMode == 1) {
                holder.checkView.setTag(null);
                holder.checkView.setChecked(false);
                holder.checkView.setVisibility(View.GONE);
            } else {
                // The tag carries this row's city, which checkedListener can read from the button
                // it receives.
                holder.checkView.setTag(city);
                holder.checkView.setChecked(isCitySelected(city));
                holder.checkView.setOnCheckedChangeListener(checkedListener);
                holder.checkView.setVisibility(View.VISIBLE);
                convertView.setOnClickListener(clickListener);
            }
            convertView.setBackgroundResource(R.drawable.common_click_selector);
            break;
        case TYPE_SELECT:
            if (convertView == null || ((ViewHolder) convertView.getTag()).nameView == null) {
                convertView = inflater.inflate(R.layout.calife_citylist_select_item, null);
                
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.select_item_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Example: a group 0 holding cities named A and B yields "A, B"; an empty or null
            // group 0 yields the placeholder text.
            if (selectedText == null) {
                selectedText = new StringBuffer();
            } else {
                selectedText.delete(0, selectedText.length());
            }
            CityGroup<CityInfo> group = groups.get(0);
            if (group != null) {
                ArrayList<CityInfo> cities = group.getItems();
                if (cities != null) {
                    for (CityInfo info : cities) {
                        if (selectedText.length() == 0) {
                            selectedText.append(info.name);
                        } else {
                            selectedText.append(", "+info.name);
                        }
                    }
                }
            }
            if (selectedText.length() == 0) {
                selectedText.append("暂无");
            }
            holder.nameView.setText(selectedText.toString());
            break;
        default:
            break;
        }
        return convertView;
    }
    
    /**
     * Caches child views per inflated row. Only the fields for that row's type are filled, and
     * getView treats a null field as a view of another layout.
     */
    private static class ViewHolder {
        TextView categoryView;
        TextView nameView;
        TextView gpsView;
        CheckBox checkView;
        ImageView dividerView;
    }

    /**
     * Notifies the list at once; the setters below do not, so a change to mode, selection or
     * header needs a separate refresh before visible rows show it.
     */
    public void setGroups(ArrayList<CityGroup<CityInfo>> mCities) {
        this.groups = mCities;
        notifyDataSetChanged();
    }

    public int getSelectMode() {
        return selectMode;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public ArrayList<CityInfo> getSelectedCities() {
        return selectedCities;
    }

    public void setSelectedCities(ArrayList<CityInfo> selectedCities) {
        this.selectedCities = selectedCities;
    }

    /**
     * Linear scan using CityInfo.equals; a null or empty selection, or a null city, yields false.
     */
    public boolean isCitySelected(CityInfo city) {
        if (selectedCities == null || selectedCities.isEmpty()) {
            return false;
        }
        if (city == null) {
            return false;
        }
        for (CityInfo info : selectedCities) {
            if (info != null && info.equals(city)) {
                return true;
            }
        }
        return false;
    }

    public CompoundButton.OnCheckedChangeListener getCheckedListener() {
        return checkedListener;
    }

    public void setCheckedListener(CompoundButton.OnCheckedChangeListener checkedListener) {
        this.checkedListener = checkedListener;
    }
    
    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public boolean isSelectHeaderEnabled() {
        return selectHeaderEnabled;
    }

    public void setSelectHeaderEnabled(boolean selectHeaderEnabled) {
        this.selectHeaderEnabled = selectHeaderEnabled;
    }


}
