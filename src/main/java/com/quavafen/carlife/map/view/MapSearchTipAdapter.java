/*
 * Supplies search suggestions to an Android list view and builds each row as a
 * MapSearchTipListItem, coloring the first occurrence of the current keyword inside each
 * suggestion's key. Callers fill the list with clearSuggestions and addSuggestions, or replace it
 * with setSuggestions, and set the keyword with setKeyword; none of these notify the list, so the
 * caller triggers the refresh. Every row gets the click listener passed to the constructor.
 */
package com.quavafen.carlife.map.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo;
import com.quavafen.quavafen.R;

import java.util.ArrayList;
import java.util.List;

public class MapSearchTipAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<SuggestionInfo> suggestions;
	private MapSearchTipListItem.TipClickListener tipMode;
	private String keyword;
	
	public MapSearchTipAdapter(Context context, MapSearchTipListItem.TipClickListener tipMode) {
		this.context = context;
		this.suggestions = new ArrayList<SuggestionInfo>();
		this.tipMode = tipMode;
	}
	
	public void clearSuggestions() {
		this.suggestions.clear();
	}
	
	public void addSuggestions(List<SuggestionInfo> list) {
		this.suggestions.addAll(list);
	}
	
	/**
	 * Stores the caller's list itself, so later clear and add calls change that list; after
	 * passing null, set a real list again before calling clearSuggestions or addSuggestions.
	 */
	public void setSuggestions(ArrayList<SuggestionInfo> list) {
		this.suggestions = list;
	}

	@Override
	public int getCount() {
		return suggestions == null ? 0 : suggestions.size();
	}

	@Override
	public Object getItem(int position) {
		return getSuggestion(position);
	}
	
	/**
	 * Returns null, rather than throwing, for a null list or a position at or past the end.
	 */
	public SuggestionInfo getSuggestion(int position) {
		return suggestions == null ||
				position >= suggestions.size() ? null : suggestions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		MapSearchTipListItem item;
		if(view == null) {
			item = createItemView();
			
		} else {
			// The cast holds because createItemView is the only place rows are built.
			item = (MapSearchTipListItem) view;
		}
		
		// The listener is set again on every bind, so recycled rows also carry it.
		item.setTipMode(tipMode);
		
		SuggestionInfo info = getSuggestion(position);
		if (info != null) {
			String key = info.key;
			SpannableString ss = new SpannableString(key);
			// The keyword must be set before rows are drawn, because its length is read. Only the
			// first match is colored: key "Beijing Station" with keyword "Station" gives start 8
			// and end 15.
			int start = key.indexOf(keyword);
			int end = start + keyword.length();
			if (start >= 0
					&& end <= ss.length()) {
				ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.map_search_tip_high_light_color));
				ss.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			item.bindText(ss, info.district);
		}
		
		return item;
	}
	
	private MapSearchTipListItem createItemView() {
		MapSearchTipListItem item = new MapSearchTipListItem(context);
		return item;
	}
}
