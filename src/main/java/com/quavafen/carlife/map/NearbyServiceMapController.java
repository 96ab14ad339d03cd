/*
 * Drives a Baidu map screen that finds nearby shops of one numeric service type, shows them as
 * markers and in a bottom slide line, and reloads as the user pans, zooms, moves, searches an
 * address or changes filters. Server results reach onResults and are merged into allItems while
 * boundsBuilder grows to cover them. They are then either shown as the nearest ten on a first
 * load, or filtered to the current viewport on a worker thread and clustered for MarkerManager.
 * When the map stops moving, MapRefreshHandler waits 400 ms and either re-filters the cache
 * (viewport inside the covered area) or requests only the strips outside it. setupActionBar must
 * run before searching, since it sets the type and the base of requestId.
 */
package com.quavafen.carlife.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.debug.log.AppLog;
import com.quavafen.carlife.CarLifeActionRouter;
import com.quavafen.carlife.bean.FilterData;
import com.quavafen.carlife.carchoose.CarBrandChooseListActivity;
import com.quavafen.carlife.type.CarlifeTypeNames;
import com.quavafen.carlife.edit.bean.Car4SBrandBean;
import com.quavafen.carlife.edit.bean.GasConfigBean;
import com.quavafen.carlife.list.CarlifeListActivity;
import com.quavafen.carlife.list.product.ShopProduct;
import com.quavafen.carlife.map.marker.MarkerManager;
import com.quavafen.carlife.map.marker.PoiSearchLoader;
import com.quavafen.carlife.map.marker.PoiSearchLoader.ViewportRect;
import com.quavafen.carlife.map.marker.SearchHistory;
import com.quavafen.carlife.map.core.MapUtils;
import com.quavafen.carlife.map.view.CompMapSearchBox;
import com.quavafen.carlife.map.view.MapBottomSlideLine;
import com.quavafen.carlife.map.view.MapSearchTipView;
import com.quavafen.carlife.view.CarLifeAdvanceFilterView;
import com.quavafen.carlife.view.FilterView;
import com.quavafen.config.store.CarLifeConfigStore;
import com.quavafen.constants.config.AppStartConfig;
import com.quavafen.gift.GiftActivity;
import com.quavafen.location.locator.LocationInfo;
import com.quavafen.location.locator.LocationService;
import com.quavafen.quavafen.R;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.utils.DebugSettings;
import com.quavafen.view.component.CompActionBar;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class NearbyServiceMapController extends BaseMapHelper implements
        PoiSearchLoader.ResultListener, CompMapSearchBox.SearchKeyCallback, FilterView.FilterValueCallback {
    /**
     * Debounces map-movement refreshes; its pending messages are removed and it is nulled in
     * destroy, so a queued refresh cannot reach a torn-down controller.
     */
    private MapRefreshHandler refreshHandler;

    /**
     * Runs on the main looper and holds the controller only through a SoftReference, so a queued
     * message neither keeps it alive nor acts once it has been collected.
     */
    private static class MapRefreshHandler extends Handler {
        private SoftReference<NearbyServiceMapController> activityRef;
        // the first refresh for a viewport outside the loaded bounds is ignored
        private boolean skipFirstRefresh = true;

        public MapRefreshHandler(NearbyServiceMapController party) {
            super(Looper.getMainLooper());
            activityRef = new SoftReference<NearbyServiceMapController>(party);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    if (activityRef.get() != null) {
                        // arg1 comes from scheduleRefresh: MSG_INIT (1) when the viewport already
                        // lies inside the covered area, MSG_SHOW_LOADING (2) when part of it is
                        // outside.
                        if (msg.arg1 == MSG_SHOW_LOADING) {
                            if (skipFirstRefresh) {
                                skipFirstRefresh = false;
                            } else {
                                // Part of the view is uncovered, so ask the server for the missing
                                // strips (see buildSearchBounds).
                                activityRef.get().searchNearby();
                            }
                        } else if (msg.arg1 == MSG_INIT) {
                            // The viewport is covered, so no network call: filter allItems again
                            // for the new view.
                            activityRef.get().loadItemsAsync();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Issues server searches by viewport rectangles and calls back onResults or onError on this
     * controller; rebuilt on map click after being released.
     */
    private PoiSearchLoader searchController;
    /**
     * Draws markers and detail popups; gets the nearest ten unclustered on first load and
     * clustered lists from worker threads afterwards.
     */
    private MarkerManager markerController;
    private SearchHistory searchHistoryController;

    /**
     * Items currently on screen: the nearest ten after a first load, otherwise the subset of
     * allItems inside the viewport; worker threads replace the whole list, hence volatile.
     */
    private volatile ArrayList<ShopProduct> visibleItems;
    /**
     * Every distinct item received since the last filter change, guarded by synchronizing on the
     * list itself; clearResults leaves it intact so local filtering can reuse it.
     */
    private volatile ArrayList<ShopProduct> allItems;
    /**
     * True while a worker thread from loadItemsInBackground is running, which lets the next call
     * interrupt it.
     */
    private volatile boolean dataLoading;
    /**
     * When true, the next result for the current requestId goes through showItems (nearest ten,
     * camera fitted) instead of viewport filtering; set back to true on a location move and on an
     * address search.
     */
    private volatile boolean firstLoad = true;
    /**
     * Set by the my-position button and cleared when the next map movement finishes.
     */
    private boolean centerOnLocation;
    private Thread loadThread;
    private CompMapSearchBox searchBox;
    private String currentKeyword;
    private MapBottomSlideLine slideLine;
    private LinearLayout loadingLayout;
    /**
     * Sequence number of the latest search: seeded to type × 100 in setupActionBar and incremented
     * per request so onResults can tell old responses apart. Example: type 4 starts at 400 and the
     * first search sends 401; if a filter change sends 402 before 401 answers, 401's items are
     * cached but not displayed.
     */
    private int requestId;
    /**
     * Marker for the last geocoded address, added again on every result; its zIndex of -1 keeps
     * clicks on it away from markerController.
     */
    private OverlayOptions searchMarkerOptions;
    /**
     * Grows to include every item added to allItems, and its built bounds are the area treated as
     * already searched. Null means nothing is covered, which makes the next search cover the whole
     * viewport.
     */
    private LatLngBounds.Builder boundsBuilder;
    private ViewGroup filterContainer;
    private CarLifeAdvanceFilterView advanceFilterView;
    private MapSearchTipView searchTipView;
    /**
     * Kept so the map-click listener can rebuild searchController with this controller as its
     * listener.
     */
    private PoiSearchLoader.ResultListener resultListener;
    /**
     * Single-thread executor, so loadItemsAsync tasks run one after another.
     */
    private Executor executor;
    /**
     * Built on first use and reused; its cancelable flag is set again on every show.
     */
    private AlertDialog gasDialog;
    private CarLifeConfigStore gasConfigManager;
    private TextView gasTypeText;
    /**
     * First item of the type-3 filter for type 5; its key names the brand-id list sent from
     * onActivityResult.
     */
    private FilterData.FilterItem filterData;
    /**
     * Brands returned by the chooser, passed back to it on the next open so it can preselect them.
     */
    private ArrayList<Car4SBrandBean> choosedBrands;

    /**
     * MSG_INIT and MSG_SHOW_LOADING are arg1 values while MSG_REFRESH is the what code, so
     * MSG_INIT sharing the value 1 with MSG_REFRESH causes no clash.
     */
    private static final int MSG_INIT = 1;
    private static final int MSG_REFRESH = 1;
    private static final int MSG_SHOW_LOADING = 2;

    private CompActionBar actionBar = null;

    /**
     * Order matters: initComponents creates markerController before initContainer hands it to the
     * slide line.
     */
    public NearbyServiceMapController(Activity activity, MapView mapView, ViewGroup container) {
        super(activity, mapView);
        initComponents();
        initContainer(container);
    }

    @Override
    public void setupActionBar(CompActionBar actionBar, Object... extra) {
        // extra[0] must be the title String and extra[1] the Integer type; with null or fewer than
        // two extras nothing here is configured and requestId stays 0.
        if (null == extra)
            return;
        else if (extra.length < 2) {
            return;
        }

        final String title = (String) extra[0];
        mapLevel = (Integer) extra[1];
        requestId = mapLevel * 100;

        searchHistoryController.setCityCode(mapLevel);
        markerController.setMarkerType(mapLevel);
        searchBox.setSearchHistoryController(searchHistoryController);
        this.actionBar = actionBar;
        this.actionBar.setMenuItemDrawable(R.drawable.map_menu_to_list);
        this.actionBar.setTitle(title);
        currentKeyword = title;
        // Types other than 1, 2, 4 and 5 only get a menu that opens the list screen and finishes
        // this one; the listed types get the actions below.
        if (mapLevel != 1 && mapLevel != 4 && mapLevel != 5 && mapLevel != 2) {
            this.actionBar.setMenuItemDrawable(R.drawable.map_menu_to_list);
            this.actionBar.setMenuItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, CarlifeListActivity.class);
                    intent.putExtra("service_name", title);
                    intent.putExtra("list_style", 2);
                    intent.putExtra("service_type", mapLevel);
                    activity.startActivity(intent);
                    activity.finish();
                }
            });
        } else {
            // First menu slot: types 1 and 2 add an entry, type 4 opens the recharge screen, type
            // 5 gets no icon.
            switch (mapLevel) {
                case 1:
                case 2:
                    this.actionBar.setMenuItem1Drawable(R.drawable.icon_add);
                    this.actionBar.setMenuItem1ClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CarLifeActionRouter.openAddInfo(activity, mapLevel);
                        }
                    });
                    break;
                case 4:
                    this.actionBar.setMenuItem1Drawable(R.drawable.icon_recharge);
                    this.actionBar.setMenuItem1ClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NearbyServiceMapController.this.actionBar.onMenuItem1Clicked();
                            Intent intent = new Intent(activity, GiftActivity.class);
                            intent.putExtra("gift_type", 4);
                            activity.startActivity(intent);
                        }
                    });
                    break;
                default:
                    this.actionBar.setMenuItem1Drawable(0);
                    break;
            }
            // Main menu: types 1, 4 and 5 toggle the filter panel, hidden at start; type 2 opens
            // the list screen like the unlisted types.
            switch (mapLevel) {
                case 1:
                case 4:
                case 5:
                    filterContainer.setVisibility(View.GONE);
                    this.actionBar.setMenuItemDrawable(R.drawable.icon_filter);
                    this.actionBar.setMenuItemClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Request code 109 is what onActivityResult checks before applying the
                            // chosen brands as a filter.
                            if (mapLevel == 5) {
                                Intent intent = new Intent(activity, CarBrandChooseListActivity.class);
                                if (choosedBrands != null) {
                                    intent.putParcelableArrayListExtra("already_choosed_brands", choosedBrands);
                                }
                                activity.startActivityForResult(intent, 109);
                            }

                            // advanceFilterView is created in showFilterViews only for types 1 and
                            // 4, so for type 5 this toggle does nothing and only the chooser
                            // opens.
                            if (advanceFilterView != null) {
                                if (filterContainer.getVisibility() == View.GONE) {
                                    filterContainer.setVisibility(View.VISIBLE);
                                } else {
                                    filterContainer.setVisibility(View.GONE);
                                }
                            }

                        }
                    });
                    break;
                default:
                    this.actionBar.setMenuItemDrawable(R.drawable.map_menu_to_list);
                    this.actionBar.setMenuItemClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, CarlifeListActivity.class);
                            intent.putExtra("service_name", title);
                            intent.putExtra("list_style", 2);
                            intent.putExtra("service_type", mapLevel);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    });
                    break;
            }
        }


        // The gas-type label is shown only for type 4 and fades in or out; visibility changes when
        // the fade ends, so the view keeps its space while fading out.
        if (mapLevel == 4) {
            String gasType = gasConfigManager.findGasValue(gasConfigManager.getLabel());
            gasTypeText.setText(gasType);
            gasTypeText.animate().alpha(1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    gasTypeText.setVisibility(View.VISIBLE);
                }
            });
        } else {
            gasTypeText.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    gasTypeText.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void setLocation(BDLocation bdLocation) {
        // Applies the base update, marker location and city name only when
        // MapUtils.isWithinDistance says the new reading is not within range of the current one,
        // so small jitter is ignored.
        if (!MapUtils.isWithinDistance(location, bdLocation)) {
            super.setLocation(bdLocation);
            markerController.setLocation(bdLocation);
            searchBox.setCityName(LocationService.getInstance(activity).getCurrentCity().name);
        }
    }

    @Override
    public void onLocationUpdate(BDLocation bdLocation) {
        // Reacts only to moves beyond 16.0 as measured by MapUtils.distanceBetween. The loading
        // line is shown first; before the map has loaded nothing more happens, and onMapLoaded
        // later feeds the last known location back in here.
        if (MapUtils.distanceBetween(bdLocation, location) > 16.0) {
            setLoading2(true);
            if (isMapLoaded()) {
                location = bdLocation;
                searchBox.setCityName(LocationService.getInstance(activity).getCurrentCity().name);
                if (LocationService.getInstance(activity).isGpsCityCurrent()) {
                    scheduleStatusCheck();
                }
                markerController.setLocation(bdLocation);
                // Type 4 needs a gas label that appears in the gas config JSON; without one the
                // dialog is forced open (not cancelable) and the search waits for the user's
                // choice, and with no configs at all nothing further happens.
                if (this.mapLevel == 4) {
                    String label = gasConfigManager.getLabel();
                    if (TextUtils.isEmpty(label) || !gasConfigManager.getGasConfigJson().contains(label)) {
                        if (gasConfigManager.loadGasConfigs() == null || gasConfigManager.loadGasConfigs().isEmpty()) {
                            return;
                        }
                        showGasDialog(false);
                        return;
                    }
                }
                // Start over: drop visible items, markers and covered bounds so the first result
                // recentres on the nearest ten around the new location.
                clearResults();
                firstLoad = true;
                searchController.resetFirstRequest();
                searchNearby();
            }
        }
    }

    /**
     * Refreshes the my-location layer through the base class, then centres the map on location
     * without animation; the centring is skipped after destroy.
     */
    protected void scheduleStatusCheck() {
        updateMyLocation();
        if (!isDestroyed()) {
            MapStatusUpdate center = MapStatusUpdateFactory.newLatLng(new LatLng(
                    location.getLatitude(), location.getLongitude()));
            baiduMap.setMapStatus(center);
        }
    }

    @Override
    public void destroy() {
        // super.destroy runs first. Pending refresh messages are removed before the handler is
        // nulled, so a queued 400 ms refresh cannot call searchNearby on released parts; a running
        // worker thread is interrupted at the end.
        super.destroy();
        visibleItems.clear();
        if (null != searchBox) {
            searchBox.release();
            searchBox = null;
        }
        if (null != loadingDialog) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        if (null != searchTipView) {
            searchTipView.release();
            searchTipView = null;
        }
        baiduMap.setOnMapStatusChangeListener(null);
        // Cleared under the same lock worker threads use to read it.
        synchronized (allItems) {
            allItems.clear();
        }
        if (null != searchController) {
            searchController.release();
            searchController = null;
        }
        if (null != markerController) {
            markerController.destroy();
            markerController = null;
        }
        if (null != searchHistoryController) {
            searchHistoryController.releaseEntries();
            searchHistoryController = null;
        }
        boundsBuilder = null;
        actionBar = null;
        if (refreshHandler != null) {
            refreshHandler.removeMessages(MSG_REFRESH);
            refreshHandler = null;
        }
        if (loadThread != null && loadThread.isAlive()) {
            loadThread.interrupt();
            loadThread = null;
        }
    }

    @Override
    public boolean isReady() {
        // Back-style handling: closes the topmost open overlay in the order filter, slide line,
        // search box, marker detail, tip view and returns true; returns false only when none was
        // open, leaving the caller to proceed.
        boolean result = true;
        if (null != filterContainer && filterContainer.getVisibility() == View.VISIBLE) {
            hideFilter();
        } else if (null != slideLine && slideLine.isExpanded()) {
            slideLine.collapse();
        } else if (null != searchBox && searchBox.dismissIfShowing()) {
            // the search box handled the back press
        } else if (markerController.isShowing()) {
            markerController.hideDetail();
        } else if (null != searchTipView && searchTipView.getVisibility() == View.VISIBLE) {
            searchTipView.setVisibility(View.GONE);
        } else {
            result = false;
        }
        return result;
    }

    @Override
    protected void initContainer(ViewGroup root) {
        // Traffic controls are hidden and the traffic layer switched off for this screen, so the
        // traffic button below starts with its closed icon.
        View trafficDriveModeBtn = root.findViewById(R.id.map_traffic_drive_mode_bt);
        View trafficBottomNoticeLayout = root.findViewById(R.id.map_traffic_notice_layout);
        trafficDriveModeBtn.setVisibility(View.GONE);
        trafficBottomNoticeLayout.setVisibility(View.GONE);
        baiduMap.setTrafficEnabled(false);

        ImageButton myPosition = (ImageButton) activity
                .findViewById(R.id.map_location_my_position_button);
        myPosition.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Recentres only if the view centre is at least 16.0 from location per
                // MapUtils.distanceToLatLng; otherwise only the keyboard and tips are dismissed.
                double anchorDistance = MapUtils.distanceToLatLng(location, getScreenBounds()
                        .getCenter());
                if (anchorDistance >= 16.0) {
                    showLoading(true);
                    centerOnLocation = true;
                    refresh();
                }
                searchBox.hideKeyboard(activity);
                searchBox.hideTips();
            }
        });

        searchBox = (CompMapSearchBox) root.findViewById(R.id.map_location_comp_search_box);
        searchBox.setVisibility(View.VISIBLE);
        searchBox.setSearchKeyCallBack(this);

        gasTypeText = (TextView) root.findViewById(R.id.map_setgas_type_text);
        gasTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGasDialog(true);
            }
        });

        final TextView trafficBt = (TextView) root.findViewById(R.id.map_tranffic_bt);
        trafficBt.setText(R.string.map_tranffic);
        trafficBt.setCompoundDrawablesWithIntrinsicBounds(0,
                baiduMap.isTrafficEnabled() ? R.drawable.map_tranffic_bt_open
                        : R.drawable.map_tranffic_bt_close, 0, 0);
        setTrafficToggle(trafficBt);

        final ImageView zoomInBt = (ImageView) root.findViewById(R.id.map_scale_bt_zoomin);
        final ImageView zoomOutBt = (ImageView) root.findViewById(R.id.map_scale_bt_zoomout);
        setZoomButtons(zoomInBt, zoomOutBt);

        slideLine = (MapBottomSlideLine) root.findViewById(R.id.map_bottom_slideline);
        View slideBt = root.findViewById(R.id.map_botom_slideline_bg);
        slideBt.setVisibility(View.VISIBLE);
        slideLine.setBgView(slideBt);
        slideLine.setResultController(markerController);

        loadingLayout = (LinearLayout) root.findViewById(R.id.map_bottom_loadingline);
        loadingLayout.setVisibility(View.VISIBLE);

        filterContainer = (ViewGroup) root.findViewById(R.id.map_filter_background);
        filterContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideFilter();
            }
        });
        searchTipView = (MapSearchTipView) root.findViewById(R.id.map_search_tip_view);
        searchTipView.setSearchCallBack(this);
        // Stored for later rebuilds of searchController in the map-click listener.
        resultListener = this;
        setupMapListeners();
        setSearchTipView(searchTipView);
    }

    @Override
    public void onSearchSubmitted(ArrayList<SuggestionResult.SuggestionInfo> tips, String keyword) {
        // With suggestions the tip list is shown; with none (null or empty) the loading state is
        // shown instead. The tip view receives the tips, keyword and search box city in both
        // cases.
        boolean isTipsLegal = null != tips && !tips.isEmpty();
        if (isTipsLegal) {
            searchTipView.setVisibility(View.VISIBLE);
        } else {
            setLoading(true);
        }
        searchTipView.showSuggestions(tips, keyword, searchBox.getCityName());
    }

    @Override
    public void onKeywordSelected(String selectWord) {
        // The chosen keyword is geocoded and centred on, then recorded in history; the adapter is
        // notified so the history list shows it.
        searchAddress(selectWord);
        searchHistoryController.addEntry(selectWord);
        searchBox.getHistoryAdapter().notifyDataSetChanged();
    }

    @Override
    public void registerSensor() {
        // Clears the loading state and the search box's tip popup.
        setLoading(false);
        searchBox.hideTips();
    }

    /**
     * First-load display, synchronized on the controller like loadItemsInBackground. When both the
     * response and the cache are empty it zooms out to level 10 and shows a no-data toast naming
     * the type; otherwise sortAndShow keeps the nearest ten and fits the camera, and those ten go
     * unclustered to markers and the slide line.
     */
    private synchronized void showItems(List<ShopProduct> items) {
        if (!isDestroyed()) {
            if ((null == items || items.isEmpty()) && allItems.isEmpty()) {
                baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(10));
                setLoading2(false);
                showToast(activity.getString(R.string.map_no_data_in_city,
                        CarlifeTypeNames.getTypeName(activity, mapLevel)));
                return;
            }
            sortAndShow(items);
            if (null != markerController) {
                markerController.updateMarkers(visibleItems);
            }
            if (null != slideLine) {
                slideLine.setItems(visibleItems);
            }
            setLoading2(false);
        }
    }

    /**
     * Viewport filtering off the UI thread. An earlier worker still running is interrupted before
     * a new one starts; the worker picks the items of allItems inside the view, toasts when none
     * are on screen, updates markers and slide line, then hides the loading line.
     */
    private synchronized void loadItemsInBackground() {
        if (!isDestroyed()) {
            if (dataLoading && null != loadThread) {
                loadThread.interrupt();
            }
            loadThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    if (!isDestroyed()) {
                        dataLoading = true;
                        visibleItems = getItemsInBounds();
                        if (visibleItems.size() == 0 && activity != null) {
                            showToast(activity.getString(R.string.map_no_data_current_screen));
                        }
                        // Markers get the list from MapUtils.clusterItems for the current zoom and
                        // type, while the slide line gets every visible item.
                        ArrayList<ShopProduct> clusterItems = MapUtils.clusterItems(
                                visibleItems, baiduMap.getMapStatus().zoom, mapLevel);
                        if (null != markerController) {
                            markerController.updateMarkers(clusterItems);
                        }
                        if (null != slideLine) {
                            slideLine.setItems(visibleItems);
                        }
                        setLoading2(false);
                        dataLoading = false;
                    }
                }
            });
            loadThread.start();
        }
    }

    /**
     * Merges a response into allItems, skipping nulls and items already present by equals, and
     * widens boundsBuilder only for newly added items, so duplicates never change the covered
     * area. Null or empty input changes nothing and leaves boundsBuilder null if it was.
     */
    private void addItems(List<ShopProduct> items) {
        if (null == items || items.isEmpty()) {
            return;
        }
        if (null == boundsBuilder) {
            boundsBuilder = new LatLngBounds.Builder();
        }
        synchronized (allItems) {
            for (int i = 0; i < items.size(); i++) {
                ShopProduct item = items.get(i);
                if (item != null && !allItems.contains(item)) {
                    allItems.add(item);
                    boundsBuilder.include(new LatLng(item.getLat(), item.getLng()));
                }
            }
        }

    }

    /**
     * Smallest lat/lng box holding all four projected screen corners; with a rotated map the
     * corners are not axis-aligned, so the box is larger than the visible area and contains it.
     */
    private LatLngBounds getViewBounds() {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        ArrayList<LatLng> corners = getScreenCorners();
        for (LatLng lngLat : corners) {
            boundsBuilder.include(lngLat);
        }
        LatLngBounds viewBounds = boundsBuilder.build();
        AppLog.log(viewBounds);
        return viewBounds;
    }

    /**
     * True only when every projected corner lies inside the covered bounds; false when nothing has
     * been loaded (boundsBuilder null), which sends the next refresh to the server.
     */
    private boolean isViewportWithinBounds() {
        if (null != boundsBuilder) {
            ArrayList<LatLng> corners = getScreenCorners();
            LatLngBounds bounds = boundsBuilder.build();
            for (LatLng lngLat : corners) {
                if (!bounds.contains(lngLat)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private int getBottomOffset() {
        // Height in pixels kept clear at the bottom: 44 dp normally, 10 dp when the map is
        // rotated.
        int bottomLineHeight = DensityUtils.dip2px(44);
        float rotate = baiduMap.getMapStatus().rotate;
        if (rotate != 0) {
            bottomLineHeight = DensityUtils.dip2px(10);
        }
        return bottomLineHeight;
    }

    /**
     * Projects the view's own pixel corners (0,0), (width,0), (0,height) and (width,height) to
     * lat/lng; callers only include or test each point, so the list order does not matter.
     */
    private ArrayList<LatLng> getScreenCorners() {
        int left = 0;
        int top = 0;
        int right = mapView.getWidth();
        int bottom = mapView.getHeight();
        Projection projection = baiduMap.getProjection();
        ArrayList<LatLng> corners = new ArrayList<LatLng>();
        LatLng leftBottom = projection.fromScreenLocation(new Point(left, top));
        LatLng rightBottom = projection.fromScreenLocation(new Point(right, top));
        LatLng leftTop = projection.fromScreenLocation(new Point(left, bottom));
        LatLng rightTop = projection.fromScreenLocation(new Point(right, bottom));
        corners.add(leftBottom);
        corners.add(rightBottom);
        corners.add(leftTop);
        corners.add(rightTop);
        return corners;
    }

    /**
     * Like getScreenCorners but from the view's left, top, right and bottom in its parent's
     * coordinates; used to find the map centre for the my-position check.
     */
    private LatLngBounds getScreenBounds() {
        int left = mapView.getLeft();
        int top = mapView.getTop();
        int right = mapView.getRight();
        int bottom = mapView.getBottom();
        Point leftBottom = new Point(left, top);
        Point leftTop = new Point(left, bottom);
        Point rightTop = new Point(right, bottom);
        Point rightBottom = new Point(right, top);
        Projection projection = baiduMap.getProjection();
        LatLng lb = projection.fromScreenLocation(leftBottom);
        LatLng rt = projection.fromScreenLocation(rightTop);
        LatLng lt = projection.fromScreenLocation(leftTop);
        LatLng rb = projection.fromScreenLocation(rightBottom);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(rb);
        builder.include(lt);
        builder.include(rt);
        builder.include(lb);
        return builder.build();

    }

    private void clearMarkers() {
        markerController.clearMarkers();
    }

    /**
     * Creates the collections and helpers; runs before initContainer, which depends on
     * markerController.
     */
    private void initComponents() {
        visibleItems = new ArrayList<ShopProduct>();
        allItems = new ArrayList<ShopProduct>();
        searchController = new PoiSearchLoader(this);
        markerController = new MarkerManager(activity, mapView);
        searchHistoryController = new SearchHistory(activity);
        refreshHandler = new MapRefreshHandler(this);
        executor = Executors.newSingleThreadExecutor();
        gasConfigManager = AppStartConfig.getInstance(activity).getConfigStore();
    }

    @Override
    public void onResults(ArrayList<ShopProduct> items,
                          final ArrayList<FilterData> filters, int requestId) {
        // Puts the geocoded-address marker back on the map when an address search has set one.
        if (null != searchMarkerOptions) {
            baiduMap.addOverlay(searchMarkerOptions);
        }
        Log.d("mapcount", "response count = " + items.size());
        // Items are merged before the requestId check, so an outdated response still widens the
        // covered area even though it is not displayed.
        addItems(items);
        if (requestId != this.requestId) {
            return;
        } else if (firstLoad) {
            showItems(items);
            firstLoad = false;
        } else {
            loadItemsInBackground();
        }
        // Filter definitions, when present, build the filter panel on the UI thread.
        if (filters != null && !filters.isEmpty()) {
            showFilterViews(filters);
        }
    }

    @Override
    public void onError() {
        setLoading2(false);
        showToast(activity.getString(R.string.map_server_error));
    }

    /**
     * Geocodes an address within the search box city, or the current city when the box has none;
     * with no address or no city no request is made. Success clears shown results and covered
     * bounds, animates to the spot and sets the address marker, leaving the search to the
     * map-movement refresh path; a failed or empty result shows a no-data toast.
     */
    private void searchAddress(final String address) {
        setLoading(true);
        // currentKeyword is the keyword sent by later searchNearby calls.
        this.currentKeyword = address;
        final GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {

            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                setLoading(false);
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    clearResults();
                    firstLoad = true;
                    searchController.resetFirstRequest();
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
                    searchMarkerOptions = new MarkerOptions().position(result.getLocation())
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_location_position_mark_selected)).zIndex(-1)
                            .title(result.getAddress());
                    geoCoder.destroy();
                    return;
                }
                showToast(activity.getString(R.string.map_search_nodata));
            }
        });

        String cityName = searchBox.getCityName();
        if (null == cityName && LocationService.getInstance(activity).getCurrentCity() != null) {
            cityName = LocationService.getInstance(activity).getCurrentCity().name;
        }
        if (address != null && cityName != null) {
            try {
                GeoCodeOption geoOption = new GeoCodeOption()
                        .city(cityName).address(address);
                geoCoder.geocode(geoOption);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests only the areas not yet covered, tagged with a new requestId; when buildSearchBounds
     * finds nothing uncovered it re-filters the cache instead.
     */
    private void searchNearby() {
        showLoading(true);
        DebugSettings.onAppResume();
        ArrayList<ViewportRect> rects = buildSearchBounds();
        if (!rects.isEmpty()) {
            searchController.search(currentKeyword, rects, mapLevel, ++requestId);
        } else {
            loadItemsAsync();
        }
    }

    /**
     * Without covered bounds it returns one rectangle for the viewport (centre plus width and
     * height in degrees). Otherwise it returns up to four strips of the union of covered area and
     * viewport lying outside the covered area: north and south span the union's full width, east
     * and west only the covered latitude range, and zero-size strips are dropped. An empty list
     * means the viewport is fully covered.
     */
    private ArrayList<ViewportRect> buildSearchBounds() {
        ArrayList<ViewportRect> rects = new ArrayList<ViewportRect>();
        LatLngBounds viewBounds = getViewBounds();
        LatLngBounds oldBounds = null != boundsBuilder ? boundsBuilder.build() : null;
        if (null == oldBounds) {
            ViewportRect rect = new ViewportRect();
            rect.setCenterLat(viewBounds.getCenter().latitude);
            rect.setCenterLng(viewBounds.getCenter().longitude);
            rect.setWidth(viewBounds.northeast.longitude - viewBounds.southwest.longitude);
            rect.setHeight(viewBounds.northeast.latitude - viewBounds.southwest.latitude);
            rects.add(rect);
        } else {
            double oldNorth = oldBounds.northeast.latitude;
            double oldSouth = oldBounds.southwest.latitude;
            double oldWest = oldBounds.southwest.longitude;
            double oldEast = oldBounds.northeast.longitude;
            double viewNorth = viewBounds.northeast.latitude;
            double viewSouth = viewBounds.southwest.latitude;
            double viewWest = viewBounds.southwest.longitude;
            double viewEast = viewBounds.northeast.longitude;
            // Example: covered lat 30.0–30.2, lng 120.0–120.2; view lat 30.1–30.3, lng
            // 120.1–120.3. North corners are (30.3, 120.3) and (30.2, 120.0), giving width 0.3 and
            // height 0.1, so the strip is kept.
            LatLng northEast = new LatLng(Math.max(oldNorth, viewNorth),
                    Math.max(oldEast, viewEast));
            LatLng northWest = new LatLng(oldNorth, Math.min(viewWest, oldWest));
            LatLngBounds northBounds = new LatLngBounds.Builder().include(northEast).include(northWest).build();
            ViewportRect northRect = new ViewportRect();
            northRect.setCenterLat(northBounds.getCenter().latitude);
            northRect.setCenterLng(northBounds.getCenter().longitude);
            northRect.setWidth(northBounds.northeast.longitude - northBounds.southwest.longitude);
            northRect.setHeight(northBounds.northeast.latitude - northBounds.southwest.latitude);
            if (northRect.getHeight() != 0 && northRect.getWidth() != 0) {
                rects.add(northRect);
            }
            // South edge is min(30.0, 30.1) = 30.0, equal to oldSouth, so in the example this
            // strip has height 0 and is dropped.
            LatLng southEast = new LatLng(oldSouth, Math.max(oldEast, viewEast));
            LatLng southWest = new LatLng(Math.min(oldSouth, viewSouth), Math.min(viewWest, oldWest));
            LatLngBounds southBounds = new LatLngBounds.Builder().include(southEast).include(southWest).build();
            ViewportRect southRect = new ViewportRect();
            southRect.setCenterLat(southBounds.getCenter().latitude);
            southRect.setCenterLng(southBounds.getCenter().longitude);
            southRect.setWidth(southBounds.northeast.longitude - southBounds.southwest.longitude);
            southRect.setHeight(southBounds.northeast.latitude - southBounds.southwest.latitude);
            if (southRect.getHeight() != 0 && southRect.getWidth() != 0) {
                rects.add(southRect);
            }
            // East spans oldSouth to oldNorth and oldEast to max(oldEast, viewEast); in the
            // example 120.2–120.3 by 30.0–30.2, so it is kept.
            LatLng eastEast = new LatLng(oldNorth, Math.max(oldEast, viewEast));
            LatLng eastWest = new LatLng(oldSouth, oldEast);
            LatLngBounds eastBounds = new LatLngBounds.Builder().include(eastEast).include(eastWest).build();
            ViewportRect eastRect = new ViewportRect();
            eastRect.setCenterLat(eastBounds.getCenter().latitude);
            eastRect.setCenterLng(eastBounds.getCenter().longitude);
            eastRect.setWidth(eastBounds.northeast.longitude - eastBounds.southwest.longitude);
            eastRect.setHeight(eastBounds.northeast.latitude - eastBounds.southwest.latitude);
            if (eastRect.getHeight() != 0 && eastRect.getWidth() != 0) {
                rects.add(eastRect);
            }
            // West spans min(viewWest, oldWest) to oldWest; in the example both are 120.0, width
            // 0, so it is dropped and two rectangles remain.
            LatLng westEast = new LatLng(oldNorth, oldWest);
            LatLng westWest = new LatLng(oldSouth, Math.min(viewWest, oldWest));
            LatLngBounds westBounds = new LatLngBounds.Builder().include(westEast).include(westWest).build();
            ViewportRect westRect = new ViewportRect();
            westRect.setCenterLat(westBounds.getCenter().latitude);
            westRect.setCenterLng(westBounds.getCenter().longitude);
            westRect.setWidth(westBounds.northeast.longitude - westBounds.southwest.longitude);
            westRect.setHeight(westBounds.northeast.latitude - westBounds.southwest.latitude);
            if (westRect.getHeight() != 0 && westRect.getWidth() != 0) {
                rects.add(westRect);
            }
        }
        return rects;
    }

    /**
     * Debounce: any pending refresh is removed and a new one posted 400 ms out, so only the last
     * of several quick movements acts. needRefresh true (viewport covered) selects MSG_INIT for
     * local filtering; false selects MSG_SHOW_LOADING for a server search.
     */
    private void scheduleRefresh(boolean needRefresh) {
        if (refreshHandler != null) {
            refreshHandler.removeMessages(MSG_REFRESH);
            Message msg = Message.obtain();
            msg.what = MSG_REFRESH;
            msg.arg1 = needRefresh ? MSG_INIT : MSG_SHOW_LOADING;
            refreshHandler.sendMessageDelayed(msg, 400);
        }
    }

    private void loadItemsAsync() {
        // Queued on the single-thread executor, which shows loading and starts a worker; the
        // filtering itself runs on loadItemsInBackground's own thread.
        executor.execute(new Runnable() {

            @Override
            public void run() {
                showLoading(true);
                loadItemsInBackground();
            }
        });
    }

    /**
     * Copies the items of allItems whose position is inside the current view box into a new list,
     * under the allItems lock so additions from onResults cannot interleave.
     */
    private ArrayList<ShopProduct> getItemsInBounds() {
        LatLngBounds bounds = getViewBounds();
        ArrayList<ShopProduct> visibleItems = new ArrayList<ShopProduct>();
        synchronized (allItems) {
            for (int i = 0; i < allItems.size(); i++) {
                ShopProduct item = allItems.get(i);
                LatLng lngLat = new LatLng(item.getLat(), item.getLng());
                if (bounds.contains(lngLat)) {
                    visibleItems.add(item);
                }
            }
        }
        return visibleItems;
    }

    private void showLoading(final boolean visibility) {
        if (activity != null) {
            // Posts to the UI thread, so worker threads may call it; the loading line and slide
            // line are shown alternately, never both.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (visibility) {
                        loadingLayout.setVisibility(View.VISIBLE);
                        slideLine.setVisibility(View.GONE);
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        slideLine.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    private void setLoading2(boolean b) {
        showLoading(b);
    }

    private void setupMapListeners() {
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng arg0) {
                // A released searchController is rebuilt here with resultListener.
                if (null == searchController) {
                    searchController = new PoiSearchLoader(resultListener);
                }
                if (null != markerController) {
                    markerController.dismissPopups();
                }
                if (null != searchBox) {
                    searchBox.collapse();
                }
            }

            @Override
            public boolean onMapPoiClick(MapPoi arg0) {
                return false;
            }
        });
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                // Markers with negative zIndex, such as the geocoded-address marker, are ignored;
                // returning true consumes every marker click either way.
                if (marker.getZIndex() >= 0) {
                    markerController.onMarkerClick(marker);
                }
                return true;
            }
        });
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status) {
        super.onMapStatusChangeStart(status);
        // As movement begins, popups are dismissed and the search box collapsed on the UI thread;
        // the search box is only touched while markerController still exists.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (null != markerController) {
                    markerController.dismissPopups();
                    if (null != searchBox) {
                        searchBox.collapse();
                    }
                }
            }
        });
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus status) {
        if (null != baiduMap) {
            if (centerOnLocation) {
                centerOnLocation = false;
            }
            // Schedules a refresh only when not suspended and zoom is above 5.0, so very
            // zoomed-out views never search. suspended is set true afterwards in every case, so
            // later finishes are ignored until it is cleared again.
            if (!suspended) {
                if (baiduMap.getMapStatus().zoom > 5.0F) {
                    boolean isWithin = isViewportWithinBounds();
                    AppLog.log(isWithin);
                    scheduleRefresh(isWithin);
                }
            }
            suspended = true;
        }
    }

    /**
     * cancel decides whether the user may dismiss the dialog: false when onLocationUpdate needs a
     * label before searching. The dialog lists each configured gas type's value and saves the
     * chosen entry's key as the label.
     */
    private void showGasDialog(boolean cancel) {
        if (gasDialog == null) {
            final ArrayList<GasConfigBean> gasConfigs = gasConfigManager.loadGasConfigs();
            String[] gasTypes = new String[gasConfigs.size()];
            for (int i = 0; i < gasConfigs.size(); i++) {
                gasTypes[i] = gasConfigs.get(i).value;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            gasDialog = builder.setTitle(R.string.map_choose_gas_lable)
                    .setItems(gasTypes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String label = gasConfigs.get(which).key;
                                    gasTypeText.setText(gasConfigs.get(which).value);
                                    gasConfigManager.setLabel(label);
                                    // Nothing shown means no cache to reuse, so search the server;
                                    // otherwise clear and re-filter cached items for the new gas
                                    // type.
                                    if (visibleItems == null || visibleItems.isEmpty()) {
                                        searchNearby();
                                    } else {
                                        clearMarkers();
                                        visibleItems.clear();
                                        loadItemsInBackground();
                                    }
                                }
                            }
                    ).create();
        }

        if (!gasDialog.isShowing()) {
            gasDialog.show();
            if (!cancel) {
                gasDialog.setCancelable(false);
            } else {
                gasDialog.setCancelable(true);
            }
        }
    }

    private void hideFilter() {
        filterContainer.setVisibility(View.GONE);
    }

    @Override
    public void onValuesChanged(HashMap<String, ArrayList<String>> valuesMap) {
        // Applying filters discards the whole cache and covered bounds before building rectangles,
        // so buildSearchBounds returns the full viewport rather than strips; the new requestId
        // keeps older responses from being shown.
        hideFilter();
        setLoading2(true);
        clearMarkers();
        synchronized (allItems) {
            allItems.clear();
        }
        clearResults();
        searchController.updateRects(buildSearchBounds());
        searchController.searchWithFilter(mapLevel, valuesMap, ++requestId);
    }

    /**
     * Clears what is shown and the covered bounds but keeps allItems, so later local filtering can
     * still return earlier items; onValuesChanged clears allItems itself.
     */
    private void clearResults() {
        visibleItems.clear();
        markerController.clearMarkers();
        boundsBuilder = null;
    }

    /**
     * Runs on the UI thread and stops early once the activity is gone. Only type-3 filters matter:
     * type 5 keeps their first item for brand filtering, and types 1 and 4 build the filter panel
     * once, so later filter lists do not replace an existing panel.
     */
    private void showFilterViews(final ArrayList<FilterData> filters) {
        if (filters == null || activity == null)
            return;
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                for (FilterData filter : filters) {
                    if (activity == null)
                        break;
                    if (filter.getFilterType() == 3 && mapLevel == 5) {
                        filterData = filter.getItems().get(0);
                    }
                    if (filter.getFilterType() == 3 && (mapLevel == 1 || mapLevel == 4)) {
                        if (advanceFilterView == null) {
                            filterContainer.removeAllViews();
                            advanceFilterView = new CarLifeAdvanceFilterView(activity);
                            advanceFilterView.setData(filter);
                            advanceFilterView.setFilterValueCallback(NearbyServiceMapController.this);
                            advanceFilterView.setHideFitlerViewCallback(new CarLifeAdvanceFilterView.HideFilterViewCallback() {

                                @Override
                                public void onHide() {
                                    hideFilter();
                                }
                            });
                            filterContainer.addView(advanceFilterView);
                        }
                    }
                }
            }
        });
    }

    /**
     * Sorts the given list in place by distance from location, keeps the nearest ten as
     * visibleItems and animates the camera over 1000 ms to fit them. The comparator truncates the
     * distance difference to int, so items less than one unit apart compare equal. The local
     * builder only drives the camera; the boundsBuilder field, built from everything cached,
     * shapes the loader's rectangles.
     */
    protected void sortAndShow(List<ShopProduct> items) {
        Collections.sort(items, new Comparator<ShopProduct>() {

            @Override
            public int compare(ShopProduct lhs, ShopProduct rhs) {
                return (int) (MapUtils.distanceToLatLng(location, new LatLng(lhs.getLat(), lhs.getLng())) - MapUtils
                        .distanceToLatLng(location, new LatLng(rhs.getLat(), rhs.getLng())));
            }
        });
        visibleItems = new ArrayList<ShopProduct>(items.subList(0,
                Math.min(10, items.size())));
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        for (ShopProduct item : visibleItems) {
            boundsBuilder.include(new LatLng(item.getLat(), item.getLng()));
        }
        baiduMap.animateMapStatus(MapStatusUpdateFactory
                .newLatLngBounds(boundsBuilder.build()), 1000);
        // The rectangles come from the viewport as it stands when this runs, while the camera
        // animation is only starting.
        if (null != searchController) {
            searchController.updateRects(buildSearchBounds());
        }
    }

    @Override
    public void onMapLoaded() {
        super.onMapLoaded();

        // Places the scale control at the left margin just above the slide line's bottom bar, then
        // replays the last known location through onLocationUpdate so the first search starts once
        // the map can be projected.
        final int bottomPadding = activity.getResources().getDimensionPixelOffset(R.dimen.map_scale_contorl_margin_bottom);
        final int leftPadding = activity.getResources().getDimensionPixelOffset(R.dimen.map_scale_contorl_margin_left);
        final int yPosition = mapView.getBottom() - slideLine.getBottomLineHeight() - bottomPadding;
        mapView.setScaleControlPosition(new Point(leftPadding, yPosition));
        LocationInfo locationInfo = LocationService.getInstance(activity).getLocationInfo();
        if (locationInfo != null) {
            BDLocation bdlocation = locationInfo.getLocation();
            if (bdlocation != null) {
                onLocationUpdate(bdlocation);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles request 109 from the brand chooser for type 5. The chosen brands are remembered;
        // when the type-3 filter item is known, their ids as strings under that item's key are
        // applied like a filter change, otherwise they are only stored.
        if (resultCode == Activity.RESULT_OK && mapLevel == 5
                && requestCode == 109) {
            choosedBrands = data.getParcelableArrayListExtra("choosed_brands");
            if (choosedBrands != null && filterData != null) {
                ArrayList<String> brandIds = new ArrayList<String>();
                for (Car4SBrandBean brand : choosedBrands) {
                    brandIds.add(String.valueOf(brand.id));
                }
                HashMap<String, ArrayList<String>> valuesMap = new HashMap<String, ArrayList<String>>();
                valuesMap.put(filterData.getKey(), brandIds);
                onValuesChanged(valuesMap);
            }
        }
    }
}
