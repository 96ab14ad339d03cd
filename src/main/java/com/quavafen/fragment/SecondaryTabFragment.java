/*
 * Shows a secondary tab strip and a swipeable pager for the one service item passed in through the
 * fragment arguments. The view and adapter are built in onCreateView, but the tabs are filled
 * lazily in loadTabs the first time the page is shown. loadTabs feeds the same tabList to the
 * adapter, the page-change listener and the MagicIndicator navigator, then binds the indicator to
 * the pager. EventBus status events switch to the tab with a matching key. Activity results and
 * fullscreen queries go to the adapter's current child page.
 */
package com.quavafen.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quavafen.stats.StatsReporter;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.util.display.StatusBarUtils;
import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.event.StatusCodeHolder;
import com.quavafen.quavafen.R;
import com.quavafen.quavafen.View.JudgeHorizontalScrollViewPager;
import com.quavafen.quavafen.CommonStatisticsController;
import com.quavafen.quavafen.adapter.ServiceTabAdapter;
import com.quavafen.theme.ThemeManager;
import com.quavafen.view.component.CarNoDataView;
import com.quavafen.view.component.MultiTabFrameLayout;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 服务二级Tab/福利Tab
 */
public class SecondaryTabFragment extends BaseFragment {

    /**
     * Created in initPagerAndIndicator, so it is null until the view exists; onActivityResult and
     * isFullscreen check for that.
     */
    private ServiceTabAdapter adapter;
    /**
     * Shared by the adapter, the page-change listener, the navigator's count and titles, and
     * onTabJump, so all of them read the same list.
     */
    private ArrayList<ServiceItemInfo> tabList;

    private MagicIndicator magicIndicator;
    private JudgeHorizontalScrollViewPager viewPager;

    private CarNoDataView noDataView;

    private ServiceItemInfo serviceItem2;

    /**
     * Stays false until a non-empty tab list has been bound, so onPageShow keeps retrying until a
     * load succeeds.
     */
    private boolean tabLoaded = false;

    private View rootView;

    /**
     * The service item goes into the Bundle as a Serializable, so ServiceItemInfo must be
     * serializable for the arguments to be saved and restored.
     */
    public static SecondaryTabFragment newInstance(ServiceItemInfo serviceItem2, int launchTab) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_service", serviceItem2);
        bundle.putInt("extra_position", launchTab);
        SecondaryTabFragment tabFragment = new SecondaryTabFragment();
        tabFragment.setArguments(bundle);
        return tabFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, not just the view's, and paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_secondarytab_layout, container, false);
        // Reset on every new view, so a recreated view rebuilds its tabs on the next onPageShow.
        tabLoaded = false;

        parseLaunchParams();

        initPagerAndIndicator();

