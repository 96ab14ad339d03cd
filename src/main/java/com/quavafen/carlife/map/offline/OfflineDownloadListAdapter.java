/*
 * Lists the cities in the MKOfflineMap's download entries as one flat list with up to two
 * sections, downloading first and downloaded second, each led by a header row. buildCityGroups
 * splits the entries from getAllUpdateInfo into those sections. The position-mapping methods turn
 * a list position into a header title or an MKOLUpdateElement. Each city row has a button that
 * starts, pauses or re-downloads the city on the MKOfflineMap and then calls refresh, which
 * rebuilds the sections and redraws. In edit mode the button gives way to a checkbox whose state
 * is read from selectedElements, the same list getSelectedElements hands out.
 */
package com.quavafen.carlife.map.offline;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.quavafen.carlife.CityGroup;
import com.quavafen.net.util.NetworkUtils;
import com.quavafen.quavafen.R;
import com.quavafen.utils.DialogUtils;
import com.quavafen.utils.StringUtils;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 离线地图下载列表
 */
public class OfflineDownloadListAdapter extends BaseAdapter {
    /**
     * One holder type serves both row kinds: header rows set only categoryView and city rows set
     * the rest. The header branch of getView recognises a reusable header view by a non-null
     * categoryView.
     */
    private static class DownloadViewHolder {
        TextView nameView;
        TextView sizeView;
        TextView progressView;
        TextView buttonView;
        CheckBox checkBox;

        TextView categoryView;
    }

    /**
     * Null when getAllUpdateInfo returned null at construction; refresh replaces null with an
     * empty list. List positions index the concatenated items of all groups.
     */
    private ArrayList<CityGroup<MKOLUpdateElement>> cityGroups;

    private Context context;
    private LayoutInflater inflater;
    /**
     * Handed to every city-row checkbox while in edit mode; that checkbox's tag holds the row's
     * MKOLUpdateElement.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener;

    private boolean editMode;
    /**
     * Elements whose checkbox is shown checked in edit mode. The adapter only reads this list, and
     * getSelectedElements returns this same instance.
     */
    private CopyOnWriteArrayList<MKOLUpdateElement> selectedElements;

    private MKOfflineMap offlineMap;

