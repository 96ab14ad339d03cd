/*
 * Panel that lists search suggestions for a keyword and city and extends them with paged POI
 * search results from the Baidu map SDK. showSuggestions resets paging and requests page 0.
 * onGetPoiResult filters the returned POIs into suggestion entries and appends them, and scrolling
 * to the end requests the next page while more remain. The progress bar's visibility serves as the
 * in-flight flag for paging. Picking a row passes its key to the search callback and hides the
 * panel, and every hide clears the list.
 */
package com.quavafen.carlife.map.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.quavafen.carlife.map.NoSearchResultListener;
import com.quavafen.quavafen.R;

import java.util.ArrayList;
import java.util.List;

public class MapSearchTipView extends RelativeLayout implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, OnGetPoiSearchResultListener {
	private ListView listView;
	private ImageView backButton;
	private MapSearchTipAdapter adapter;
	private ProgressBar progressBar;
	private PoiSearch poiSearch;
	private NoSearchResultListener noResultCallback;
	private CompMapSearchBox.SearchKeyCallback callback;
	/**
	 * Next page to request; searchPoi post-increments it, so after the first request it is 1.
	 */
	private int pageNum = 0;
	private String keyword;
	private String city;
	/**
	 * Cleared when a later page returns nothing, which stops scroll-triggered loading until
	 * showSuggestions resets it.
	 */
	private boolean hasMore = true;
	
	public MapSearchTipView(Context context) {
		super(context);
		initSearch();
	}

	public MapSearchTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSearch();
	}
	
	public void setNoSearchResult(NoSearchResultListener cb) {
		noResultCallback = cb;
	}
	
	public void setSearchCallBack(CompMapSearchBox.SearchKeyCallback sc) {
		callback = sc;
	}
	
	private void initSearch() {
		poiSearch = PoiSearch.newInstance();
		// Results arrive through this view's onGetPoiResult.
		poiSearch.setOnGetPoiSearchResultListener(this);
		
		initList();
	}
	
	private void initList() {
		inflate(getContext(), R.layout.map_search_view, this);
		
		listView = (ListView) findViewById(R.id.map_search_tip_select_list);
		backButton = (ImageView) findViewById(R.id.map_search_tip_back_bt);
		progressBar = (ProgressBar) findViewById(R.id.map_search_tip_progressbar);
		backButton.setOnClickListener(this);
		
		adapter = new MapSearchTipAdapter(getContext(), null);
		listView.setOnScrollListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	public void showSuggestions(ArrayList<SuggestionResult.SuggestionInfo> suggestionResult, String key, String city) {
		adapter.setKeyword(key);

		this.city = city;
		this.keyword = key;
		
		// Suggestions passed in here are added to the list before the POI results for the same
		// keyword.
		if (suggestionResult != null && !suggestionResult.isEmpty()) {
			adapter.addSuggestions(suggestionResult);
			adapter.notifyDataSetChanged();
		}
		
		pageNum = 0;
		hasMore = true;
		searchPoi();
	}
	
	private void searchPoi() {
		try {
			// pageNum++ sends the current page and then advances the counter, e.g. page 0 is sent
			// and pageNum becomes 1.
			poiSearch.searchInCity(new PoiCitySearchOption()
									.city(city)
									.keyword(keyword)
									.pageNum(pageNum++));
		} catch (Exception e) {
			// If the request cannot be sent, the user sees the no-data toast and the no-result
			// listener, when set, is told.
			e.printStackTrace();
			Toast.makeText(getContext(), getContext().getString(R.string.map_search_nodata), 
					Toast.LENGTH_LONG).show();
			if (noResultCallback != null) {
				noResultCallback.onNoSearchResult();
			}
		} 
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			setVisibility(GONE);
		}
	}
	
	@Override
	public void setVisibility(int visibility) {
		// Clearing here means a hide from the back button, an item click or an outside caller each
		// empties the list.
		if (visibility == GONE) {
			adapter.clearSuggestions();
			adapter.notifyDataSetChanged();
		}
		super.setVisibility(visibility);
	}
	
	public void release() {
		if (poiSearch != null) {
			// Nulling the field makes later release calls do nothing.
			poiSearch.destroy();
			poiSearch = null;
		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {

	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		progressBar.setVisibility(GONE);
		
		callback.registerSensor();
		
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR 
				&& result.getAllPoi() != null && !result.getAllPoi().isEmpty()) {
			List<SuggestionResult.SuggestionInfo> sis = new ArrayList<SuggestionResult.SuggestionInfo>();
			for (PoiInfo pf : result.getAllPoi()) {
				// Keeps only POIs with a name and a city that contains the search city. The
				// address becomes the district only for point POIs, so other types show as a
				// single line.
				if (!TextUtils.isEmpty(pf.name) && !TextUtils.isEmpty(pf.city) && pf.city.contains(city)) {
					SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
					info.city = pf.city;
					info.key = pf.name;
					if (pf.type == PoiInfo.POITYPE.POINT) {
						info.district = pf.address;
					}
					sis.add(info);
				}
			}
			if (sis.isEmpty()) {
				Toast.makeText(getContext(), getContext().getString(R.string.map_poi_search_no_data), 
						Toast.LENGTH_LONG).show();
			} else {
				setVisibility(VISIBLE);
				adapter.addSuggestions(sis);
				adapter.notifyDataSetChanged();
			}
		} else if(pageNum == 1) {
			Toast.makeText(getContext(), getContext().getString(R.string.map_poi_search_no_data), 
					Toast.LENGTH_LONG).show();
		}else {
			hasMore = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page when the last row is visible, no request is showing progress, and
		// more pages may exist.
		if (view.getLastVisiblePosition() >= view.getCount() -1 
				&& progressBar.getVisibility() == GONE && hasMore) {
			progressBar.setVisibility(VISIBLE);
			searchPoi();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The key is read before the adapter is cleared, because clearing removes the row at this
		// position.
		String keyword = adapter.getSuggestion(position).key;
		adapter.clearSuggestions();
		adapter.notifyDataSetChanged();
		if (callback != null) {
			callback.onKeywordSelected(keyword);
		}
		setVisibility(GONE);
	}
	
	
}