        return rootView;
    }

    @Override
    public void onPageShow() {
        super.onPageShow();

        // Tabs are built on first show rather than in onCreateView, and only once per view.
        if (!tabLoaded)
            loadTabs();
    }

    private void parseLaunchParams(){
        View statusBar = rootView.findViewById(R.id.status_bar);
        // Sizes the placeholder to the system status bar height at full width, so content starts
        // below the status bar.
        statusBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight(getResources())));
        statusBar.setVisibility(View.VISIBLE);

        //nodata view
        noDataView = (CarNoDataView)rootView.findViewById(R.id.no_data_view);
        // The retry button runs the same load as onPageShow.
        noDataView.setRefrshBtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTabs();
            }
        });
    }

    private void showNoData(){
        if(noDataView != null)
            noDataView.setNoDataType(1);
    }

    private void hideNoData(){
        // Only changes visibility when the view is currently shown.
        if(noDataView != null && noDataView.getVisibility() == View.VISIBLE)
            noDataView.setVisibility(View.GONE);
    }

    private void initPagerAndIndicator() {
        LinearLayout tabLayout = (LinearLayout) rootView.findViewById(R.id.actionbar_menu_container);

        // Uses the child fragment manager, so each tab page is nested inside this fragment and is
        // restored along with it.
        adapter = new ServiceTabAdapter(getChildFragmentManager(), tabLayout);

        magicIndicator = (MagicIndicator)rootView.findViewById(R.id.secondary_magic_indicator);
        viewPager = (JudgeHorizontalScrollViewPager)rootView.findViewById(R.id.secondary_view_page);
    }

    private void loadTabs() {
        // Read again from the arguments on every attempt; a null service item returns without
        // showing or hiding the no-data view.
        serviceItem2 = (ServiceItemInfo) getArguments().get("extra_service");

        if(serviceItem2 != null){
            tabList = serviceItem2.getSecondary_tab_list();

            if(tabList != null && !tabList.isEmpty()){
                // Set before binding, so later onPageShow calls and retries do not build the tabs
                // a second time.
                tabLoaded = true;
                hideNoData();

                //记录点击
                if (tabList.get(0) != null) {
                    // ViewPager does not call onPageSelected for the page shown first, so the
                    // first tab's click is logged here.
                    CommonStatisticsController.getInstance().logClick("CZFP",tabList.get(0).getName());
                }
                adapter.setData(tabList);

                // A limit equal to the tab count keeps every page alive; with 4 tabs, none is
                // destroyed while swiping between them.
                viewPager.setOffscreenPageLimit(tabList.size());
                viewPager.setAdapter(adapter);
                viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener () {
                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);
                        // The event name is 1-based: selecting position 2 reports "fulitab_3".
                        StatsReporter.reportEvent(getContext(), String.format("fulitab_%s", position + 1));

                        // Guards against a position past the end of the list before reading the
                        // tab name.
                        if (tabList !=null && tabList.size()>position) {
                            CommonStatisticsController.getInstance().logClick("CZFP",tabList.get(position).getName());
                        }
                    }
                });

                // Runs after the pager has its adapter, because the indicator is bound to that
                // pager.
                initMagicIndicator();
            }else{
                showNoData();
            }
        }
    }

    /**
     * 初始化指示条
     */
    private void initMagicIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return (tabList == null) ? 0 : tabList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {

                // Each title is inflated from the app layout with no parent and filled from the
                // tab at the same position.
                MultiTabFrameLayout tabFrameLayout = (MultiTabFrameLayout) LayoutInflater.from(getAppContext()).inflate(R.layout.secondarytab_item_main_icon_tab, null);
                tabFrameLayout.setInfo(tabList.get(position));

                tabFrameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tapped title moves the pager, and the indicator then follows through
                        // the binding below.
                        if (viewPager != null)
                            viewPager.setCurrentItem(position);
                    }
                });

                return tabFrameLayout;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // Height, radius and offset are given in dp and converted to pixels for the
                // current screen.
                indicator.setLineHeight(DensityUtils.dip2px(2.0f));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setRoundRadius(DensityUtils.dip2px(33.3f));
                // Uses the theme color when one is set; a missing value, or one Color.parseColor
                // rejects, falls back to the same fixed color.
                if(TextUtils.isEmpty(ThemeManager.getInstance().getThemeValue("secondary_tab_indicator"))){
                    indicator.setColors(-9914113);
                }else{
                    try {
                        indicator.setColors(Color.parseColor(ThemeManager.getInstance().getThemeValue("secondary_tab_indicator")));
                    }catch (Exception e){
                        indicator.setColors(-9914113);
                    }
                }
                indicator.setMode(1);
                indicator.setYOffset(DensityUtils.dip2px(8.0f));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);

        LinearLayout titleContainer = commonNavigator.getTitleContainer();
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        // Forwards the pager's scroll and selection callbacks to the indicator, so the line tracks
        // swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager);

        // Applies the themed background to the action bar once the tabs are built.
        ThemeManager.getInstance().applyViewBackground(rootView.findViewById(R.id.actionbar_content),"new_actionbar_backgroud");
    }

    /**
     * Delivered on the main thread because it changes the pager's current item.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabJump(StatusCodeHolder statusCodeHolder){
        if(statusCodeHolder != null){
            int key = statusCodeHolder.getStatus();
            // Negative keys are ignored and the first tab whose key matches wins; with tab keys 3
            // and 7, key 7 selects index 1, and an unknown key leaves the page as it is.
            if(tabList != null && key >= 0){
                for(int index = 0; index < tabList.size(); index++){
                    ServiceItemInfo itemInfo = tabList.get(index);
                    if(itemInfo != null && itemInfo.getKey() == key){
                        viewPager.setCurrentItem(index);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the page currently shown, so the child that started the request receives
        // it.
        if (adapter != null && adapter.getCurrentFragment() != null) {
            adapter.getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean isFullscreen() {
        // Fullscreen follows the visible child page and falls back to the base behavior before the
        // adapter or a page exists.
        if (adapter != null && adapter.getCurrentFragment() != null){
            return adapter.getCurrentFragment().isFullscreen();
        }
        return super.isFullscreen();
    }
}
