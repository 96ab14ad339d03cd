/*
 * Drives a traffic map screen with keyword search, a sliding traffic notice panel and a toggle
 * between normal and drive mode. The constructor calls initContainer, which looks up the views and
 * wires the click and search callbacks, so searchBox and the other view fields are set from then
 * on. setupActionBar must run before a keyword is picked, because it creates the searchHistory
 * that onKeywordSelected writes to. A picked keyword is geocoded, the map animates to the result,
 * and the marker waits in pendingMarker until onMapStatusChangeFinish adds it. The normalMode and
 * trafficNoticeShown flags record which way the next tap on each toggle button goes.
 */
package com.quavafen.carlife.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.quavafen.carlife.map.marker.SearchHistory;
import com.quavafen.carlife.map.view.CompMapSearchBox;
import com.quavafen.carlife.map.view.MapSearchTipView;
import com.quavafen.carlife.type.CarlifeTypeNames;
import com.quavafen.location.locator.LocationService;
import com.quavafen.quavafen.R;
import com.quavafen.view.component.CompActionBar;

import java.util.ArrayList;

/**
 * 路况地图：关键字搜索、路况提示与行车模式
 */

public class MapController extends BaseMapHelper implements CompMapSearchBox.SearchKeyCallback {

    /**
     * 动画的持续时间
     */
    private static final int ANIMATION_DURATION = 300;

    /**
     * 搜索框
     */
    private CompMapSearchBox searchBox;

    /**
     * 搜索关键字提示窗口
     */
    private MapSearchTipView searchTipView;

    /**
     * 标题控件
     */
    private CompActionBar actionBar;

    /**
     * “行车模式”（普通模式、行车模式）动作按钮
     */
    private View driveModeButton;

    /**
     * “行车模式”（普通模式、行车模式）文字
     */
    private TextView driveModeLabel;

    /**
     * 展开、关闭路况提示的按钮
     */
    private TextView trafficNoticeButton;

    /**
     * 路况提示的容器
     */
    private View trafficNoticeView;

    /**
     * 历史搜索
     */
    private SearchHistory searchHistory;

    /**
     * 行车模式
     */
    private volatile boolean normalMode = true;

    /**
     * 等待添加的标注
     */
    private OverlayOptions pendingMarker;

    /**
     * 路况提示框初始状态：显示
     */
    private boolean trafficNoticeShown = true;

    /**
     * 定位图标
     */
    private BitmapDescriptor myLocationIcon;

    /**
     * initContainer runs right after the base constructor, so the view fields below are null only
     * during construction; mapContainer must hold every view id that initContainer looks up.
     */
    public MapController(Activity activity, MapView mapView, ViewGroup mapContainer) {
        super(activity, mapView);

        initContainer(mapContainer);
    }

    /**
     * With no keys the title comes from CarlifeTypeNames for type 21, otherwise keys[0] is cast to
     * String and used as the title. Passing 0 clears both menu item drawables. The SearchHistory
     * built here is scoped to city code 21 and shared with searchBox, so this needs searchBox from
     * initContainer.
     */
    @Override
    public void setupActionBar(CompActionBar bar, Object... keys) {
        actionBar = bar;
        if (keys == null || keys.length < 1) {
            actionBar.setTitle(CarlifeTypeNames.getTypeName(activity, 21));
        } else {
            String title = (String) keys[0];
            actionBar.setTitle(title);
        }
        actionBar.setMenuItemDrawable(0);
        actionBar.setMenuItem1Drawable(0);
        searchHistory = new SearchHistory(activity);
        searchHistory.setCityCode(21);
        searchBox.setSearchHistoryController(searchHistory);
    }

    /**
     * Every location update stores the fix, refreshes, and resets the zoom to level 16. It also
     * gives the GPS city name to the search box, which geocodeAddress later reads as the city to
     * search in.
     */
    @Override
    public void onLocationUpdate(BDLocation location) {
        this.location = location;
        refresh();

        MapStatusUpdate zoom = MapStatusUpdateFactory.zoomTo(16.0f);
        baiduMap.setMapStatus(zoom);
        searchBox.setCityName(LocationService.getInstance(activity).getGpsCity().name);
    }

    /**
     * The scale control's y is the map view's bottom minus the bottom-margin dimension, e.g.
     * bottom 1200 px and margin 150 px give y = 1050. Its x is the left margin.
     * mapView.getBottom() is read once the map has loaded, not in the constructor.
     */
    @Override
    public void onMapLoaded() {
        super.onMapLoaded();

        // 调整比例尺的位置
        int bottom = activity.getResources().getDimensionPixelOffset(R.dimen.map_scale_contorl_has_buttom_margin_bottom);
        int left = activity.getResources().getDimensionPixelOffset(R.dimen.map_scale_contorl_margin_left);
        int position = mapView.getBottom() - bottom;
        mapView.setScaleControlPosition(new Point(left, position));
    }

