/*
 * Builds the carlife home page and keeps it in step with the current city. onCreateView wires the
 * top bar, the header, an info list appended under the header and the headline pager.
 * onViewCreated then registers cityHandler with LocationService, creates the CarlifeServiceClient
 * and starts the home and headline loads; their callbacks fill the views only while getView() is
 * non-null. Scrolling fades the bar and toggles the service entry. pageShown, set by onPageShow
 * and onPageHide, gates the header's resume and the banner start. onDestroyView releases the
 * handler, the entry click listener, the loader and the header.
 */
package com.quavafen.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quavafen.carlife.bean.CarlifeBean;
import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.carlife.list.view.InfoListAdapter;
import com.quavafen.carlife.net.CarlifeServiceClient;
import com.quavafen.carlife.search.CLSearchBar;
import com.quavafen.carlife.view.CarlifeHeadLineStatusView;
import com.quavafen.carlife.view.CarlifeScrollView;
import com.quavafen.carlife.view.ClHomeHeaderView;
import com.quavafen.headline.ServiceEntryManager;
import com.quavafen.headline.adapter.CarlifeHeadlineListPagerAdapter;
import com.quavafen.headline.feed.HeadlineLoader;
import com.quavafen.headline.model.HeadlineHomeBean;
import com.quavafen.location.city.CityInfo;
import com.quavafen.location.locator.LocationInfo;
import com.quavafen.location.locator.LocationService;
import com.quavafen.quavafen.R;

/**
 * The main tab "carlife" (首页): the top bar (city, gifts) over a scroll view holding the home
 * header (banners, icon rows, ad page) and the info feed rows loaded by
 * CarlifeServiceClient.requestHomeData, and the headline channels below them. The home reloads
 * when the current city changes, whether the user chose it in CityListActivity or the location
 * found it.
 */
public class CarlifeFragment extends BaseFragment {

    /** Request code of CityListActivity, started by the top bar's city button. */
    public static final int REQUEST_CODE_CITY = 110;
    /** LocationService's message of a changed current city. */
    private static final int MSG_CURRENT_CITY_CHANGED = 120000;

    private CLSearchBar searchBar;
    private CarlifeScrollView scrollView;
    private View headLayout;
    private ClHomeHeaderView headerView;
    /**
     * Serves both as the list's adapter and as its item click listener; it receives the client as
     * its listener in onViewCreated.
     */
    private InfoListAdapter infoAdapter;
    private ViewPager headlinePager;
    private CarlifeHeadlineListPagerAdapter headlineAdapter;

    /**
     * Created in onViewCreated; loadHomeData, which cityHandler also runs, needs it to be set.
     */
    private CarlifeServiceClient client;
    /**
     * Kept so onDestroyView can cancel the pending headline request.
     */
    private HeadlineLoader headlineLoader;
    /**
     * Starts true, so a page that is resumed before any onPageShow call still resumes its header;
     * onPageShow and onPageHide keep it current afterwards.
     */
    private boolean pageShown = true;

