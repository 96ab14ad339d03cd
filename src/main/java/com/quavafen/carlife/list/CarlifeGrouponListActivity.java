/*
 * Shows a paged list of groupon items fetched through a ListController, with a search view and a
 * no-data view. Each load path (initial, reload, refresh, retry, load more, filter) shows loading
 * and asks the controller for data. The controller answers through onDataLoaded, onEmpty or
 * onLoadFailed, and each of these stops the loading state. grouponList holds every page shown so
 * far and is handed to the adapter, and refreshing makes the next result replace it instead of
 * being appended. hasLoaded lets scrolling start only one load-more request at a time, and
 * firstPage decides whether a failure shows the no-data view or a toast.
 */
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
import com.quavafen.location.locator.LocationInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class CarlifeGrouponListActivity extends CarlifeBaseListActivity implements ListController.Callback, CarlifeSearchView.SearchListener {
    /**
     * Every item shown, across pages; onDataLoaded hands this same list to the adapter.
     */
    private ArrayList<CarlifeItemInfo> grouponList;
    private GrouponListAdapter adapter;
    /**
     * Last non-empty key passed to onDataLoaded. onSearch uses it as the map key for the search
     * term, so before the first result it is null.
     */
    private String nextKey;
    /**
     * Starts false and is false again while a load-more request is in flight. onScrollStateChanged
     * asks for another page only when it is true.
     */
    private boolean hasLoaded;
    private ListController listController = new ListController();

    @Override
    protected void setupListView() {
        filterLayout.setVisibility(8);
        adapter = new GrouponListAdapter(this);
        // A tap on the title bar (id list_titlebar) opens the search overlay through onClick.
        actionBar.setTitle(getIntent().getStringExtra("search_key"));
        actionBar.setOnClickListener(this);
        searchView.setSeachEntity(this);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(this);
        ((ListView) listView.getRefreshableView()).setDividerHeight(0);
        ((ListView) listView.getRefreshableView()).setHeaderDividersEnabled(false);

        // Created here, and the load paths below call clear() on it, so they need setupListView to
        // have run first.
        grouponList = new ArrayList<CarlifeItemInfo>();
        // The no-data view's button runs retry through GrouponListClickListener.
        noDataView.setRefrshBtClickListner(clickListener);
    }
    
    @Override
    protected void setupActionBar() {
    	actionBar.setLoading(false);
    }

    @Override
    protected void loadInitialData() {
        // The first request passes null instead of filterParams.
        listController.request(null, this);
        actionBar.setOnClickListener(this);
        // getExtras() returns null for an intent without extras, so this path needs the launching
        // intent to carry some. When this runs after setupListView, the service_name title
        // replaces the search_key one.
        Bundle bundle = getIntent().getExtras();
        String serviceName = bundle.getString("service_name");
        actionBar.setTitle(serviceName);
    }

    @Override
    protected void reloadData() {
        showLoading();
        // Unlike refreshData, a reload drops the filters and empties the list at once, so no old
        // items stay visible while loading.
        filterParams.clear();
        listController.setPage(0);
        listController.prepare(this, null);
        grouponList.clear();
        adapter.notifyDataSetChanged();
        locationManager.requestLocation(this);
    }

    @Override
    protected void refreshData() {
        showLoading();
        listController.setPage(0);
        listController.prepare(this, filterParams);
        locationManager.requestLocation(this);
        // the current items are replaced once the new data arrives
        refreshing = true;
        // With items already showing, a failure keeps them and onLoadFailed shows a toast instead
        // of the no-data view.
        if (!grouponList.isEmpty()) {
            firstPage = false;
        }
    }

    protected void retry() {
        showLoading();
        grouponList.clear();
        adapter.notifyDataSetChanged();
        listController.setPage(0);
        listController.request(filterParams, this);
        // firstPage is true, so a failure after retry shows the no-data view again.
        firstPage = true;
    }

    @Override
    protected void loadMoreData() {
        showLoading();
        listController.request(filterParams, this);
        progressBar.setVisibility(View.VISIBLE);
        // Cleared so that more scroll events near the end start no second request; onDataLoaded,
        // onEmpty and onLoadFailed each set it back to true.
        hasLoaded = false;
        firstPage = false;
    }

    @Override
    public void onDataLoaded(ArrayList<CarlifeItemInfo> list, String nextKey, ArrayList<String> service_data) {
        // refreshData only sets the flag; the clearing happens here, so the old items stay on
        // screen until the new page is in.
        if (refreshing) {
            grouponList.clear();
            refreshing = false;
        }

        LocationInfo locationInfo = locationManager.getLocationInfo();
        if (locationInfo != null) {
            locationTip.setText(locationInfo.getAddress());
        }
        // Pages are appended; a page loaded twice without refreshing shows its items twice.
        grouponList.addAll(list);
        adapter.setData(grouponList);
        adapter.notifyDataSetChanged();
        // service_data, when sent, becomes the search view's keyword list.
        if (service_data != null) {
            searchView.setKeywords(service_data);
        }
        // A null or empty key leaves the previous one in place.
        if (!TextUtils.isEmpty(nextKey)) {
            this.nextKey = nextKey;
        }
        stopLoading();
        hasLoaded = true;
    }

    @Override
    public void onEmpty() {
        hasLoaded = true;
        stopLoading();
        noDataView.setNoDataText(R.string.calife_groupon_no_data_text);
        noDataView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadFailed() {
        hasLoaded = true;
        stopLoading();
        // An empty screen gets the no-data view. A failed later page gets a toast instead, and
        // firstPage goes back to true.
        if (firstPage) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(this, getString(R.string.carlife_cannt_load_more), Toast.LENGTH_SHORT).show();
            firstPage = true;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Fires within the last three rows: with 20 rows, a last visible position of 17 or more
        // qualifies. It runs on every scroll-state change, so the no-more-data toast can repeat
        // while the list stays near the end.
        if (view.getLastVisiblePosition() >= view.getCount() - 3) {
            if (hasLoaded) {
                if (listController.hasMore()) {
                    loadMoreData();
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
        actionBar.setTitle(newKey);
        // Earlier filters are cleared before the search term is handed over.
        filterParams.clear();
        HashMap<String, ArrayList<String>> params = new HashMap<String, ArrayList<String>>();
        ArrayList<String> values = new ArrayList<String>();
        values.add(newKey);
        // The term goes in as a one-element list under the current nextKey, which is null before
        // any data has loaded.
        params.put(nextKey, values);
        onValuesChanged(params);
    }

    /**
     * Filters, and a search through onValuesChanged, start again from the first page.
     */
    @Override
    protected void applyFilter() {
        showLoading();
        // firstPage is true, so a failed filtered load shows the no-data view.
        firstPage = true;
        grouponList.clear();
        adapter.notifyDataSetChanged();
        listController.setPage(0);
        listController.request(filterParams, this);
    }

    private View.OnClickListener clickListener = new GrouponListClickListener(this);

    /**
     * The no-data view's button: loads the list again from the first page.
     */
    private static class GrouponListClickListener implements View.OnClickListener {
        private final CarlifeGrouponListActivity activity;

        GrouponListClickListener(CarlifeGrouponListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.retry();
        }
    }

    @Override
    public void onDismiss(String text) {
        // Dismissing the search view puts the given text in the title.
        actionBar.setTitle(text);
    }
}
