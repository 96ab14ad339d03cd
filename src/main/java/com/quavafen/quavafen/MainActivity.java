/*
 * Hosts one fragment per tab in main_content, tagged with main_tab_, the tab's key and its tab
 * name, and shows only the selected one while hiding the rest. Requests from the starting Intent,
 * a new Intent or saved state wait in the pending fields until a tab list exists. applyTabs then
 * turns the key into an index, selectTab swaps pages, and showCurrentPage hands the page the
 * pending extra and sub-tab once it is resumed. Badges are redrawn on a local broadcast and after
 * clicks. Home pop-ups arrive as EventBus events, and each one pauses DialogQueue until it is
 * dismissed.
 */
package com.quavafen.quavafen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.account.bean.BaseDialogInfo;
import com.quavafen.account.net.AccountManager;
import com.quavafen.base.activity.BaseActivity;
import com.quavafen.carlife.DialogQueue;
import com.quavafen.carlife.badge.BadgeInfo;
import com.quavafen.carlife.badge.BadgeManager;
import com.quavafen.carlife.badge.PopImageActivity;
import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.carlife.net.ServiceRequestHelper;
import com.quavafen.event.StatusCodeHolder;
import com.quavafen.event.TypedCodeHolder;
import com.quavafen.fragment.BaseFragment;
import com.quavafen.fragment.CarlifeFragment;
import com.quavafen.fragment.HeadlineFragment;
import com.quavafen.fragment.MineFragment;
import com.quavafen.fragment.ReactNativeFragment;
import com.quavafen.fragment.SecondaryTabFragment;
import com.quavafen.fragment.WebFragment;
import com.quavafen.fragment.WorthFragment;
import com.quavafen.headline.ServiceEntryManager;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.push.strategy.UpdateBadgeStrategy;
import com.quavafen.quavafen.theme.ThemeConfig;
import com.quavafen.reactnative.ReactNativeActivity;
import com.quavafen.theme.ThemeManager;
import com.quavafen.utils.AppUtils;
import com.quavafen.view.component.MainBottomTabLayoutView;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: a bottom bar of the tabs MainTabManager gives (the cached or default list first,
 * then the server's) over one page per tab, chosen by the tab's launchParams.tab. Started again
 * with main_current_tab (a tab key), main_secondary_current_tab (a sub-tab key) and
 * main_tab_extra_info (handed to the page), it switches to that tab. While it is in the foreground
 * it shows the home pop-ups of DialogQueue one at a time.
 */
public class MainActivity extends BaseActivity {

    /**
     * An int tab key matched against ServiceItemInfo.getKey, not a position in the bar.
     */
    public static final String EXTRA_CURRENT_TAB = "main_current_tab";
    /**
     * An int sub-tab key, posted as a StatusCodeHolder when the shown page can switch sub-tabs.
     */
    public static final String EXTRA_SECONDARY_CURRENT_TAB = "main_secondary_current_tab";
    /**
     * A string handed to the page through setPageTag.
     */
    public static final String EXTRA_TAB_EXTRA_INFO = "main_tab_extra_info";

    /**
     * Saved-state key for the current tab's key, so a recreated screen returns to the same tab
     * even if the list order changed.
     */
    private static final String STATE_CURRENT_TAB = "state_current_tab";
    /**
     * Marks the fragments this activity owns; applyTabs removes only tagged pages whose tab is
     * gone.
     */
    private static final String PAGE_TAG_PREFIX = "main_tab_";

    /** Between onResume and onPause. */
    private static boolean inForeground = false;
    /** Between onStart and onStop. */
    private static boolean showing = false;

    private MainBottomTabLayoutView tabLayout;
    /**
     * The current tab list in bar order, so index i here is always child i of tabLayout.
     */
    private final ArrayList<ServiceItemInfo> tabList = new ArrayList<ServiceItemInfo>();
    /**
     * Theme from the last tab load. When it is null, no circle colour is set and no selection
     * animation runs.
     */
    private ThemeConfig tabStyle;
    private DisplayImageOptions iconOptions;

    /**
     * Index in tabList of the shown tab, or -1 before any tab is selected.
     */
    private int currentIndex = -1;
    /**
     * Tag used to find the shown page. It is null when no page is shown or after the page's tab
     * was removed.
     */
    private String currentPageTag;
    /**
     * Tab key waiting for the next tab list or new intent; -1 means none.
     */
    private int pendingKey = -1;
    /**
     * Sub-tab key waiting for the page to be shown; -1 means none. It is cleared once handed over.
     */
    private int pendingSecondaryKey = -1;
    /**
     * Extra info waiting for the page; null means none. It is cleared once handed over.
     */
    private String pendingExtra;

    /**
     * Instance copy of the foreground flag, checked before calling the pages' show and hide hooks.
     */
    private boolean resumed = false;
    /**
     * True while a dialog from showQueueDialog is open, so onResume does not push the queue onward
     * underneath it.
     */
    private boolean queueDialogShowing = false;
    private BroadcastReceiver badgeReceiver;

    public static boolean isInForeground() {
        return inForeground;
    }

    public static boolean isShowing() {
        return showing;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_layout);
        tabLayout = (MainBottomTabLayoutView) findViewById(R.id.main_tab_layout);
        iconOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.default_icon).showImageOnFail(R.drawable.default_icon)
                .build();

        if (savedInstanceState != null) {
            // A recreated screen restores only the tab key; the sub-tab and extra of the first
            // intent are not read again.
            pendingKey = savedInstanceState.getInt(STATE_CURRENT_TAB, -1);
        } else {
            readIntent(getIntent());
        }

        EventBus.getDefault().register(this);
        // Any UPDATE_BADGE_ACTION broadcast redraws every tab's badge from BadgeManager.
        badgeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateBadges();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(badgeReceiver,
                new IntentFilter(UpdateBadgeStrategy.UPDATE_BADGE_ACTION));

        // Each delivered list goes to applyTabs, which rebuilds the bar. An error leaves the
        // current bar and pages as they are.
        MainTabManager.getInstance().loadTabs(new MainTabManager.MainTabCallback() {
            @Override
            public void onTabsLoaded(ArrayList<ServiceItemInfo> list, ThemeConfig themeConfig) {
                applyTabs(list, themeConfig);
            }

            @Override
            public void onError(String error) {
            }
        });
        ThemeManager.getInstance().resetPendingViews();
        ThemeManager.getInstance().refresh();

        // Tells MainService that the main screen was created, through its category and action.
        Intent serviceIntent = new Intent(this, MainService.class);
        serviceIntent.addCategory(AppConstants.CategoryNames.CATEGORY_MAIN);
        serviceIntent.setAction(AppConstants.ActionNames.ACTION_MAIN_ACTIVITY_CREATE);
        startService(serviceIntent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new request instead of the first one.
        setIntent(intent);
        readIntent(intent);
        // Every hosted BaseFragment sees the new intent, not just the current page.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onNewIntent(intent);
            }
        }
        // Before the first tab list the request waits for applyTabs. After it, an unknown or
        // absent key reselects the current tab, so the pending extra and sub-tab still reach the
        // page, here or in the following onResume.
        if (!tabList.isEmpty()) {
            int index = indexOfKey(pendingKey);
            pendingKey = -1;
            selectTab(index >= 0 ? index : currentIndex);
        }
    }

    private void readIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Only extras that are present overwrite the pending values, so an intent carrying just a
        // sub-tab keeps an earlier tab key.
        if (intent.hasExtra(EXTRA_CURRENT_TAB)) {
            pendingKey = intent.getIntExtra(EXTRA_CURRENT_TAB, -1);
        }
        if (intent.hasExtra(EXTRA_SECONDARY_CURRENT_TAB)) {
            pendingSecondaryKey = intent.getIntExtra(EXTRA_SECONDARY_CURRENT_TAB, -1);
        }
        if (intent.hasExtra(EXTRA_TAB_EXTRA_INFO)) {
            pendingExtra = intent.getStringExtra(EXTRA_TAB_EXTRA_INFO);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        showing = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        inForeground = true;
        // Pending adds and shows run first, so the current page has its view before
        // showCurrentPage checks for it.
        getSupportFragmentManager().executePendingTransactions();
        refreshTabStates();
        // Passing true gives the page onPageShow on every return to the front, matching the
        // onPageHide in onPause.
        showCurrentPage(true);

        // The app-wide event of the main screen coming to the front: pending push dialogs are
        // tried again, the home banner runs.
        Message message = Message.obtain();
        message.what = AppConstants.ResultCodes.CODE_FIRST;
        QuavafenManager.getInstance().dispatch(AppConstants.ResultCodes.CODE_FIRST, message);

        // Pop-ups queued while this screen was away; a pop window left the queue paused.
        DialogQueue queue = DialogQueue.getInstance();
        // Skipped while this screen's own queue dialog is open, because dismissing that dialog
        // resumes the queue itself.
        if (!queueDialogShowing) {
            if (queue.isPaused()) {
                queue.resume();
            } else {
                queue.showNext();
            }
        }
    }

    @Override
    protected void onPause() {
        // The page's hide hook runs before the flags drop, so each onPageShow from onResume is
        // matched by one onPageHide.
        BaseFragment page = currentPage();
        if (page != null) {
            page.onPageHide();
        }
        resumed = false;
        inForeground = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        showing = false;
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key is saved, not the index. Nothing is saved before a tab is selected, and onCreate
        // then reads -1.
        if (currentIndex >= 0 && currentIndex < tabList.size()) {
            outState.putInt(STATE_CURRENT_TAB, tabList.get(currentIndex).getKey());
        }
    }

    @Override
    protected void onDestroy() {
        // Both registrations from onCreate are undone here. The static flags are cleared too, so
        // isInForeground and isShowing report false once this screen is gone.
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(badgeReceiver);
        inForeground = false;
        showing = false;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        BaseFragment page = currentPage();
        // While the page is fullscreen, back is swallowed and the activity stays.
        if (page != null && page.isFullscreen()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Results of the screens an RN tab opened go back to it through the callback it left in
     * RnViewRegistry (ReactNativeActivity.handOnResult). Results for a page's own requests go to the page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are offered to the Umeng share API first, for share flows started from this
        // screen.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Codes with any of the upper 16 bits set stop here, and only plain 16-bit codes go on to
        // the RN callback and the current page. E.g. 0x10005 stops, while 5 goes on.
        if ((requestCode & 0xffff0000) != 0) {
            return;
        }
        ReactNativeActivity.handOnResult(requestCode, data);
        BaseFragment page = currentPage();
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A new tab list: the bar is built again, pages of tabs that are gone are dropped, the others
     * get their new item, and the requested (or the current, or the first) tab is selected.
     */
    private void applyTabs(ArrayList<ServiceItemInfo> list, ThemeConfig themeConfig) {
        // Ignored when the activity reports destroyed, or when the list is null or empty, leaving
        // the current bar in place.
        if (destroyed || list == null || list.isEmpty()) {
            return;
        }
        // The target is the pending request if there is one, otherwise the key of the tab shown
        // now. This keeps the user on the same tab after a refresh even if that tab moved.
        int key = pendingKey;
        if (key < 0 && currentIndex >= 0 && currentIndex < tabList.size()) {
            key = tabList.get(currentIndex).getKey();
        }
        // Consumed here so a later list does not jump back to it.
        pendingKey = -1;

        tabList.clear();
        tabList.addAll(list);
        tabStyle = themeConfig;
        buildTabBar();

        Set<String> pageTags = new HashSet<String>();
        for (ServiceItemInfo item : tabList) {
            pageTags.add(pageTag(item));
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pending transactions run first so getFragments also lists pages that were just added.
        fragmentManager.executePendingTransactions();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragmentManager.getFragments()) {
            String tag = fragment.getTag();
            // E.g. with pages for keys 3 and 4 and a new list of keys 3 and 5, the key-4 page is
            // removed and the key-3 page stays. A changed tab name also changes the tag, so the
            // page under the old name goes as well.
            if (tag != null && tag.startsWith(PAGE_TAG_PREFIX) && !pageTags.contains(tag)) {
                if (tag.equals(currentPageTag)) {
                    // The hide hook is called only while resumed, the only time a show hook could
                    // have run.
                    if (resumed && fragment instanceof BaseFragment) {
                        ((BaseFragment) fragment).onPageHide();
                    }
                    // Clearing the tag keeps selectTab from hiding the removed page, and makes the
                    // next selection count as a change.
                    currentPageTag = null;
                }
                transaction.remove(fragment);
            }
        }
        // Allowing state loss lets a list that arrives after onSaveInstanceState still update the
        // pages instead of throwing.
        transaction.commitAllowingStateLoss();
        // Only tags from the new list are looked up, so removed pages never get an item. A page
        // not yet created gets its item when createPage builds it.
        for (ServiceItemInfo item : tabList) {
            Fragment fragment = fragmentManager.findFragmentByTag(pageTag(item));
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).setServiceItem(item);
            }
        }

        int index = indexOfKey(key);
        // Reset so that no bar item is marked selected if no tab turns out to have a page.
        currentIndex = -1;
        // An unknown key falls back to index 0; e.g. key 9 with no tab of that key selects the
        // first tab.
        if (!selectTab(index >= 0 ? index : 0)) {
            // That tab has no page here: the first tab that has one is shown.
            for (int i = 0; i < tabList.size(); i++) {
                if (selectTab(i)) {
                    break;
                }
            }
        }
    }

    private void buildTabBar() {
        // The bar is rebuilt from scratch, so child i always matches tabList index i, which
        // refreshTabStates and updateBadges rely on.
        tabLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < tabList.size(); i++) {
            ServiceItemInfo item = tabList.get(i);
            View tabView = inflater.inflate(R.layout.main_tab_item_layout, tabLayout, false);
            ((TextView) tabView.findViewById(R.id.title)).setText(item.getName());
            ImageLoader.getInstance().displayImage(item.getIcon(), (ImageView) tabView.findViewById(R.id.icon), iconOptions);
            // The selected-state icon falls back to the normal icon when af_icon is empty.
            String selectedIcon = TextUtils.isEmpty(item.getAf_icon()) ? item.getIcon() : item.getAf_icon();
            ImageLoader.getInstance().displayImage(selectedIcon, (ImageView) tabView.findViewById(R.id.icon_af), iconOptions);
            // The position is captured per view, and onTabClicked checks it against the list's
            // current size.
            final int index = i;
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClicked(index);
                }
            });
            // Matched on the launchParams tab name, not on the key.
            if (AppConstants.TabNames.CARLIFE.equals(tabName(item))) {
                // The home's headline-refresh entry lies over its tab.
                ViewGroup entry = (ViewGroup) inflater.inflate(R.layout.carlife_tab_entry_layout, (ViewGroup) tabView, false);
                ((ViewGroup) tabView).addView(entry);
                // ServiceEntryManager is handed the new entry view on every rebuild, since the old
                // bar's views were removed.
                ServiceEntryManager.getInstance().setContainer(entry);
                ServiceEntryManager.getInstance().refreshView();
            }
            tabLayout.addView(tabView);
        }
        if (tabStyle != null) {
            // An unusable secondary colour is caught so a bad theme does not stop the bar from
            // being built.
            try {
                tabLayout.setCircleColor(tabStyle.getSecondaryColor());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // Badges are drawn only once the new tab views exist.
        updateBadges();
    }

    private void onTabClicked(final int index) {
        // The index was captured when the bar was built, and one beyond the current list is
        // ignored.
        if (index < 0 || index >= tabList.size()) {
            return;
        }
        final ServiceItemInfo item = tabList.get(index);
        // A tab's badge click is reported to BadgeManager before any other handling, so it is
        // recorded even when the tab then runs a touch action or asks for login.
        BadgeInfo badge = BadgeManager.getInstance().findBadge(BadgeManager.BadgeType.MAIN_TAB, item.getAction(), item.getValue());
        if (badge != null) {
            BadgeManager.getInstance().performClick(BadgeManager.BadgeType.MAIN_TAB, badge);
            updateBadges();
        }

        // A tab with a touch action opens that instead of its page.
        if (!TextUtils.isEmpty(item.getTouch_action())) {
            LaunchDispatcher.dispatchJson(this, item.getTouch_action());
            return;
        }
        // A login-only tab opens the login flow instead. After an account attaches, the tab is
        // found again with indexOf in the current list, so a list rebuilt meanwhile does not
        // select the wrong index, and the tab is skipped if it is gone.
        if (item.getMustLogin() && !AccountManager.getInstance().isLoggedIn()) {
            AccountManager.getInstance().requireLogin(new AccountManager.OnAccountAttachListener() {
                @Override
                public void onAccountAttach() {
                    int current = tabList.indexOf(item);
                    if (current >= 0) {
                        selectTab(current);
                    }
                }
            });
            return;
        }

        try {
            // The tab's value JSON may name a callback_url, which is requested on every plain tab
            // click. A value that is not JSON is only logged.
            String callbackUrl = new JSONObject(item.getValue()).optString("callback_url");
            if (!TextUtils.isEmpty(callbackUrl)) {
                ServiceRequestHelper.getInstance().requestUrl(callbackUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The bar's selection animation runs only with an enabled theme and after the bar has been
        // measured; otherwise the tab is selected without it.
        if (tabStyle != null && tabStyle.isEnabled() && tabLayout.getMeasuredHeight() > 0) {
            tabLayout.setStartAnim(true);
            tabLayout.selectTab(index);
        }
        selectTab(index);
    }

    /**
     * Shows the page of the tab at index, creating it on first use. A tab whose kind has no page
     * here keeps the current page and gives false.
     */
    private boolean selectTab(int index) {
        if (index < 0 || index >= tabList.size()) {
            return false;
        }
        ServiceItemInfo item = tabList.get(index);
        String tag = pageTag(item);
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment target = fragmentManager.findFragmentByTag(tag);
        // A tag equal to the shown one means a reselect. The page is shown again but gets no hide,
        // and gets onPageShow only if a request is pending.
        boolean changed = !tag.equals(currentPageTag);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (target == null) {
            // Built only on first use; later selections find the page by tag and just show it.
            target = createPage(item, tabName(item), index);
            if (target == null) {
                // Returning before commit leaves the transaction unused and the current page on
                // screen.
                return false;
            }
            transaction.add(R.id.main_content, target, tag);
        } else {
            transaction.show(target);
        }
        BaseFragment previous = currentPage();
        // The previous page is hidden only when the selection changes, so a reselect does not hide
        // the page being shown.
        if (changed && previous != null) {
            if (resumed) {
                previous.onPageHide();
            }
            transaction.hide(previous);
        }
        // Allowing state loss lets selection happen from callbacks that arrive after
        // onSaveInstanceState.
        transaction.commitAllowingStateLoss();

        currentIndex = index;
        currentPageTag = tag;
        refreshTabStates();
        // When not resumed, the transaction runs later and onResume's showCurrentPage(true)
        // delivers the show. When resumed, it runs now so the page has its view.
        if (resumed) {
            fragmentManager.executePendingTransactions();
            showCurrentPage(changed);
        }
        return true;
    }

    /**
     * Tells the page it is shown (when it just became the current one, or has something to take)
     * and hands it the extra info and the sub-tab of the last request.
     */
    private void showCurrentPage(boolean changed) {
        BaseFragment page = currentPage();
        // A page without a view keeps the pending extra and sub-tab for the next call.
        if (page == null || page.getView() == null) {
            return;
        }
        // E.g. with changed false and pendingExtra "x", the page gets setPageTag("x") and
        // onPageShow. With nothing pending and no change, nothing is called.
        boolean hasRequest = pendingExtra != null || pendingSecondaryKey >= 0;
        if (pendingExtra != null) {
            page.setPageTag(pendingExtra);
            pendingExtra = null;
        }
        if (changed || hasRequest) {
            page.onPageShow();
        }
        if (pendingSecondaryKey >= 0) {
            // Pages that cannot switch sub-tabs simply drop the key; either way it is used only
            // once.
            if (page.isTabSwitchable()) {
                // Posted on EventBus rather than called on the page, so the StatusCodeHolder
                // subscriber does the switch.
                EventBus.getDefault().post(new StatusCodeHolder(pendingSecondaryKey));
            }
            pendingSecondaryKey = -1;
        }
    }

    private BaseFragment createPage(ServiceItemInfo item, String tab, int position) {
        // A tab with no launchParams.tab, or with a name not listed below, has no page, and
        // selectTab then returns false.
        if (tab == null) {
            return null;
        }
        switch (tab) {
            case AppConstants.TabNames.CARLIFE:
                return CarlifeFragment.newInstance(item, position);
            case AppConstants.TabNames.WEB:
                return WebFragment.newInstance(item, position);
            case AppConstants.TabNames.SECONDARY_TAB:
                return SecondaryTabFragment.newInstance(item, position);
            case AppConstants.TabNames.HEADLINE:
                return HeadlineFragment.newInstance(item, position);
            case AppConstants.TabNames.MY:
                return MineFragment.newInstance(item, position);
            case AppConstants.TabNames.REACT_NATIVE:
                return ReactNativeFragment.newInstance(item, position, true);
            case AppConstants.TabNames.WORTHBUY:
                return WorthFragment.newInstance(item, position);
            default:
                return null;
        }
    }

    private BaseFragment currentPage() {
        if (currentPageTag == null) {
            return null;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentPageTag);
        return fragment instanceof BaseFragment ? (BaseFragment) fragment : null;
    }

    private static String tabName(ServiceItemInfo item) {
        try {
            // A value that does not parse, has no launchParams, or has no tab gives null.
            JSONObject launchParams = new JSONObject(item.getValue()).optJSONObject("launchParams");
            return launchParams != null ? launchParams.optString("tab", null) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    private static String pageTag(ServiceItemInfo item) {
        // The key and the tab name both go into the tag; e.g. key 3 with no tab name gives
        // main_tab_3_null.
        return PAGE_TAG_PREFIX + item.getKey() + "_" + tabName(item);
    }

    private int indexOfKey(int key) {
        // Negative keys mean no request and always give -1. When keys repeat, the first matching
        // tab wins.
        if (key >= 0) {
            for (int i = 0; i < tabList.size(); i++) {
                if (tabList.get(i).getKey() == key) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Selection state of the bar; the selected title takes the server theme's main colour.
     */
    private void refreshTabStates() {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            // With currentIndex -1, every item is unselected.
            tabLayout.getChildAt(i).setSelected(i == currentIndex);
        }
    }

    /**
     * A tab's badge: its text when it has one, else a dot while it is active.
     */
    private void updateBadges() {
        // Bounded by both sizes, so a list and a bar of different lengths cannot index past either
        // one.
        for (int i = 0; i < tabList.size() && i < tabLayout.getChildCount(); i++) {
            ServiceItemInfo item = tabList.get(i);
            View tabView = tabLayout.getChildAt(i);
            BadgeInfo badge = BadgeManager.getInstance().findBadge(BadgeManager.BadgeType.MAIN_TAB, item.getAction(), item.getValue());
            // STATE_NONE counts as no badge. E.g. an active badge with text "3" shows the text and
            // hides the dot; with empty text it shows the dot.
            boolean active = badge != null && badge.getState() != BadgeInfo.STATE_NONE;
            boolean withText = active && !TextUtils.isEmpty(badge.getText());
            TextView badgeText = (TextView) tabView.findViewById(R.id.main_tab_badge_text);
            badgeText.setText(withText ? badge.getText() : null);
            badgeText.setVisibility(withText ? View.VISIBLE : View.GONE);
            tabView.findViewById(R.id.main_tab_badge_dot).setVisibility(active && !withText ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The home pop-ups DialogQueue posts (type 2), by code: 1 rating guide, 2 badge pop image,
     * 3 red packet, 4 notification permission prompt, 5 permission failed, 6 server dialog. The
     * queue waits while one is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDialogEvent(TypedCodeHolder event) {
        // Only type 2 events are for this screen; other TypedCodeHolder events are ignored.
        if (event == null || event.getType() != 2 || destroyed) {
            return;
        }
        switch (event.getCode()) {
            case 1:
                // The positive button opens the app's market page; either button dismisses the
                // dialog and resumes the queue.
                showQueueDialog(getString(R.string.main_rating_title), getString(R.string.main_rating_message),
                        getString(R.string.main_rating_ok), new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.openAppInMarket(MainActivity.this);
                            }
                        });
                break;
            case 2:
                BadgeInfo badge = (BadgeInfo) event.getData();
                if (badge != null) {
                    // There is no dialog here, so the queue is paused directly. onResume resumes
                    // it when the pop image closes and this screen returns.
                    DialogQueue.getInstance().pause();
                    Intent intent = new Intent(this, PopImageActivity.class);
                    intent.putExtra(PopImageActivity.EXTRA_IMAGE_URI, badge.getPopImageUrl());
                    intent.putExtra(PopImageActivity.EXTRA_LAUNCH_PARAMS, badge.getLaunchParam());
                    intent.putExtra(PopImageActivity.EXTRA_IS_MAIN_POP, true);
                    startActivity(intent);
                }
                break;
            case 3:
                // Expects a JSONObject with an optional msg and info.launch. A missing msg uses
                // the default text, and a missing launch is dispatched as an empty string or null.
                JSONObject redPacket = (JSONObject) event.getData();
                String message = redPacket != null ? redPacket.optString("msg") : null;
                JSONObject info = redPacket != null ? redPacket.optJSONObject("info") : null;
                final String redPacketLaunch = info != null ? info.optString("launch") : null;
                showQueueDialog(getString(R.string.main_red_packet_title),
                        TextUtils.isEmpty(message) ? getString(R.string.main_red_packet_message) : message,
                        getString(R.string.main_red_packet_ok), new Runnable() {
                            @Override
                            public void run() {
                                LaunchDispatcher.dispatchJson(MainActivity.this, redPacketLaunch);
                            }
                        });
                break;
            case 4:
                showQueueDialog(getString(R.string.main_notify_title), getString(R.string.main_notify_message),
                        getString(R.string.main_notify_ok), new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.openAppSettings(MainActivity.this);
                            }
                        });
                break;
            case 5:
                // A toast does not block, so the queue moves on at once.
                Toast.makeText(this, R.string.main_notify_failed, Toast.LENGTH_SHORT).show();
                DialogQueue.getInstance().showNext();
                break;
            case 6:
                final BaseDialogInfo dialogInfo = (BaseDialogInfo) event.getData();
                if (dialogInfo != null) {
                    // An empty button text uses the default OK string.
                    showQueueDialog(dialogInfo.getTitle(), dialogInfo.getContent(),
                            TextUtils.isEmpty(dialogInfo.getBtnText()) ? getString(R.string.main_dialog_ok) : dialogInfo.getBtnText(),
                            new Runnable() {
                                @Override
                                public void run() {
                                    LaunchDispatcher.dispatchJson(MainActivity.this, dialogInfo.getLaunch());
                                }
                            });
                }
                break;
            default:
                break;
        }
    }

    private void showQueueDialog(String title, String message, String positiveText, final Runnable onPositive) {
        // The queue is paused before showing, so no second pop-up opens over this one.
        DialogQueue.getInstance().pause();
        queueDialogShowing = true;
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onPositive.run();
                    }
                })
                .setNegativeButton(R.string.main_dialog_cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs on any dismissal, by either button or by cancelling. It clears the
                        // flag onResume checks and lets the queue go on.
                        queueDialogShowing = false;
                        DialogQueue.getInstance().resume();
                    }
                })
                .show();
    }
}