    /**
     * Returns true when this call closed something. A showing search box popup is dismissed first.
     * Only if there was none is a visible tip view hidden. Otherwise it returns false and nothing
     * changes.
     */
    @Override
    public boolean isReady() {
        boolean result = false;
        if (searchBox != null) {
            result = searchBox.dismissIfShowing();
        }
        if (result) {
            return result;
        }
        if (searchTipView != null && searchTipView.getVisibility() == View.VISIBLE) {
            searchTipView.setVisibility(View.GONE);

            return true;
        }
        return result;
    }

    @Override
    protected void initContainer(ViewGroup container) {
        container.findViewById(R.id.map_traffic_drive_mode_bt).setVisibility(View.VISIBLE);
        container.findViewById(R.id.map_traffic_notice_layout).setVisibility(View.VISIBLE);
        container.findViewById(R.id.map_bottom_slideline).setVisibility(View.GONE);

        container.findViewById(R.id.map_bottom_loadingline).setVisibility(View.GONE);

        // 加油品牌
        final View gasTypeText = container.findViewById(R.id.map_setgas_type_text);
        // The gas-type text is faded out only if it is visible. It becomes GONE only in
        // onAnimationEnd, so it keeps its layout space until the fade has played.
        if (gasTypeText.getVisibility() == View.VISIBLE) {
            gasTypeText.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    gasTypeText.setVisibility(View.GONE);
                }
            });
        }

        // 默认交通状况显示
        baiduMap.setTrafficEnabled(true);

        // 路况提示
        trafficNoticeView = container.findViewById(R.id.map_traffic_notice_view);
        trafficNoticeButton = container.findViewById(R.id.map_tranffic_bt);
        // The initial "hide" text and open icon match trafficNoticeShown starting as true.
        trafficNoticeButton.setText(R.string.map_traffic_notice_hide);
        trafficNoticeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.map_tranffic_bt_open, 0, 0);

        // 地图放大缩小按钮
        setZoomButtons((ImageView) container.findViewById(R.id.map_scale_bt_zoomin),
                (ImageView) container.findViewById(R.id.map_scale_bt_zoomout));

        // 关键字搜索
        searchBox = container.findViewById(R.id.map_location_comp_search_box);
        searchBox.setVisibility(View.VISIBLE);
        searchBox.setSearchKeyCallBack(this);

        // 关键字搜索提示窗口
        searchTipView = container.findViewById(R.id.map_search_tip_view);
        searchTipView.setSearchCallBack(this);

        // “行车模式”（普通、行车）
        driveModeLabel = container.findViewById(R.id.map_traffic_drive_mode_text);
        driveModeButton = container.findViewById(R.id.map_traffic_drive_mode_bt);
        driveModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // normalMode picks the direction of the toggle. Each branch flips the flag inside
                // the method it calls.
                if (normalMode) {
                    enterDriveMode();
                } else {
                    exitDriveMode();
                }
            }
        });

        // 路况提示按钮
        trafficNoticeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips as the slide starts, not when it ends, so a second tap during the
                // 300 ms slide acts on the new state.
                if (trafficNoticeShown) {
                    hideTrafficNotice();
                } else {
                    scheduleStatusCheck();
                }
            }
        });

        // 定位按钮
        final ImageButton locationButton = container.findViewById(R.id.map_location_my_position_button);
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recenters through refresh and also drops the keyboard and the search tips, so
                // the map is not covered.
                refresh();
                searchBox.hideKeyboard(activity);
                searchBox.hideTips();
            }
        });

        // One icon is built here and reused by both MyLocationConfiguration calls in
        // enterDriveMode and exitDriveMode.
        myLocationIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_location_my_position_in_map);
        setSearchTipView(searchTipView);
    }

    /**
     * 显示路况提示
     */
    private void scheduleStatusCheck() {
        // The view is made visible before the animation starts, or the slide-in could not be seen.
        // The slide runs from one parent width to the right back to x = 0.
        trafficNoticeView.setVisibility(View.VISIBLE);

        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(ANIMATION_DURATION);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                trafficNoticeButton.setText(R.string.map_traffic_notice_hide);
            }
        });

        trafficNoticeView.startAnimation(animation);
        trafficNoticeShown = true;
    }

    /**
     * 隐藏路况提示
     */
    private void hideTrafficNotice() {
        // Slides from x = 0 to one parent width to the right. GONE is set only in onAnimationEnd,
        // so the panel does not vanish before it has moved out.
        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(ANIMATION_DURATION);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                trafficNoticeView.setVisibility(View.GONE);
                trafficNoticeButton.setText(R.string.map_traffic_notice_show);
            }
        });

        trafficNoticeView.startAnimation(animation);
        trafficNoticeShown = false;
    }

    /**
     * 进入行车模式
     */
    private void enterDriveMode() {
        // 修改状态
        normalMode = false;

        // 修改定位图标模式
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.COMPASS, true, myLocationIcon));

        // 禁用手势
        baiduMap.getUiSettings().setZoomGesturesEnabled(false);
        // Zoom, rotate and scroll gestures are all turned off in drive mode. exitDriveMode turns
        // the same three back on.
        baiduMap.getUiSettings().setRotateGesturesEnabled(false);
        baiduMap.getUiSettings().setScrollGesturesEnabled(false);

        // 修改按钮
        driveModeLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.map_traffic_nomal_icon, 0, 0, 0);
        // The button now shows the normal-mode label, icon and text colour, because its next tap
        // returns to normal mode.
        driveModeButton.setBackgroundResource(R.drawable.map_traffic_normal_button_selector);
        driveModeLabel.setText(R.string.map_traffic_normal_mode);
        driveModeLabel.setTextColor(activity.getResources().getColor(R.color.normal_text_color));
    }

    /**
     * 退出行车模式
     */
    private void exitDriveMode() {
        // 修改状态
        normalMode = true;

        // 修改定位图标模式
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, myLocationIcon));

        // 修改水平、垂直角度
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder(baiduMap
                .getMapStatus()).overlook(0).rotate(0).build());
        // The new status is built from a copy of the current status with only overlook and rotate
        // reset to 0. This flattens and north-aligns the map but keeps its target and zoom.
        baiduMap.setMapStatus(mapStatusUpdate);

        // 恢复手势
        baiduMap.getUiSettings().setZoomGesturesEnabled(true);
        baiduMap.getUiSettings().setRotateGesturesEnabled(true);
        baiduMap.getUiSettings().setScrollGesturesEnabled(true);

        // 修改按钮
        driveModeButton.setBackgroundResource(R.drawable.map_traffic_drive_button_selector);
        driveModeLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.map_traffic_drive_icon, 0, 0, 0);
        driveModeLabel.setText(R.string.map_traffic_drive_mode);
        // The drive-mode label is shown in white, because the next tap enters drive mode.
        driveModeLabel.setTextColor(Color.WHITE);
    }

    /**
     * searchHistory.addEntry ignores empty and repeated keywords. The adapter is notified
     * afterwards so the history list shows any new entry.
     */
    @Override
    public void onKeywordSelected(String keyword) {
        geocodeAddress(keyword);
        searchHistory.addEntry(keyword);
        searchBox.getHistoryAdapter().notifyDataSetChanged();
    }

    /**
     * 将地址解析成坐标
     */
    private void geocodeAddress(String address) {
        // Loading is switched on before the request. The result listener switches it off whatever
        // the outcome.
        setLoading(true);
        final GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
                // not used
            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                setLoading(false);
                // A null result or any error code other than NO_ERROR gives the no-data toast.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    showToast(activity.getString(R.string.map_search_nodata));
                } else {
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
                    // The marker is only stored, not added. onMapStatusChangeFinish adds it once
                    // the animateMapStatus move above has finished. zIndex -1 and the resolved
                    // address go with it as the title.
                    pendingMarker = new MarkerOptions().position(result.getLocation())
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_location_position_mark_selected))
                            .zIndex(-1).title(result.getAddress());
                    geoCoder.destroy();
                }
            }
        });

        // The request is sent only when both the address and the search box's city name, set in
        // onLocationUpdate, are non-null. Drive mode is then exited in every case, which restores
        // gestures and a flat, unrotated map.
        if (address != null && searchBox.getCityName() != null) {
            geoCoder.geocode(new GeoCodeOption().city(searchBox.getCityName()).address(address));
        }

        // 退出“行车模式”
        exitDriveMode();
    }

    /**
     * Clears the loading state and hides the search tips.
     */
    @Override
    public void registerSensor() {
        setLoading(false);
        searchBox.hideTips();
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
        // Collapses the search box as soon as the map starts to move.
        super.onMapStatusChangeStart(mapStatus);

        searchBox.collapse();
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        super.onMapStatusChangeFinish(mapStatus);
        // The pending marker is added once and then cleared, so later map moves do not add it
        // again.
        if (pendingMarker != null) {
            baiduMap.addOverlay(pendingMarker);
            pendingMarker = null;
        }
    }

    @Override
    public void onSearchSubmitted(ArrayList<SuggestionResult.SuggestionInfo> suggestionInfoList, String searchKey) {
        // A non-empty suggestion list shows the tip view. A null or empty list turns loading on
        // instead. In both cases the list, the key and the city are passed to showSuggestions.
        if (suggestionInfoList != null && !suggestionInfoList.isEmpty()) {
            searchTipView.setVisibility(View.VISIBLE);
        } else {
            setLoading(true);
        }
        searchTipView.showSuggestions(suggestionInfoList, searchKey, searchBox.getCityName());
    }

}
