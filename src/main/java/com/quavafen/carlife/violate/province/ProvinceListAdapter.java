/*
 * Serves a list view from province groups. Flat positions are counted across the groups, and a
 * group with n provinces takes n+1 positions, title first. getCount, getItem and
 * getPositionForTitle each walk the groups from the start on every call. The view type comes from
 * the class of getItem, so title and province rows are recycled separately and only province rows
 * are clickable.
 */
package com.quavafen.carlife.violate.province;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavafen.carlife.violate.data.ProvinceInfo;
import com.quavafen.quavafen.R;

import java.util.ArrayList;

/**
 * Flattens the province groups into one list: each group is a title row followed by one row per
 * province. getItem gives the title String or the ProvinceInfo of a row.
 */
public class ProvinceListAdapter extends BaseAdapter {

    private static final int TYPE_TITLE = 0;
    private static final int TYPE_PROVINCE = 1;

    private final LayoutInflater inflater;
    /**
     * The list is held, not copied. Changes to it or to its groups reach the view only after
     * notifyDataSetChanged, which setGroups calls.
     */
    private ArrayList<ProvinceGroup> groups;

    public ProvinceListAdapter(Context context, ArrayList<ProvinceGroup> groups) {
        this.inflater = LayoutInflater.from(context);
        this.groups = groups;
    }

    public void setGroups(ArrayList<ProvinceGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null groups give 0 rows. Groups holding 2 and 0 provinces give 3 + 1 = 4 rows.
        int count = 0;
        if (groups != null) {
            for (ProvinceGroup group : groups) {
                count += group.getItemCount();
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        if (groups == null || position < 0) {
            return null;
        }
        // With group A holding 2 provinces and group B holding 1, position 4 is traced as follows.
        // A covers 0 to 2, so start becomes 3. Then 4 < 3 + 2, which returns getItemAt(1) of B,
        // its only province.
        int start = 0;
        for (ProvinceGroup group : groups) {
            int count = group.getItemCount();
            if (position < start + count) {
                return group.getItemAt(position - start);
            }
            start += count;
        }
        // Positions past the last row give null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item across setGroups.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A null item, such as a position past the end, counts as a title.
        return getItem(position) instanceof ProvinceInfo ? TYPE_PROVINCE : TYPE_TITLE;
    }

    /**
     * Title rows cannot be clicked.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_PROVINCE;
    }

    /**
     * The row of the first group with this title, or -1.
     */
    public int getPositionForTitle(String title) {
        if (groups == null || title == null) {
            return -1;
        }
        int position = 0;
        for (ProvinceGroup group : groups) {
            // Matching ignores case, and the position returned is the group's title row. When
            // titles repeat, the earliest group wins.
            if (title.equalsIgnoreCase(group.getTitle())) {
                return position;
            }
            position += group.getItemCount();
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (getItemViewType(position) == TYPE_TITLE) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.calife_citylist_category_item, parent, false);
            }
            TextView titleView = (TextView) convertView.findViewById(R.id.citylist_category_name);
            titleView.setText(item != null ? String.valueOf(item) : "");
        } else {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.calife_citylist_item, parent, false);
                // The gps and check views are hidden once at inflation. Recycled province rows
                // only ever come from this branch, so they stay hidden.
                convertView.findViewById(R.id.city_list_item_gps).setVisibility(View.GONE);
                convertView.findViewById(R.id.city_list_item_check).setVisibility(View.GONE);
            }
            TextView nameView = (TextView) convertView.findViewById(R.id.city_list_item_name);
            // For the last row, position + 1 is past the end and getItem gives null, which counts
            // as a title, so the last row also has no divider.
            nameView.setText(((ProvinceInfo) item).getName());
            // No divider right above the next group's title.
            convertView.findViewById(R.id.city_list_item_divider).setVisibility(
                    getItemViewType(position + 1) == TYPE_TITLE ? View.GONE : View.VISIBLE);
        }
        return convertView;
    }

    /**
     * One titled group of provinces. Its title row counts as an item, so an empty group still
     * shows its title.
     */
    public static class ProvinceGroup {
        private final String title;
        private final ArrayList<ProvinceInfo> provinces = new ArrayList<ProvinceInfo>();

        public ProvinceGroup(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public ArrayList<ProvinceInfo> getProvinces() {
            return provinces;
        }

        public void addProvince(ProvinceInfo province) {
            // Nulls are ignored, and so is a province already present by equals, which keeps
            // duplicates out of the rows.
            if (province != null && !provinces.contains(province)) {
                provinces.add(province);
            }
        }

        int getItemCount() {
            // The extra 1 is the title row.
            return 1 + provinces.size();
        }

        Object getItemAt(int index) {
            // Index 0 is the title, and index i is province i - 1.
            return index == 0 ? title : provinces.get(index - 1);
        }
    }
}