    /**
     * Builds the sections at once, so offlineMap must already be usable here.
     */
    public OfflineDownloadListAdapter(Context context, MKOfflineMap offlineMap) {
        this.context = context;
        this.offlineMap = offlineMap;
        cityGroups = buildCityGroups(this.offlineMap.getAllUpdateInfo());
        selectedElements = new CopyOnWriteArrayList<MKOLUpdateElement>();
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Splits entries into a downloading group and a downloaded group, counting an entry as
     * downloaded when its status is FINISHED or its ratio is 100. Null entries are dropped, and a
     * group with no entries is left out, so no empty header is shown. For example, entries with
     * ratios 40, 100 and 0 (none FINISHED) give a downloading group of 40 and 0 and a downloaded
     * group of 100. A null input returns null, and all-null entries give an empty list.
     */
    private ArrayList<CityGroup<MKOLUpdateElement>> buildCityGroups(ArrayList<MKOLUpdateElement> all) {
        if (all == null) {
            return null;
        }

        ArrayList<CityGroup<MKOLUpdateElement>> groups = new ArrayList<CityGroup<MKOLUpdateElement>>();

        String downloadTitle = context
                .getString(R.string.map_offline_downstate_categary_downloading);
        String downoadedTitle = context
                .getString(R.string.map_offline_downstate_categary_downloaded);

        CityGroup<MKOLUpdateElement> downloadGroup = new CityGroup<MKOLUpdateElement>(downloadTitle);
        CityGroup<MKOLUpdateElement> downloadedGroup = new CityGroup<MKOLUpdateElement>(downoadedTitle);

        ArrayList<MKOLUpdateElement> down = new ArrayList<MKOLUpdateElement>();
        ArrayList<MKOLUpdateElement> downed = new ArrayList<MKOLUpdateElement>();
        MKOLUpdateElement element;
        for (int i = 0; i < all.size(); i++) {
            element = all.get(i);
            if (element != null) {
                if (element.status == MKOLUpdateElement.FINISHED
                        || element.ratio == 100) {
                    downed.add(element);
                } else {
                    down.add(element);
                }
            }
        }

        // Adding the downloading group first places its section above the downloaded one.
        if (!down.isEmpty()) {
            downloadGroup.addItems(down);
            groups.add(downloadGroup);
        }

        if (!downed.isEmpty()) {
            downloadedGroup.addItems(downed);
            groups.add(downloadedGroup);
        }
        return groups;
    }

    /**
     * Counts every item of every non-null group, header items included.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (cityGroups != null) {
            int size = cityGroups.size();
            CityGroup<MKOLUpdateElement> group;
            for (int i = 0; i < size; i++) {
                group = cityGroups.get(i);
                if (group != null) {
                    count += group.getItemCount();
                }
            }
        }
        return count;
    }

    /**
     * Maps the position by subtracting the item counts of earlier groups. A position equal to
     * getCount passes the check but matches no group, so the result is null.
     */
    @Override
    public Object getItem(int position) {
        if (cityGroups != null && position >= 0
                && position <= getCount()) {
            int size = cityGroups.size();
            int count = 0;
            int prevCount = 0;
            CityGroup<MKOLUpdateElement> group;
            for (int i = 0; i < size; i++) {
                group = cityGroups.get(i);
                count = group.getItemCount();
                if (position - prevCount < count) {
                    return group.getItemAt(position - prevCount);
                }
                prevCount += count;
            }
        }
        return null;
    }

    /**
     * Redraws so every city row swaps its button for a checkbox, or back.
     */
    public void setEditMode(boolean b) {
        this.editMode = b;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Two layouts, header and city row. ListView recycles views per type, which is why the city
     * branch of getView can reuse any convertView it receives.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Returns 0 when position is the first item of some group and 1 otherwise. The loop stops
     * early once position lies before the current group's start. With item counts 3 and 2, rows 0
     * and 3 are headers. Row 1 breaks out at the second group (1 - 3 < 0) and gets 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (cityGroups != null && position >= 0
                && position <= getCount()) {
            int groupSize = cityGroups.size();
            int count = 0;
            int prevCount = 0;
            CityGroup<MKOLUpdateElement> group;
            for (int i = 0; i < groupSize; i++) {
                group = cityGroups.get(i);
                count = group.getItemCount();
                if (position - prevCount == 0) {
                    return 0;
                }
                if (position - prevCount < 0) {
                    break;
                }
                prevCount += count;
            }
        }
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        DownloadViewHolder holder;

        switch (type) {
            case 0:// 分类
                DownloadViewHolder categoryHolder;
                // A recycled view is reused for a header only when its holder has categoryView
                // set, which only header rows do.
                if (convertView == null
                        || ((DownloadViewHolder) convertView.getTag()).categoryView == null) {
                    convertView = inflater.inflate(
                            R.layout.calife_citylist_category_item, null);
                    categoryHolder = new DownloadViewHolder();
                    categoryHolder.categoryView = (TextView) convertView
                            .findViewById(R.id.citylist_category_name);
                    convertView.setTag(categoryHolder);
                } else {
                    categoryHolder = (DownloadViewHolder) convertView.getTag();
                }
                // The item at a header position is cast to String and used as the section title.
                String groupTitle = (String) getItem(position);
                categoryHolder.categoryView.setText(groupTitle);
                break;
            case 1:// item
                // No type check on convertView: for this view type the list hands back only
                // city-row views.
                if (convertView == null) {
                    convertView = inflater
                            .inflate(
                                    R.layout.carlife_map_offlline_down_list_item,
                                    parent,
                                    false);
                    holder = new DownloadViewHolder();
                    holder.nameView = (TextView) convertView
                            .findViewById(R.id.map_offline_down_item_name);
                    holder.sizeView = (TextView) convertView
                            .findViewById(R.id.map_offline_down_size);
                    holder.progressView = (TextView) convertView
                            .findViewById(R.id.map_offline_down_progress);
                    holder.buttonView = (TextView) convertView
                            .findViewById(R.id.map_offline_control_bt);
                    holder.checkBox = (CheckBox) convertView
                            .findViewById(R.id.map_offline_down_checkbox);
                    convertView.setTag(holder);
                } else {
                    holder = (DownloadViewHolder) convertView.getTag();
                }

                Object item = getItem(position);
                if (item instanceof MKOLUpdateElement) {
                    final MKOLUpdateElement element = (MKOLUpdateElement) item;
                    holder.nameView.setText(element.cityName);
                    holder.sizeView
                            .setText(StringUtils.formatSize(element.serversize));
                    holder.progressView.setText(element.ratio + "%");

                    // Reset to the normal color first because a recycled row may still carry
                    // another state's color; most branches below override it.
                    holder.buttonView.setTextColor(context
                            .getResources()
                            .getColor(R.color.normal_text_color));
                    // Same downloaded test as buildCityGroups, so rows in the downloaded section
                    // take this branch.
                    if (element.status == MKOLUpdateElement.FINISHED
                            || element.ratio == 100) {
                        // An available update is re-downloaded by removing the entry and starting
                        // it again. This happens at once on Wi-Fi, or from the notice dialog's
                        // listener on other networks.
                        if (element.update) {
                            // 显示更新按钮
                            holder.buttonView
                                    .setBackgroundResource(R.drawable.map_offline_down_button_update_selector);
                            holder.buttonView
                                    .setText(R.string.map_offline_downstate_update);
                            holder.buttonView.setTextColor(0xFFFF6E00);
                            holder.buttonView.setClickable(true);
                            holder.buttonView.setOnClickListener(
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            if (NetworkUtils.isWifi(context)) {
                                                offlineMap.remove(element.cityID);
                                                offlineMap.start(element.cityID);
                                                refresh();
                                            } else {
                                                DialogUtils.showNoticeDialog(context,
                                                        R.string.map_offline_no_wifi_notice,
                                                        new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                                offlineMap.remove(element.cityID);
                                                                offlineMap.start(element.cityID);
                                                                refresh();
                                                            }

                                                        }, null);
                                            }
                                        }

                                    });
                        } else {
                            // Finished with no update: no background, finish text, and the button
                            // is made not clickable.
                            holder.buttonView.setBackgroundResource(0);
                            holder.buttonView
                                    .setText(R.string.map_offline_downstate_finish);
                            holder.buttonView.setClickable(false);
                        }
                    } else if (element.status == MKOLUpdateElement.DOWNLOADING
                            || element.status == MKOLUpdateElement.WAITING) {
                        // Downloading or waiting entries get a pause button. After pausing,
                        // refresh rebuilds the sections from the offline map's current entries.
                        holder.buttonView
                                .setTextColor(context
                                        .getResources()
                                        .getColor(R.color.light_text_color));
                        holder.buttonView
                                .setBackgroundResource(R.drawable.map_offline_down_button_pause_selector);
                        holder.buttonView
                                .setText(R.string.map_offline_downstate_pause);
                        holder.buttonView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                offlineMap.pause(element.cityID);
                                refresh();
                            }

                        });
                    } else {
                        // Entries in any other status get a start button, guarded by the same
                        // Wi-Fi check and notice dialog.
                        holder.buttonView
                                .setBackgroundResource(R.drawable.map_offline_down_button_start_selector);
                        holder.buttonView
                                .setText(R.string.map_offline_downstate_download);

                        holder.buttonView.setTextColor(0xFF22AC38);
                        holder.buttonView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (NetworkUtils.isWifi(context)) {
                                    offlineMap.start(element.cityID);
                                    refresh();
                                } else {
                                    DialogUtils

                                            .showNoticeDialog(
                                                    context,
                                                    R.string.map_offline_no_wifi_notice,
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog,
                                                                int which) {
                                                            offlineMap
                                                                    .start(element.cityID);
                                                            refresh();
                                                        };

                                                    },
                                                    null);
                                }
                            }
                        });
                    }

                    // Edit mode hides the button and shows a checkbox. The listener and the
                    // element tag are set before setChecked, so any change event raised by
                    // setChecked carries this row's element.
                    if (editMode) {
                        holder.checkBox.setVisibility(View.VISIBLE);
                        holder.checkBox.setOnCheckedChangeListener(checkedListener);
                        holder.checkBox.setTag(element);
                        holder.buttonView.setVisibility(View.GONE);
                        // Checked state comes from the selection list, not from whatever the
                        // recycled checkbox showed.
                        boolean checked = selectedElements.contains(element);
                        holder.checkBox.setChecked(checked);
                    } else {
                        holder.checkBox.setVisibility(View.GONE);
                        holder.buttonView.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }

        return convertView;
    }

    /**
     * 返回选中的City列表
     */
    public CopyOnWriteArrayList<MKOLUpdateElement> getSelectedElements() {
        // The live list, so changes made through it show up the next time rows are bound.
        return selectedElements;
    }

    /**
     * Rebuilds the sections from the offline map's current entries and redraws. A null entries
     * list becomes an empty list, so the list shows no rows.
     */
    public void refresh() {
        cityGroups = buildCityGroups(offlineMap.getAllUpdateInfo());
        if (cityGroups == null) {
            cityGroups = new ArrayList<CityGroup<MKOLUpdateElement>>();
        }
        notifyDataSetChanged();
    }

    /**
     * The listener reaches checkboxes only when rows are next bound in edit mode.
     */
    public void setCheckedListener(CompoundButton.OnCheckedChangeListener l) {
        this.checkedListener = l;
    }
}
