/*
 * Turns the keyword list from SearchDataManager into rows, each a TextView inflated from the
 * history item layout. A view handed back by the list is reused rather than inflated again.
 * setData only swaps the list, so the caller has to refresh the list view afterwards.
 */
package com.quavafen.carfriends.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavafen.chaweizhang.R;

import java.util.ArrayList;

/**
 * The keywords searched before, newest first.
 */
public class SearchHistoryAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Null until setData runs, and it is shown as an empty list meanwhile.
     */
    private ArrayList<String> data;

    public SearchHistoryAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<String> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list never calls getItem before data is set.
        return data == null ? 0 : data.size();
    }

    @Override
    public String getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The root of the history item layout must be a TextView, or this cast fails.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) LayoutInflater.from(context).inflate(R.layout.carfriends_search_history_item, parent, false);
        }
        view.setText(getItem(position));
        return view;
    }
}
