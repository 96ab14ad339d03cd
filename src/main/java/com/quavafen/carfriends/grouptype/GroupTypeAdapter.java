/*
 * Shows the group types as a list, one TextView per type, coloured by each item's selected flag.
 * The adapter keeps the list it is given rather than a copy. A screen that changes the list or a
 * type's selection must then refresh the view.
 */
package com.quavafen.carfriends.grouptype;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavafen.carfriends.data.GroupSummary;
import com.quavafen.chaweizhang.R;

import java.util.ArrayList;

/**
 * The group types; the selected one is drawn on white in the title bar's colour.
 */
public class GroupTypeAdapter extends BaseAdapter {

    private final Context context;
    private ArrayList<GroupSummary> data;

    public GroupTypeAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<GroupSummary> data) {
        // Null data and an empty list both show no rows; hasData is false for either.
        this.data = data;
    }

    public boolean hasData() {
        return data != null && !data.isEmpty();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public GroupSummary getItem(int position) {
        // ListView asks only for positions below getCount, so data is not null here.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, and the item layout's root must be a TextView for
        // the casts to hold.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) LayoutInflater.from(context).inflate(R.layout.carfriends_group_type_item, parent, false);
        }
        GroupSummary item = getItem(position);
        view.setText(item.getName());
        // Both branches set the background and text colour, so a recycled row never keeps the look
        // of the type it showed before.
        if (item.isSelected()) {
            view.setBackgroundColor(Color.WHITE);
            view.setTextColor(context.getResources().getColor(R.color.actionbar_background));
        } else {
            view.setBackgroundColor(context.getResources().getColor(R.color.common_bg_color));
            view.setTextColor(context.getResources().getColor(R.color.normal_text_color));
        }
        return view;
    }
}
