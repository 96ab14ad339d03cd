/*
 * Adapts the stored search terms to the history ListView. Each row is built in code as a 50dp
 * TextView with 15dp dark gray text, and recycled rows are reused by replacing only their text. A
 * null list counts as zero rows.
 */
package com.quavafen.carlife.search;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavafen.util.display.DensityUtils;

import java.util.Arrays;
import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {

    private List<String> items;
    private Context context;

    @Override
    public Object getItem(int position) {
        return getHistoryItem(position);
    }

    public SearchHistoryAdapter(Context context) {
        this.context = context;
    }
    
    public void setItems(String[] items) {
        if (items != null) {
            // Arrays.asList wraps the array without copying, so the list reads from the same array
            // the view indexes on clicks.
            this.items = Arrays.asList(items);
        } else {
            this.items = null;
        }
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public String getHistoryItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, because clicks are handled by position, not by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh row gets its style set, since a recycled row already has it.
        if (convertView == null) {
            TextView historyItem = new TextView(context);
            historyItem.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(50f)));
            historyItem.setGravity(Gravity.CENTER_VERTICAL);
            historyItem.setTextColor(0xff434343);
            historyItem.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
            convertView = historyItem;
        }
        ((TextView)convertView).setText(getHistoryItem(position).toString());
        return convertView;
    }

}
