/*
 * Shows products either for a search keyword or for a service type, chosen by EXTRA_LIST_STYLE.
 * Requests go through ProductListLoader, and every answer comes back through onProductsLoaded,
 * onSuccessEmpty or onFailure, each of which calls finishLoading. There are four ways in:
 * reloadData clears everything and shows the loading bar; refreshData keeps the items until the
 * answer arrives; loadMoreData asks for the next page when the list nears its end; applyFilter
 * clears and asks again with filterParams. Service type 2 also gets an add-shop button in the
 * action bar and an add-shop footer row.
 */
package com.quavafen.carlife.list;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavafen.carlife.CarLifeActionRouter;
import com.quavafen.carlife.net.ProductListLoader;
import com.quavafen.carlife.list.product.ShopProduct;
import com.quavafen.carlife.list.view.CarlifeListAdapter;
import com.quavafen.carlife.map.activity.MapActivity;
import com.quavafen.carlife.search.CarlifeSearchView;
import com.quavafen.carlife.type.CarlifeTypeNames;
import com.quavafen.location.locator.LocationInfo;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.quavafen.R;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;

public class CarlifeListActivity extends CarlifeBaseListActivity  implements ProductListLoader.ProductListCallback, CarlifeSearchView.SearchListener {
    
    public static final int STYLE_SEARCH = 1;
    public static final int STYLE_SERVICE = 2;
    
    private int serviceType;
    
    private int listStyle;
    
    private String searchKeyword;
    
    /**
     * Holds the products from all pages loaded so far; the adapter is given this same list.
     */
    private ArrayList<ShopProduct> shopList;
    
    private CarlifeListAdapter listAdapter;
    
    private RelativeLayout addMoreLayout;
    
    /**
     * False until the first answer and again while a next-page request is out;
     * onScrollStateChanged asks for another page only when it is true, so page requests never
     * overlap.
     */
    private boolean dataLoaded;
    
