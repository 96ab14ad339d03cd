/*
 * Feeds the groupon list view. The caller hands over its item list, and getCount follows that
 * list's size. getView reuses a row's GrouponProductItem through the view tag and binds the item
 * at the given position.
 */
package com.quavafen.carlife.list.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quavafen.carlife.list.data.CarlifeItemInfo;
import com.quavafen.carlife.list.view.GrouponProductItem;

import java.util.ArrayList;

/**
 * Rows of the groupon list, each drawn by a GrouponProductItem in its groupon form (a tap opens
 * the product).
 */
public class GrouponListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CarlifeItemInfo> data;

    public GrouponListAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is kept, not copied: the caller refreshes with notifyDataSetChanged after changing it.
     */
    public void setData(ArrayList<CarlifeItemInfo> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list, as before setData, shows zero rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GrouponProductItem holder;
        // A recycled view whose tag is not a GrouponProductItem is not reused; a new holder is
        // built and its view is returned instead.
        if (convertView == null || !(convertView.getTag() instanceof GrouponProductItem)) {
            holder = new GrouponProductItem(parent, context);
            holder.setGouponListItem(true);
            convertView = holder.getProductItemView();
            convertView.setTag(holder);
        } else {
            holder = (GrouponProductItem) convertView.getTag();
        }
        holder.bind(data.get(position));
        return convertView;
    }
}
