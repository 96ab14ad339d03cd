/*
 * Adapts suggestion entries to the suggestion ListView. Each row is inflated from a layout and
 * shows the entry name and a count formatted through a string resource. A ViewHolder stored in the
 * row's tag caches its two text views, so recycled rows skip findViewById. The list is held by
 * reference, and a null list counts as zero rows.
 */
package com.quavafen.carlife.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavafen.carlife.bean.ListEntry;
import com.quavafen.quavafen.R;

import java.util.ArrayList;

public class SearchSuggestionAdapter extends BaseAdapter {

    private ArrayList<ListEntry> suggestions;
    private Context context;

    @Override
    public Object getItem(int position) {
        return getSuggestion(position);
    }

    public SearchSuggestionAdapter(Context context) {
        this.context = context;
    }
    
    public void setSuggestions(ArrayList<ListEntry> suggestions) {
        // Keeps the caller's list itself, so the caller must call notifyDataSetChanged after
        // changing it.
        this.suggestions = suggestions;
    }

    @Override
    public int getCount() {
        return suggestions == null ? 0 : suggestions.size();
    }

    public ListEntry getSuggestion(int position) {
        return suggestions == null ? null : suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing parent with attachToRoot false applies the layout's own row parameters while
            // leaving the ListView to attach the row.
            convertView = LayoutInflater.from(context).inflate(R.layout.search_accociate_item, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.search_accociate_name);
            holder.countView = (TextView) convertView.findViewById(R.id.search_accociate_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ListEntry entry = getSuggestion(position);
        if (entry != null ) {
            holder.nameView.setText(entry.getName());
            // The count goes through String.format with the carlife_search_count string, so that
            // string must hold one placeholder matching the count's type.
            holder.countView.setText(String.format(context.getString(R.string.carlife_search_count), entry.getCount()));
        }
        return convertView;
    }

    /**
     * Non-static inner class; each inflated row gets one instance, which getTag retrieves on
     * reuse.
     */
    private class ViewHolder {
        TextView nameView;
        TextView countView;
    }

}
