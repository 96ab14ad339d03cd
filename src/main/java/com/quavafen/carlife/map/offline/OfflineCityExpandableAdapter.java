/*
 * Shows the searchable offline-map cities as one expandable list. The items of every CityGroup are
 * laid end to end as list rows. The first row of each CityGroup is drawn as a category header and
 * the other rows as cities. A city record with child cities expands to show them, and one without
 * child cities can be downloaded directly. Row state comes from OfflineMapManager, which tells
 * whether a city already has a download entry. Clicks go through startDownload, which either
 * starts the download on the MKOfflineMap after a Wi-Fi check or asks the PageSwitchCallback to
 * show the download list.
 */
package com.quavafen.carlife.map.offline;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.quavafen.carlife.CityGroup;
import com.quavafen.net.util.NetworkUtils;
import com.quavafen.quavafen.R;
import com.quavafen.utils.DialogUtils;
import com.quavafen.utils.StringUtils;

import java.util.ArrayList;

/**
 * 离线城市下载分组
 */
public class OfflineCityExpandableAdapter extends BaseExpandableListAdapter
        implements
        ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener {
    public interface OnCitySelectListener {
        public void onCitySelected(String name);
    }

    /**
     * Asked to show another page of the offline map screen (0: the download list), when a city
     * already being downloaded is clicked.
     */
    public interface PageSwitchCallback {
        public void onPageChanged(int page);
    }

    /**
     * Caches a child row's views so getChildView looks them up once per inflated row; the holder
     * is stored as the row view's tag.
     */
    private static class ChildViewHolder {
        TextView nameView;
        ImageView dividerView;
        TextView sizeView;

        ImageView downIconView;

        TextView stateView;
    }

    /**
     * Shared by header rows and city rows. groupType records which layout the holder was built
     * for, so a recycled view of the other kind is re-inflated instead of reused. Header rows fill
     * only categoryView, and city rows fill the other views.
     */
    private static class GroupViewHolder {
        int groupType;
        TextView nameView;
        ImageView dividerView;

        ImageView arrowView;

        TextView sizeView;
        TextView stateView;

        TextView categoryView;
    }

    /**
     * Source data, which may be null, giving an empty list. The list's group positions index the
     * concatenation of every CityGroup's items, not this list itself.
     */
    private ArrayList<CityGroup<MKOLSearchRecord>> cityGroups;

    private Context context;

    private LayoutInflater inflater;

    /**
     * Tells whether a city already has a download entry and formats that entry's state text; taken
     * once from the singleton in the constructor.
     */
    private OfflineMapManager downloadHelper;

    /**
     * Starts downloads. It is set through setOfflineMap, not the constructor, and must be set
     * before any click reaches startDownload, which uses it directly.
     */
    private MKOfflineMap offlineMap;

    /**
     * Receives onPageChanged(0) when a city that already has a download entry is clicked; may stay
     * null, in which case that click does nothing.
     */
    private PageSwitchCallback listener;

    OfflineCityExpandableAdapter(Context context,
            ArrayList<CityGroup<MKOLSearchRecord>> groups) {
        this.context = context;
        this.cityGroups = groups;
        this.inflater = LayoutInflater.from(context);
        downloadHelper = OfflineMapManager.getInstance(context);
    }

    public void setOfflineMap(MKOfflineMap map) {
        this.offlineMap = map;
    }

    /**
     * Counts rows, not CityGroups: each CityGroup adds all of its items, header item included. For
     * example, groups holding 3 and 5 items give 8 rows.
     */
    @Override
    public int getGroupCount() {
        int count = 0;
        if (cityGroups != null) {
            for (CityGroup<MKOLSearchRecord> group : cityGroups) {
                count += group.getItemCount();
            }
        }
        return count;
    }

    /**
     * Only a row whose item is an MKOLSearchRecord with non-null childCities has children.
     * Headers, leaf cities and positions at or past the row count give 0.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (cityGroups != null && groupPosition < getGroupCount()
                && getGroup(groupPosition) != null
                && getGroup(groupPosition) instanceof MKOLSearchRecord) {
            if (((MKOLSearchRecord) getGroup(groupPosition)).childCities != null) {
                return ((MKOLSearchRecord) getGroup(groupPosition)).childCities
                        .size();
            }
        }
        return 0;
    }

    /**
     * Walks the groups keeping prevCount, the number of rows before the current group, and returns
     * the item at offset groupPosition - prevCount of the first group that holds it. With item
     * counts 3 and 5, position 4 skips the first group (4 - 0 is not below 3); then 4 - 3 = 1 is
     * below 5, so item 1 of the second group is returned. A position equal to the row count passes
     * the bounds check but matches no group, giving null.
     */
    @Override
    public Object getGroup(int groupPosition) {
        if (cityGroups != null && groupPosition >= 0
                && groupPosition <= getGroupCount()) {
            int count = 0;
            int prevCount = 0;
            for (CityGroup<MKOLSearchRecord> group : cityGroups) {
                count = group.getItemCount();
                if (groupPosition - prevCount < count) {
                    return group.getItemAt(groupPosition - prevCount);
                }
                prevCount += count;
            }
        }
        return null;
    }

    /**
     * Finds the row's record through getGroup and indexes its childCities. It returns null when
     * the row holds no record or lies at or past the row count.
     */
    public MKOLSearchRecord getChildRecord(int groupPosition, int childPosition) {
        if (cityGroups != null && groupPosition < getGroupCount()
                && getGroup(groupPosition) != null
                && getGroup(groupPosition) instanceof MKOLSearchRecord) {
            return ((MKOLSearchRecord) getGroup(groupPosition)).childCities
                    .get(childPosition);
        }
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildRecord(groupPosition, childPosition);
    }

    /**
     * Returns 0 (category header) only when groupPosition is the starting row of a CityGroup,
     * meaning groupPosition - prevCount is 0 at that group's boundary. It returns 1 (city row)
     * otherwise, including for out-of-range positions. With item counts 3 and 5, rows 0 and 3 are
     * headers, and rows 1, 2 and 4 to 7 are cities.
     */
    @Override
    public int getGroupType(int groupPosition) {
        if (cityGroups != null && groupPosition >= 0
                && groupPosition <= getGroupCount()) {
            int count = 0;
            int prevCount = 0;
            for (CityGroup<MKOLSearchRecord> group : cityGroups) {
                count = group.getItemCount();
                if (groupPosition - prevCount == 0) {
                    return 0;
                }
                prevCount += count;
            }
        }
        return 1;
    }

    /**
     * Every id is 0 and ids are declared unstable, so rows are told apart by position only.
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
     * Returns the header row of the first CityGroup whose upper-cased title starts with the given
     * character, or -1 when none does. count adds up earlier item counts, so the result is a list
     * row index. With titles starting "A" (3 items) and "B" (5 items), letter 'B' gives 3.
     * cityGroups must be non-null and every title examined non-empty, since charAt(0) is read
     * directly.
     */
    public int findFirstGroupByLetter(int letter) {
        int count = 0;
        for (int i = 0; i < cityGroups.size(); i++) {
            if (cityGroups.get(i).getTitle().toUpperCase().charAt(0) == letter) {
                return count;
            }
            count += cityGroups.get(i).getItemCount();
        }
        return -1;
    }

    @Override
    public View getGroupView(int groupPosition,
            boolean isExpanded,
            View convertView,
            ViewGroup parent) {

        // Both row kinds come through this one method, so a recycled convertView has to be checked
        // against its holder's groupType before reuse.
        int type = getGroupType(groupPosition);
        switch (type) {
            case 0:// 分类
                GroupViewHolder categoryHolder;
                // Re-inflate unless the recycled view already carries a header holder; a city
                // row's holder has no categoryView.
                if (convertView == null
                        || !(convertView.getTag() instanceof GroupViewHolder)
                        || (((GroupViewHolder) convertView.getTag()).groupType != 0)) {
                    convertView = inflater.inflate(
                            R.layout.calife_citylist_category_item, null);
                    categoryHolder = new GroupViewHolder();
                    categoryHolder.categoryView = (TextView) convertView
                            .findViewById(R.id.citylist_category_name);
                    categoryHolder.groupType = type;
                    convertView.setTag(categoryHolder);
                } else {
                    categoryHolder = (GroupViewHolder) convertView.getTag();
                }
                // The header text is the string form of whatever getGroup returns at the header
                // row.
                String groupTitle = getGroup(groupPosition).toString();
                categoryHolder.categoryView.setText(groupTitle);
                break;
            case 1:// item
                GroupViewHolder holder;
                // Re-inflate unless the recycled view carries a city-row holder, so a header
                // layout is never filled with city fields.
                if (convertView == null
                        || !(convertView.getTag() instanceof GroupViewHolder)
                        || (((GroupViewHolder) convertView.getTag()).groupType != 1)) {
                    holder = new GroupViewHolder();
                    holder.groupType = type;
                    convertView = inflater
                            .inflate(
                                    R.layout.carlife_map_offlline_city_list_group_item,
                                    parent, false);

                    holder.nameView = (TextView) convertView
                            .findViewById(R.id.map_offline_citylist_item_name);
                    holder.dividerView = (ImageView) convertView
                            .findViewById(R.id.map_offline_citylist_item_divider);

                    holder.arrowView = (ImageView) convertView
                            .findViewById(R.id.map_offline_citylist_item_show_bt);

                    holder.sizeView = (TextView) convertView
                            .findViewById(R.id.map_offline_citylist_item_size);
                    holder.stateView = (TextView) convertView
                            .findViewById(R.id.map_offline_citylist_item_state);
                    convertView.setTag(holder);
                } else {
                    holder = (GroupViewHolder) convertView.getTag();
                }

                // The name, icon, size and state are set only for record rows; any other item gets
                // only the divider update below.
                if (getGroup(groupPosition) instanceof MKOLSearchRecord) {
                    final MKOLSearchRecord record = (MKOLSearchRecord) getGroup(groupPosition);
                    String groupTitle1 = record.cityName;
                    holder.nameView.setText(groupTitle1);
                    // A city without child cities is a download target. It shows its size. If it
                    // already has a download entry, it also shows the disabled download icon and
                    // state text built from the entry's status and ratio.
                    if (record.childCities == null
                            || record.childCities.isEmpty()) {
                        MKOLUpdateElement updateElement = downloadHelper
                                .findUpdateElement(record.cityID);
                        if (updateElement != null) {
                            holder.arrowView
                                    .setBackgroundResource(R.drawable.map_offline_download_disable);
                            holder.stateView.setVisibility(View.VISIBLE);
                            holder.stateView.setText(downloadHelper
                                    .getStateText(updateElement.status,
                                            updateElement.ratio));
                        } else {
                            holder.stateView.setVisibility(View.GONE);
                            holder.arrowView
                                    .setBackgroundResource(R.drawable.map_offline_download);
                        }
                        holder.sizeView.setVisibility(View.VISIBLE);
                        holder.sizeView.setText(StringUtils.formatSize(record.size));
                    } else {
                        holder.stateView.setVisibility(View.GONE);
                        holder.arrowView
                                .setBackgroundResource(R.drawable.carchoose_brand_show);
                        holder.sizeView.setVisibility(View.GONE);
                        if (isExpanded) {
                            holder.arrowView
                                    .setBackgroundResource(R.drawable.carchoose_brand_hide);
                        } else {
                            holder.arrowView
                                    .setBackgroundResource(R.drawable.carchoose_brand_show);
                        }
                    }
                }

                // Hides the divider when the next row is a category header, so no line is drawn
                // right above a heading.
                if (getGroupType(groupPosition + 1) == 0) {
                    holder.dividerView.setVisibility(View.GONE);
                } else {
                    holder.dividerView.setVisibility(View.VISIBLE);
                }
                break;
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition,
            int childPosition,
            boolean isLastChild,
            View convertView,
            ViewGroup parent) {
        // Child rows have a single layout, so any recycled view tagged with a ChildViewHolder can
        // be reused as is.
        ChildViewHolder holder;
        if (convertView == null
                || !(convertView.getTag() instanceof ChildViewHolder)) {
            convertView = inflater
                    .inflate(
                            R.layout.carlife_map_offlline_city_list_child_item,
                            parent, false);
            holder = new ChildViewHolder();
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.map_offline_citylist_child_item_name);
            holder.dividerView = (ImageView) convertView
                    .findViewById(R.id.map_offline_citylist_child_item_divider);
            holder.sizeView = (TextView) convertView
                    .findViewById(R.id.map_offline_citylist_child_item_size);

            holder.downIconView = (ImageView) convertView
                    .findViewById(R.id.map_offline_citylist_child_item_down_icon);
            holder.stateView = (TextView) convertView
                    .findViewById(R.id.map_offline_citylist_child_item_state);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // 隐藏最后一个item的分割线
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        final MKOLSearchRecord record = getChildRecord(groupPosition,
                childPosition);
        if (record != null) {
            String itemTitle = record.cityName;
            holder.nameView.setText(itemTitle);
            holder.sizeView.setText(StringUtils.formatSize(record.size));

            // Same state lookup as leaf city rows in getGroupView: an existing download entry
            // disables the icon and shows the entry's state text.
            MKOLUpdateElement updateElement = downloadHelper
                    .findUpdateElement(record.cityID);
            if (updateElement != null) {
                holder.downIconView
                        .setBackgroundResource(R.drawable.map_offline_download_disable);
                holder.stateView.setVisibility(View.VISIBLE);
                holder.stateView.setText(downloadHelper.getStateText(
                        updateElement.status, updateElement.ratio));
            } else {
                holder.stateView.setVisibility(View.GONE);
                holder.downIconView
                        .setBackgroundResource(R.drawable.map_offline_download);
            }
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Replaces the data and redraws. Row positions, header rows and child counts are all
     * recomputed from the new groups, since none of them is cached.
     */
    public void setCityGroups(ArrayList<CityGroup<MKOLSearchRecord>> groups) {
        this.cityGroups = groups;
        notifyDataSetChanged();
    }

    /**
     * Always consumes the click. A null record, for a row without child cities or out of range,
     * makes startDownload do nothing.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent,
            View v,
            int groupPosition,
            int childPosition,
            long id) {
        MKOLSearchRecord record = getChildRecord(groupPosition, childPosition);
        startDownload(record);
        return true;
    }

    public void setDownloadListener(PageSwitchCallback listener) {
        this.listener = listener;
    }

    /**
     * A city that already has a download entry is not started again; the callback is asked for
     * page 0 instead. Otherwise, on Wi-Fi the download starts at once. On other networks it starts
     * only from the notice dialog's listener. notifyDataSetChanged then redraws the rows, so they
     * reread their state from downloadHelper.
     */
    private void startDownload(final MKOLSearchRecord record) {
        if (record != null) {
            if (downloadHelper.hasUpdateElement(record.cityID)) {
                if (listener != null) {
                    listener.onPageChanged(0);
                }
                return;
            }
            if (NetworkUtils.isWifi(context)) {
                offlineMap.start(record.cityID);
                notifyDataSetChanged();
            } else {
                // The download starts only from the listener passed here; nothing is passed for
                // the dialog's other choice.
                DialogUtils.showNoticeDialog(context,
                        R.string.map_offline_no_wifi_notice,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                offlineMap.start(record.cityID);
                                notifyDataSetChanged();
                            }

                        }, null);
            }
        }
    }

    /**
     * Only records whose childCities is null or empty start a download and consume the click. For all other
     * positions, returning false lets the list expand or collapse the group.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent,
            View v,
            int groupPosition,
            long id) {
        if (getGroup(groupPosition) instanceof MKOLSearchRecord) {
            MKOLSearchRecord record = (MKOLSearchRecord) getGroup(groupPosition);
            if (record != null && (record.childCities == null
                    || record.childCities.isEmpty())) {
                startDownload(record);
                return true;
            }
        }
        return false;
    }
}
