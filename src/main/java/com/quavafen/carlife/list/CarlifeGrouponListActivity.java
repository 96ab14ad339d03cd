package com.quavafen.carlife.list;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.quavafen.carlife.controller.ListController;
import com.quavafen.carlife.list.adapter.GrouponListAdapter;
import com.quavafen.carlife.list.data.CarlifeItemInfo;
import com.quavafen.carlife.search.CarlifeSearchView;
import com.quavafen.chaweizhang.R;
import com.quavafen.location.controler.LocationInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Grouponed list screen that pages through results, keeps every page loaded so far in grouponList
 * and lets the user search by keyword.
 */
public class CarlifeGrouponListActivity extends CarlifeBaseListActivity implements ListController.Callback, CarlifeSearchView.SearchListener {
    private ArrayList<CarlifeItemInfo> grouponList;
    private GrouponListAdapter adapter;
    private String nextKey;
    /**
     * True while no page request is in flight; onScrollStateChanged uses it so one scroll does not
     * start a second request.
     */
    private boolean hasLoaded;

    @Override
    protected void initViews() {
        // 8 is View.GONE, so the filter bar takes no space on this screen.
        filterLayout.setVisibility(8);
        adapter = new GrouponListAdapter(this);
        titleBar.setSearchEnabled(true);
        titleBar.setKeyword(getIntent().getStringExtra("search_key"));
        titleBar.setOnClickListener(this);
        searchView.setSearchListener(this);
        pullListView.setAdapter(adapter);

        pullListView.setOnScrollListener(this);
        ((ListView) pullListView.getRefreshableView()).setDividerHeight(0);
        ((ListView) pullListView.getRefreshableView()).setHeaderDividersEnabled(false);

        // Created here because refresh, retry and onDataLoaded all read the list and assume it is
        // never null.
        grouponList = new ArrayList<CarlifeItemInfo>();
        noDataView.setOnRetryClickListener(clickListener);
    }
    
    @Override
    protected void resetPage() {
    	titleBar.setState(0);
    }

    @Override
    protected void readExtras() {
        // Starts the first page request before the title is set; getExtras() below assumes the
        // intent carries extras.
        listController.request(null, this);
        titleBar.setOnClickListener(this);
        Bundle bundle = getIntent().getExtras();
        String serviceName = bundle.getString("service_name");
        titleBar.setTitle(serviceName);
    }

    @Override
    protected void refresh() {
        showFullLoading();
        filterParams.clear();
        listController.setPage(0);
        listController.prepare(this, null);
        grouponList.clear();
        adapter.notifyDataSetChanged();
        locationController.requestLocation(this);
    }

    @Override
    protected void reload() {
        showLoading();
        listController.setPage(0);
        listController.prepare(this, filterParams);
        locationController.requestLocation(this);
        // the current items are replaced once the new data arrives
        clearOnLoad = true;
        // With items still on screen a failed reload shows a toast, not the full no-data view.
        if (!grouponList.isEmpty()) {
            firstPage = false;
        }
    }

    @Override
    protected void retry() {
        showFullLoading();
        grouponList.clear();
        adapter.notifyDataSetChanged();
        listController.setPage(0);
        listController.request(filterParams, this);
        // A failure right after a retry counts as a first-page failure and shows the no-data view.
        firstPage = true;
    }

    @Override
    protected void loadNextPage() {
        showLoading();
        listController.request(filterParams, this);
        loadingFooter.setVisibility(View.VISIBLE);
        // Cleared until a callback arrives, so further scrolling near the end does not queue
        // duplicate page requests.
        hasLoaded = false;
        firstPage = false;
    }

    @Override
    public void onDataLoaded(ArrayList<CarlifeItemInfo> list, String nextKey, ArrayList<String> service_data) {
        if (clearOnLoad) {
            grouponList.clear();
            clearOnLoad = false;
        }

        LocationInfo locationInfo = locationController.getLocation();
        if (locationInfo != null) {
            locationText.setText(locationInfo.getAddress());
        }
        // Pages are appended; a page loaded twice without clearOnLoad shows its items twice.
        grouponList.addAll(list);
        adapter.setData(grouponList);
        adapter.notifyDataSetChanged();
        if (service_data != null) {
            searchView.setKeywords(service_data);
        }
        // An empty key leaves the previous one, which onSearch uses as the parameter name.
        if (!TextUtils.isEmpty(nextKey)) {
            this.nextKey = nextKey;
        }
        hideLoading();
        hasLoaded = true;
    }

    @Override
    public void onEmpty() {
        // Set on every outcome so paging can be tried again after an empty or failed load.
        hasLoaded = true;
        hideLoading();
        noDataView.setMessage(R.string.calife_groupon_no_data_text);
        noDataView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadFailed() {
        hasLoaded = true;
        hideLoading();
        if (firstPage) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(this, getString(R.string.carlife_cannt_load_more), Toast.LENGTH_SHORT).show();
            // Resets so the next failure counts as a first-page failure again.
            firstPage = true;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Starts loading when the last visible row is within three rows of the end, e.g. row 17 of
        // 20.
        if (view.getLastVisiblePosition() >= view.getCount() - 3) {
            if (hasLoaded) {
                if (listController.hasMore()) {
                    loadNextPage();
                } else {
                    Toast.makeText(this, getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onSearch(String newKey) {
        searched = true;
        titleBar.setKeyword(newKey);
        filterParams.clear();
        HashMap<String, ArrayList<String>> params = new HashMap<String, ArrayList<String>>();
        ArrayList<String> values = new ArrayList<String>();
        values.add(newKey);
        // The search word is sent under the key last returned with the data; before any data
        // arrives that key is null.
        params.put(nextKey, values);
        applyFilter(params);
    }

    private View.OnClickListener clickListener = new GrouponListClickListener(this);

    @Override
    public void setSearchText(String text) {
        titleBar.setKeyword(text);
    }
}
