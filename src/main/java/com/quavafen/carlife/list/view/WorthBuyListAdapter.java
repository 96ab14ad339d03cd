/*
 * Feeds a list view whose rows each show two MainItem entries side by side, taken from a
 * WorthMainData set through setData. getCount turns the flat item list into a row count, and
 * getView maps row n to flat indices 2n and 2n+1 through getItem, which returns null past the end.
 * Rows are filled only when the data type is 1; any other type yields an empty View.
 */
package com.quavafen.carlife.list.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quavafen.quavafen.R;
import com.quavafen.worth.main.model.MainItem;
import com.quavafen.worth.main.model.WorthMainData;

import java.util.ArrayList;

public class WorthBuyListAdapter extends BaseAdapter {

    private Context context;
    private WorthMainData data;

    public WorthBuyListAdapter(Context context) {
        this.context = context;
    }

    public void setData(WorthMainData data) {
        this.data = data;
    }

    public WorthMainData getData() {
        return data;
    }

    public boolean hasItems() {
        return (data != null && data.getItems() != null && !data.getItems().isEmpty());
    }

    /**
     * The item list is emptied in place before it is detached, so any other reference to that same
     * list object also sees it empty.
     */
    public void clearData() {
        if (data != null) {
            if (data.getItems() != null) {
                data.getItems().clear();
            }
            data.setItems((ArrayList<MainItem>) null);
            data = null;
        }
    }

    @Override
    public int getCount() {
        if (data != null) {
            ArrayList<MainItem> items = data.getItems();
            // Rounds up so an odd last item still gets a row: 5 items give 5/2 + 5%2 = 2 + 1 = 3
            // rows.
            return items == null ? 0 : (items.size() / 2 + items.size() % 2);
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Position here is a flat item index, not a row index; getView passes doubled indices.
        if (data != null) {
            ArrayList<MainItem> items = data.getItems();
            if (items != null && position < items.size()) {
                return items.get(position);
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WorthBuyItem2 item = null;

        // data is read without a null check; getCount reports 0 rows when data is null, so the
        // list requests no views in that state.
        if (data.getType() == 1) {

            if (convertView instanceof WorthBuyItem2) {
                item = (WorthBuyItem2) convertView;
            } else {
                item = (WorthBuyItem2) LayoutInflater.from(context).inflate(R.layout.worth_main_list_item, parent, false);
            }

            // For the last row of an odd-sized list the second index is past the end and getItem
            // returns null: with 5 items, row 2 binds index 4 and null.
            item.bind((MainItem) getItem(position * 2), (MainItem) getItem(position * 2 + 1));
        }

        return item != null ? item : new View(context);
    }

}