    private OnClickListener refreshClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // The retry button on the no-data view runs a full reload.
            reloadData();        
        }
    };
    
    private OnClickListener addMoreClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            CarLifeActionRouter.openAddInfo(CarlifeListActivity.this, serviceType);
        }
    };
    
    @Override
    protected void setupListView() {
        listAdapter = new CarlifeListAdapter(this);
        listView.setOnItemClickListener(listAdapter);
        
        listView.setOnScrollListener(this);
        
        shopList = new ArrayList<ShopProduct>();
        
        noDataView.setRefrshBtClickListner(refreshClickListener);
        
        listView.setAdapter(listAdapter);
    }

    @Override
    protected void setupActionBar() {
        actionBar.setMenuItemDrawable(R.drawable.list_menu_to_map);
        actionBar.setMenuItemClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(CarlifeListActivity.this, MapActivity.class);
                // The extras are read again at click time, and the name and type are passed on to
                // the map; finish makes the map replace this list.
                int serviceType = getIntent().getExtras().getInt(EXTRA_SERVICE_TYPE);
                newIntent.putExtra("map_to_list_data_name", getIntent().getExtras().getString(EXTRA_SERVICE_NAME));
                newIntent.putExtra("map_to_list_data_value", serviceType);
                
                startActivity(newIntent);
                finish();
            }
        });
    }
    
    @Override
    protected void loadInitialData() {
        final Intent intent = getIntent();
        // Without extras the activity closes and nothing is loaded.
        if (intent == null || intent.getExtras() == null) {
            finish();
            return;
        }

        // getInt returns 0 when the key is missing, which matches neither style, so nothing is
        // requested.
        listStyle = getIntent().getExtras().getInt(EXTRA_LIST_STYLE);
        String title;
        if(listStyle == STYLE_SEARCH) {
            String keyword = getIntent().getStringExtra(EXTRA_SEARCH_KEY);
            searchKeyword = keyword;
            // The first search page is requested without filters.
            shopLoader.loadByKey(keyword, null, this);
            
            // In search style a tap on the title bar opens the search view through the base
            // onClick.
            actionBar.setOnClickListener(this);
            
            listAdapter.setSearchType(true);
            
            searchView.setSeachEntity(this);
        } else if(listStyle == STYLE_SERVICE) {
            // 非搜索页面
            serviceType = getIntent().getExtras().getInt(EXTRA_SERVICE_TYPE);
            title = getIntent().getExtras().getString(EXTRA_SERVICE_NAME);
            
            actionBar.setTitle(title);
            
            
            // The first page for the service type is requested without filters.
            shopLoader.loadByServiceType(serviceType, null, this);
            // 根据列表页类型显示不同的底部文字
            
            String addShopText;
            // Type 2 labels the text with the type name for 0; every other type uses its own name.
            if(serviceType == 2) 
                addShopText = this.getString(R.string.carlife_add_shop) + CarlifeTypeNames.getTypeName(this, 0);
            else
                addShopText = this.getString(R.string.carlife_add_shop) + CarlifeTypeNames.getTypeName(this, serviceType);
            
            this.addShopText.setText(addShopText);
            
            // For type 2 the footer row is built here but attached only in onProductsLoaded, once
            // the loader has no further page.
            if(serviceType == 2) {
                // 添加顶部按钮
                actionBar.setMenuItem1Drawable(R.drawable.icon_add);
                actionBar.setMenuItem1ClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                       CarLifeActionRouter.openAddInfo(CarlifeListActivity.this, serviceType);
                    }
                });
                
                TextView text = new TextView(this);
                addMoreLayout = new RelativeLayout(this);
                RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                
                // AbsListView parameters are used because the row becomes a list footer; its
                // height is 40dp.
                AbsListView.LayoutParams addMorelayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        DensityUtils.dip2px(40.0F));
                
                addMoreLayout.setLayoutParams(addMorelayoutParams);
                
                textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                
                
                text.setTextColor(getResources().getColor(R.color.normal_text_color));
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                
                addMoreLayout.setBackgroundResource(R.drawable.comp_view_selector);
                
                text.setText(addShopText);
                
                addMoreLayout.addView(text, textParams);
                addMoreLayout.setOnClickListener(addMoreClickListener);
                
                Drawable pic = getResources().getDrawable(R.drawable.carlife_list_addmore);
                // setCompoundDrawables uses the drawable's current bounds, so they are set to its
                // intrinsic size first.
                pic.setBounds(0, 0, pic.getIntrinsicWidth(), pic.getIntrinsicHeight());
                
                text.setCompoundDrawablePadding(DensityUtils.dip2px(10.0F));
                text.setCompoundDrawables(pic, null, null, null);
            } 
        } 
    }
    
    @Override
    protected void reloadData() {
        // Full reset: the loading bar is shown, the page goes back to 0, the items and header are
        // cleared, and the first page is requested with the current filters.
        showLoading();
        
        listAdapter.setHasFooter(false);
        shopLoader.setPageId(0);
        shopList.clear();
        listAdapter.setHeader(null);
        if(listStyle == STYLE_SERVICE) {
            shopLoader.loadByServiceType(serviceType, this.filterParams, this);
        } else if(listStyle == STYLE_SEARCH) {
            shopLoader.loadByKey(searchKeyword, this.filterParams, this);
        }
        // Notifying now empties the visible list while the request is pending.
        listAdapter.notifyDataSetChanged();
        
        // Restarts location; the new city reaches the tip through onLocationReceived.
        locationManager.addCallbackAndStart(this);
    }
    
    @Override
    protected void loadMoreData() {
        // Marks answers as load-more ones, so an empty or failed answer shows a toast instead of
        // the no-data view.
        firstPage = false;
        if(listStyle == STYLE_SERVICE) {
            // The current filterParams go with the next-page request, so appended items match the
            // active filters.
            shopLoader.requestByServiceType(serviceType, this.filterParams, this);
        } else if(listStyle == STYLE_SEARCH) {
            shopLoader.requestByKey(searchKeyword, this.filterParams, this);
        }
        // The footer spinner stays until stopLoading hides it.
        progressBar.setVisibility(View.VISIBLE);

        dataLoaded = false;
    }
    
    @Override
    protected void refreshData() {
        // The old items stay visible; onProductsLoaded replaces them only because refreshing is
        // set below.
        hideNoData();
        
        listAdapter.setHasFooter(false);
        shopLoader.setPageId(0);
        listAdapter.setHeader(null);
        if(listStyle == STYLE_SERVICE) {
            shopLoader.loadByServiceType(serviceType, this.filterParams, this);
            
        } else if(listStyle == STYLE_SEARCH) {
            shopLoader.loadByKey(searchKeyword, this.filterParams, this);
        }
        locationManager.addCallbackAndStart(this);
        refreshing = true;

        // When items are already shown, an empty or failed refresh gives a toast and keeps the
        // list instead of showing the no-data view.
        if(!shopList.isEmpty())
            firstPage = false;
        
    }
    
    @Override
    protected void applyFilter() {
        // Unlike reloadData, the list is cleared and firstPage set before the request, and
        // location is not restarted.
        showLoading();
        
        firstPage = true;
        listAdapter.setHasFooter(false);
        shopList.clear();
        shopLoader.setPageId(0);
        listAdapter.setHeader(null);
        listAdapter.notifyDataSetChanged();
        if(listStyle == STYLE_SERVICE) {
            shopLoader.requestByServiceType(serviceType, this.filterParams, this);
        } else if(listStyle == STYLE_SEARCH) {
            shopLoader.requestByKey(searchKeyword, this.filterParams, this);
        }
        
    }
    
    /**
     * Called on every response path; it re-enables load-more in onScrollStateChanged and hides all
     * indicators.
     */
    private void finishLoading() {
        dataLoaded = true;
        stopLoading();
    }

    @Override
    public void onProductsLoaded(
            ArrayList<ShopProduct> shopList, String header) {
        
        // The footer is attached only for service type 2 once the loader reports no further page.
        if(listStyle == STYLE_SERVICE && !shopLoader.hasPage() && serviceType == 2){
            listAdapter.setHasFooter(true);
            listAdapter.setFooterView(addMoreLayout);
        }
        
        // For a pull-to-refresh, the old items are dropped only now, so the list is not blank
        // while the refresh runs.
        if(refreshing) {
            this.shopList.clear();
            refreshing = false;
        }
        
        LocationInfo locationInfo = locationManager.getLocationInfo();
        if(locationInfo != null)
            locationTip.setText(locationInfo.getCityName());
        // New items are appended; for example, 20 shown plus a page of 20 gives 40.
        this.shopList.addAll(shopList);
        
        listAdapter.setItems(this.shopList);
        listAdapter.setHeader(header);
        listAdapter.notifyDataSetChanged();

        finishLoading();
    }

    @Override
    public void onSuccessEmpty() {
        finishLoading();
        // On the first page the no-data view with its retry button appears; otherwise a toast is
        // shown and firstPage is reset for the next request.
        if(firstPage) {
            noDataView.setNoDataText(R.string.calife_no_data_text);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(this, this.getString(R.string.carlife_no_data), Toast.LENGTH_SHORT).show();
            firstPage = true;
        }

    }

    @Override
    public void onFailure() {
        finishLoading();
        if(firstPage) {
            noDataView.setNoDataText(R.string.carlife_network_error_text);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(this, this.getString(R.string.carlife_cannt_load_more), Toast.LENGTH_SHORT).show();
            firstPage = true;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // This triggers once the last visible position is within the last 3 rows and no request is
        // pending; for example, with a count of 20, any last position of 17 or more qualifies.
        if (view.getLastVisiblePosition() >= view.getCount() - 3 && dataLoaded) {
            if (shopLoader.hasPage()) {
                loadMoreData();
            } else {
                // At the true end, service type 2 reveals the add-shop footer row.
                if(listStyle == STYLE_SERVICE && serviceType == 2)
                    addMoreLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSearch(String searchKey) {
        // Only search style reacts. The new keyword starts again at page 0 with the current
        // filters kept, and the list is cleared and the panels closed.
        if(listStyle == STYLE_SEARCH) {
            showLoading();
            shopLoader.setPageId(0);
            searchKeyword = searchKey;
            shopLoader.requestByKey(searchKey, filterParams, this);
            shopList.clear();
            listAdapter.notifyDataSetChanged();
            hideFilters();
        }

    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are also passed to the share API, which needs them to finish share
        // flows.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDismiss(String leftOrRight) {
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share API, the list's child views and the adapter's resources.
        UMShareAPI.get(this).release();
        listView.removeAllViews();
        if(listAdapter!=null){
            listAdapter.release();
        }
    }
    
}