    /**
     * Bound to the main looper, so the reload triggered by a city change writes views on the UI
     * thread; onActivityResult relies on LocationService sending this message after
     * setCurrentCity.
     */
    private Handler cityHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Ignored once the view is gone, since showCityName and the reload write into views.
            if (msg.what == MSG_CURRENT_CITY_CHANGED && getView() != null) {
                showCityName();
                loadHomeData();
            }
        }
    };

    /**
     * Packs the service item and the tab position into the arguments bundle, where a recreated
     * fragment finds them again.
     */
    public static BaseFragment newInstance(ServiceItemInfo serviceItemInfo, int position) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_SERVICE, serviceItemInfo);
        args.putInt(EXTRA_POSITION, position);

        CarlifeFragment fragment = new CarlifeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_carlife, container, false);

        searchBar = (CLSearchBar) root.findViewById(R.id.carlife_search_bar);
        searchBar.setFragment(this);
        // Transparent at first; onHomeScrolled raises the alpha as the header scrolls under the
        // bar.
        searchBar.setBackgroundAlpha(0);

        scrollView = (CarlifeScrollView) root.findViewById(R.id.carlife_scroll_view);
        headLayout = root.findViewById(R.id.headLayout);
        headerView = (ClHomeHeaderView) root.findViewById(R.id.carlife_home_header);
        // The info rows follow the header; inside the scroll view their list shows all of them.
        ListView infoListView = new ListView(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // AT_MOST with a huge size makes the list measure every row and take their full
                // height instead of one screen's worth; the shift by 2 keeps the size clear of the
                // two mode bits that MeasureSpec packs into the int.
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            }
        };
        infoAdapter = new InfoListAdapter(getContext());
        infoListView.setAdapter(infoAdapter);
        infoListView.setOnItemClickListener(infoAdapter);
        ((ViewGroup) headLayout).addView(infoListView);
        CarlifeHeadLineStatusView statusView = (CarlifeHeadLineStatusView) root.findViewById(R.id.carlife_headline_status);
        statusView.setShowType(CarlifeHeadLineStatusView.TYPE_HEADLINE);

        headlinePager = (ViewPager) root.findViewById(R.id.headline_home_page);
        // Uses the child fragment manager, so the channel pages live and die with this fragment.
        headlineAdapter = new CarlifeHeadlineListPagerAdapter(getChildFragmentManager());
        headlinePager.setAdapter(headlineAdapter);

        // The pager fills the scroll view, so the header scrolls out entirely and the lists take
        // the drags; its pages start below the top bar.
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Example: a scroll view laid out from top 0 to bottom 1700 gives height 1700,
                // which the pager takes once; later layouts with the same height change nothing,
                // which keeps this from looping.
                final int height = bottom - top;
                if (height > 0 && headlinePager.getLayoutParams().height != height) {
                    // Posted so the new height is applied after the current layout pass rather
                    // than from inside it.
                    headlinePager.post(new Runnable() {
                        @Override
                        public void run() {
                            headlinePager.getLayoutParams().height = height;
                            headlinePager.setPadding(0, searchBar.getHeight(), 0, 0);
                            headlinePager.requestLayout();
                        }
                    });
                }
            }
        });
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                onHomeScrolled(scrollY);
            }
        });

        // The shared manager holds this fragment's listener until onDestroyView clears it; an
        // entry tap calls resetCurrentFragment on the headline adapter.
        ServiceEntryManager.getInstance().setClickListener(new ServiceEntryManager.OnEntryClickListener() {
            @Override
            public void onEntryClick() {
                if (headlineAdapter != null) {
                    headlineAdapter.resetCurrentFragment();
                }
            }
        });

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LocationService locationService = LocationService.getInstance(getContext());
        // Registered before any load starts, so a city change during the first requests still
        // reaches the page.
        locationService.registerHandler(MSG_CURRENT_CITY_CHANGED, cityHandler);
        showCityName();

        // The client must exist before loadHomeData runs, and the adapter takes it as its
        // listener.
        client = new CarlifeServiceClient();
        infoAdapter.setListener(client);
        loadHomeData();
        loadHeadlines();

        // This callback only refreshes the shown name; reloading is left to cityHandler.
        locationService.requestLocation(new LocationService.LocationCallback() {
            @Override
            public void onLocationReceived(LocationInfo locationInfo) {
                if (getView() != null) {
                    showCityName();
                }
            }
        });
    }

    private void showCityName() {
        CityInfo city = LocationService.getInstance(getContext()).getCurrentCity();
        // A missing current city hands null to the bar.
        searchBar.setCityName(city != null ? city.name : null);
    }

    /**
     * The bar turns opaque while the header scrolls under it, and the service entry (over the
     * home's tab, shown while this page is) shows once the header is out of sight.
     */
    private void onHomeScrolled(int scrollY) {
        // Example: a 600 px header and a 100 px bar give range 500; scrollY 250 yields alpha 0.5,
        // and from 500 on the bar stays fully opaque.
        int range = headLayout.getHeight() - searchBar.getHeight();
        // A header no taller than the bar leaves range at 0 or below; the bar is then opaque at
        // once rather than dividing by that range.
        float alpha = range > 0 ? Math.min(1f, Math.max(0f, scrollY / (float) range)) : 1f;
        searchBar.setBackgroundAlpha(alpha);
        // With the 600 px header, the entry shows from scrollY 600, once the header has fully left
        // the top.
        ServiceEntryManager.getInstance().setShown(scrollY >= headLayout.getHeight());
    }

    private void loadHomeData() {
        client.requestHomeData(new CarlifeServiceClient.HomeDataCallback() {
            @Override
            public void onSuccess(CarlifeBean data) {
                // A late answer after the view is gone, or a null answer, leaves the page as it
                // is.
                if (getView() == null || data == null) {
                    return;
                }
                headerView.clearIcons();
                headerView.setHeaderData(data.getBannerDatas(), data.getAroundList(), data.getIconList(),
                        data.getAdH5Content());
                headerView.updateBadges(data.getBadgeInfoList());
                infoAdapter.setItems(data.getInfoList());
                infoAdapter.notifyDataSetChanged();
                // The banner starts only while the page is both shown and resumed; a hidden or
                // paused page leaves it to headerView.onResume later.
                if (pageShown && isResumed()) {
                    headerView.startBanner();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A failed load only logs, and the page keeps what it showed.
                e.printStackTrace();
            }
        });
    }

    private void loadHeadlines() {
        headlineLoader = new HeadlineLoader(new HeadlineLoader.LoadCallback() {
            @Override
            public void onSuccess(HeadlineHomeBean feedBean) {
                // An answer without tabs is dropped, so the pager keeps its previous channels; a
                // late answer after the view is gone is dropped too.
                if (getView() != null && feedBean != null && feedBean.getTablist() != null
                        && !feedBean.getTablist().isEmpty()) {
                    headlineAdapter.setHomeBean(feedBean);
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }
        });
        headlineLoader.loadTab("headline", null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick from CityListActivity that carries data is handled; a cancelled
        // pick leaves the city as it is.
        if (requestCode == REQUEST_CODE_CITY && resultCode == Activity.RESULT_OK && data != null) {
            CityInfo city = data.getParcelableExtra("city");
            LocationService locationService = LocationService.getInstance(getContext());
            // Picking the city that is already current sets nothing, so no reload is made.
            if (city != null && !city.equals(locationService.getCurrentCity())) {
                // The service tells the registered handler, which reloads the home for the city.
                locationService.setCurrentCity(city);
            }
        }
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
        pageShown = true;
        // The service entry is enabled only while this page is the visible tab; onHomeScrolled
        // decides whether it is shown.
        ServiceEntryManager.getInstance().setEnabled(true);
        // Page events can arrive before onCreateView or after onDestroyView, when headerView is
        // null.
        if (headerView != null) {
            headerView.onResume();
        }
    }

    @Override
    public void onPageHide() {
        super.onPageHide();
        pageShown = false;
        ServiceEntryManager.getInstance().setEnabled(false);
        if (headerView != null) {
            headerView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resume while another tab is shown leaves the header paused; onPageShow resumes it
        // later.
        if (pageShown && headerView != null) {
            headerView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (headerView != null) {
            headerView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistered first and its queued messages dropped, so no city change reloads a page
        // that has no views.
        LocationService.getInstance(getContext()).unregisterHandlerForType(MSG_CURRENT_CITY_CHANGED, cityHandler);
        cityHandler.removeCallbacksAndMessages(null);
        // Clears this fragment's listener from the shared manager, so the manager no longer holds
        // the fragment.
        ServiceEntryManager.getInstance().setClickListener(null);
        if (headlineLoader != null) {
            // Cancels the pending headline request; a new view creates a new loader.
            headlineLoader.cancel();
            headlineLoader = null;
        }
        if (headerView != null) {
            // Released and nulled; the null checks in the page and resume hooks rely on this.
            headerView.onDestroy();
            headerView = null;
        }
    }
}
