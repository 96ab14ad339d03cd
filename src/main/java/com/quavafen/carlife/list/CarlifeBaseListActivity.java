/*
 * Provides an abstract list screen with a pull-to-refresh list, a filter bar, a search view and a
 * location tip. onCreate binds the views, calls the subclass hooks setupListView and
 * setupActionBar, then creates filterParams, the loader and the location service before calling
 * loadInitialData. onCategoriesLoaded builds one category tab per FilterData. Tapping a tab opens
 * the matching panel in filterContainer, and a panel reports back through onValuesChanged, which
 * merges its values into filterParams and calls the subclass's applyFilter. The back key and back
 * press close any open filter panel or the search view before leaving, and list scrolling pauses
 * image loading.
 */
package com.quavafen.carlife.list;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.base.activity.BaseActivity;
import com.quavafen.carlife.bean.FilterData;
import com.quavafen.carlife.net.ProductListLoader;
import com.quavafen.carlife.search.CarlifeSearchView;
import com.quavafen.carlife.view.CalifeTwoListFilterView;
import com.quavafen.carlife.view.CarLifeAdvanceFilterView;
import com.quavafen.carlife.view.CarlifeOneListFilterView;
import com.quavafen.carlife.view.FilterCategoryView;
import com.quavafen.carlife.view.FilterView;
import com.quavafen.location.locator.LocationInfo;
import com.quavafen.location.locator.LocationService;
import com.quavafen.quavafen.R;
import com.quavafen.view.component.CarNoDataView;
import com.quavafen.view.component.CarProgressbar;
import com.quavafen.view.component.CompActionBar;
import com.quavafen.view.component.DoubleClickView;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class CarlifeBaseListActivity extends BaseActivity implements OnClickListener, OnScrollListener, 
        ProductListLoader.ControlListListener, FilterView.FilterValueCallback, LocationService.LocationCallback,
        DoubleClickView.DoubleClickListener {
    
    /**
     * Intent extra keys read by the subclass to choose the list style, service type and name, and
     * the search keyword.
     */
    public static final String EXTRA_LIST_STYLE = "list_style";
    public static final String EXTRA_SERVICE_TYPE = "service_type";
    public static final String EXTRA_SERVICE_NAME = "service_name";
    public static final String EXTRA_SEARCH_KEY = "search_key";
    public static final String EXTRA_SHOP_GROUPON_ID = "shop_groupon_id";
    public static final String EXTRA_GROUPON_SHOP_ID = "groupon_shop_id";
    
    protected PullToRefreshListView listView;
    protected ProgressBar progressBar;
    protected RelativeLayout filterContainer;
    
    protected LinearLayout filterLayout;
    protected TextView addShopText;
    protected CarNoDataView noDataView;
    
    private View filterProtectView;
    protected CompActionBar actionBar;
    private CalifeTwoListFilterView twoListFilter;
    private CarlifeOneListFilterView oneListFilter;
    protected CarLifeAdvanceFilterView advanceFilter;
    protected CarlifeSearchView searchView;
    
    protected CarProgressbar loadingBar;
    
    protected ProductListLoader shopLoader;
    
    /**
     * True while the pending request is for the first page; the subclass uses it to choose between
     * the full no-data view and a short toast.
     */
    protected boolean firstPage = true;
    /**
     * Set by the subclass when a pull-to-refresh starts; the next result then replaces the list
     * instead of appending to it.
     */
    protected boolean refreshing;
    protected boolean loadingMore;
    
    protected LocationService locationManager;
    
    /**
     * When true, the next onCategoriesLoaded rebuilds the filter bar even though filters are
     * already chosen, then clears the flag.
     */
    protected boolean needReset;
    /**
     * Becomes true once a filter bar has been built, so later empty or skipped category loads
     * leave the bar visible.
     */
    private boolean dataLoaded;
    
    /**
     * Maps each filter key to its selected values; onValuesChanged merges into it and the subclass
     * passes it to the loader.
     */
    protected HashMap<String, ArrayList<String>> filterParams; 
    
    private Context context;
    
    protected TextView locationTip;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carlife_list_content_layout);
        // Kept so the anonymous filter listener can create views without referring to the outer
        // activity.
        context = this;
        
        // Views must exist before initData, which writes locationTip and runs loadInitialData, and
        // that may touch the list and the action bar.
        initViews();    
        
        initData();
    }
    
    private void initViews() {
        findViewById(R.id.location_refreshbt).setOnClickListener(this);
        locationTip = (TextView)findViewById(R.id.location_tip);
        
        listView = (PullToRefreshListView)findViewById(R.id.carlife_list);
        
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The pull gesture goes to the subclass, which must end it through stopLoading,
                // since that calls onRefreshComplete.
                refreshData();
            }
            
        });
        
        actionBar = (CompActionBar)findViewById(R.id.list_titlebar);
        actionBar.setUpDefaultToBack(this);
        
        actionBar.setDoubleClickListner(this);
        filterLayout = (LinearLayout)findViewById(R.id.filter_layout);
        progressBar = (ProgressBar)findViewById(R.id.list_progressbar);
        
        filterContainer = (RelativeLayout)findViewById(R.id.list_filterlist_container);
        filterContainer.setOnClickListener(this);
        
        addShopText = (TextView)findViewById(R.id.list_add_shop);
        
        filterProtectView = findViewById(R.id.list_filter_protectview);
        filterProtectView.setOnClickListener(this);
        
        searchView = (CarlifeSearchView)findViewById(R.id.carlife_list_searchview);
        
        loadingBar = (CarProgressbar)findViewById(R.id.carlife_list_progressbar);
        noDataView = (CarNoDataView) findViewById(R.id.carlife_no_data_view);
        
        // The hooks run after every view field has been assigned, so subclasses may use listView,
        // noDataView and actionBar.
        setupListView();
        setupActionBar();
    }
    
    protected abstract void setupActionBar();
    
    protected abstract void setupListView();
    
    private void initData() {
        filterParams = new HashMap<String, ArrayList<String>>();
        
        shopLoader = new ProductListLoader();
        
        locationManager = LocationService.getInstance(context);
        
        LocationInfo locationInfo = locationManager.getLocationInfo();
        // Shows the city already known, if any; later updates arrive through onLocationReceived.
        if(locationInfo != null)
            locationTip.setText(locationInfo.getCityName());
        
        // Runs last, so the loader, filterParams and the location service already exist for the
        // subclass.
        loadInitialData();
    }
    
    protected abstract void loadInitialData();
    
    protected abstract void reloadData();
    
    protected abstract void refreshData();
    
    protected abstract void loadMoreData();
    
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.location_refreshbt:
            // Switching stackFromBottom on and back off makes the list lay out again, returning it
            // to the top before the reload. onDoubleClick uses the same toggle.
            if(!((ListView)listView.getRefreshableView()).isStackFromBottom())
                ((ListView)listView.getRefreshableView()).setStackFromBottom(true);
            
            ((ListView)listView.getRefreshableView()).setStackFromBottom(false);
            reloadData();
            break;
        // The subclass registers this listener on the title bar only in search style, so a tap on
        // the title bar opens the search view.
        case R.id.list_titlebar:
            searchView.setVisibility(View.VISIBLE);
            break;
        case R.id.list_filterlist_container:
        // Tapping the dimmed area around an open panel closes it.
        case R.id.list_filter_protectview:
            hideFilters();
            break;
        }
    }
    
    @Override
    public void onValuesChanged(HashMap<String, ArrayList<String>> filterValues) {
        hideFilters();
        // Keys in the new values replace earlier ones and other keys stay. For example, {a:[x]}
        // followed by {b:[y]} leaves both, so selections from different categories add up.
        filterParams.putAll(filterValues);
        applyFilter();
    }
    
    protected abstract void applyFilter();

    @Override
    public void onCategoriesLoaded(ArrayList<FilterData> categoryList) {
        // The bar is rebuilt only for a non-empty list when no filter is chosen yet or a reset was
        // asked for, so once the user applies a filter, later category loads keep the current
        // tabs.
        if(categoryList != null && !categoryList.isEmpty() && (filterParams.isEmpty() || needReset)) {
            if(needReset)
                needReset = false;
            
            filterLayout.setVisibility(View.VISIBLE);
            // Clearing first keeps a rebuild from adding duplicate tabs.
            filterLayout.removeAllViews();
            
            // A width of 0 with weight 1 gives each tab an equal share; with 4 categories, each
            // takes a quarter of the bar.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            
            for(int i = 0; i < categoryList.size(); i++) {
                FilterData data = categoryList.get(i);
                
                FilterCategoryView view = new FilterCategoryView(context);
                view.setText(data.getName());
                view.setData(data);
                
                // Every tab but the last draws a divider line.
                if(i != categoryList.size() - 1)
                    view.setNeedDrawLine(true);
                
                view.setOnClickListener(filterClickListener);
                filterLayout.addView(view, params);
            }
            
            dataLoaded = true;

        } else if(!dataLoaded){
            filterLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Opens the panel that matches the tapped tab's filter type, creating it on first use.
     */
    private android.view.View.OnClickListener filterClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if(v instanceof FilterCategoryView) {
                // The highlight stays until hideFilters calls clearFilterSelection.
                v.setSelected(true);
                FilterData data = ((FilterCategoryView)v).getData();
                
                if(data.getFilterType() == 2){
                    // The panel is reused only while it holds the same FilterData object, compared
                    // by reference; otherwise a new one is built and added to the container.
                    if(twoListFilter == null || twoListFilter.getData() != data) {
                        twoListFilter = new CalifeTwoListFilterView(context);
                        twoListFilter.setData(data);
                        twoListFilter.setFilterValueCallback(CarlifeBaseListActivity.this);
                        twoListFilter.setFilterCategoryView((FilterCategoryView)v);
                        filterContainer.addView(twoListFilter);
                    }
                    
                    twoListFilter.setVisibility(View.VISIBLE);
                } else if(data.getFilterType() == 1) {
                    if(oneListFilter == null || oneListFilter.getData() != data) {
                        oneListFilter = new CarlifeOneListFilterView(context);
                        oneListFilter.setData(data);
                        oneListFilter.setFilterValueCallback(CarlifeBaseListActivity.this);
                        oneListFilter.setFilterCategoryView((FilterCategoryView)v);
                        filterContainer.addView(oneListFilter);
                    }
                    
                    oneListFilter.setVisibility(View.VISIBLE);
                } else if(data.getFilterType() == 3) {
                    if(advanceFilter == null || advanceFilter.getData() != data) {
                        advanceFilter = new CarLifeAdvanceFilterView(context);
                        advanceFilter.setData(data);
                        advanceFilter.setFilterValueCallback(CarlifeBaseListActivity.this);
                        
                        // The advanced panel takes the full width and wraps its height; the other
                        // panels are added with the container's default parameters.
                        filterContainer.addView(advanceFilter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                    advanceFilter.setVisibility(View.VISIBLE);
                }
                // The container and the protect view are shown together here and hidden together
                // in hideFilters.
                filterContainer.setVisibility(View.VISIBLE);
                filterProtectView.setVisibility(View.VISIBLE);
            }
        }
    };
    
    private void clearFilterSelection() {
        for(int i = 0; i < filterLayout.getChildCount(); i++) {
            filterLayout.getChildAt(i).setSelected(false);
        }
    }
    
    /**
     * Hides both layers and every panel already created, then clears the tab highlights; it can be
     * called when nothing is open.
     */
    protected void hideFilters() {
        filterProtectView.setVisibility(View.GONE);
        filterContainer.setVisibility(View.GONE);
        if(oneListFilter != null && oneListFilter.getVisibility() != View.GONE)
            oneListFilter.setVisibility(View.GONE);    
        if(twoListFilter != null && twoListFilter.getVisibility() != View.GONE)
            twoListFilter.setVisibility(View.GONE);
        if(advanceFilter != null && advanceFilter.getVisibility() != View.GONE)
            advanceFilter.setVisibility(View.GONE);
        clearFilterSelection();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a panel is open, Back closes it and consumes the event instead of leaving the
        // screen.
        if(filterContainer.getVisibility() != View.GONE && keyCode == KeyEvent.KEYCODE_BACK) {
            hideFilters();
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLocationReceived(LocationInfo info) {
        locationTip.setText(info.getCityName());
    }
    
    @Override
    public void onBackPressed() {
        // An open search view is closed first; only a second Back leaves the screen.
        if(searchView.getVisibility() == View.VISIBLE) {
            searchView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
    
    protected void showLoading() {
        // The no-data view is hidden first so it never shows together with the loading bar.
        hideNoData();
        loadingBar.setVisibility(View.VISIBLE);
    }
    
    protected void hideNoData() {
        if(noDataView.getVisibility() != View.GONE)
            noDataView.setVisibility(View.GONE);
    }
    
    protected void stopLoading() {
        // Ends all three indicators at once (the pull-to-refresh header, the footer spinner and
        // the central bar); the subclass calls this after every response.
        listView.onRefreshComplete();
        progressBar.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
    }
    
    @Override
    public void onDoubleClick() {
        // The same stackFromBottom toggle as the refresh button, but without a reload.
        if(!((ListView)listView.getRefreshableView()).isStackFromBottom())
            ((ListView)listView.getRefreshableView()).setStackFromBottom(true);
        
        ((ListView)listView.getRefreshableView()).setStackFromBottom(false);
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Image loading is paused during touch scrolling and flinging and resumes only when the
        // list comes to rest.
        switch (scrollState) {
        case OnScrollListener.SCROLL_STATE_FLING:
            ImageLoader.getInstance().pause();
            break;
        case OnScrollListener.SCROLL_STATE_IDLE:
            ImageLoader.getInstance().resume();
            break;
        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            ImageLoader.getInstance().pause();
            break;
        }
    }
}
