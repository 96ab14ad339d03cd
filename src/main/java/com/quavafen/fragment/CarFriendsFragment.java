/*
 * Hosts the car-friends screen: a featured page and a groups page switched by two tabs, plus a
 * search button and a message button. onCreateView builds the listeners and message filters,
 * registers one Handler for four push codes and inflates the views. Push messages that carry the
 * message list run through both filters to show or clear the red point on the message button. The
 * tab choice comes from the activity intent's carfriends_current_tab extra. onCreateView or
 * onNewIntent marks it pending, and onResume applies it. The resume, pause and destroy callbacks
 * reach both page views, and onShown or onHidden goes only to the visible one.
 */
package com.quavafen.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quavafen.carfriends.BaseCarFriendsView;
import com.quavafen.carfriends.search.CarfriendsSearchActivity;
import com.quavafen.view.component.CommonTabs;
import com.quavafen.chaweizhang.R;
import com.quavafen.push.PushManager;
import com.quavafen.push.PushManager2;
import com.quavafen.push.center.PushCenterActivity;
import com.quavafen.push.data.MessageInfo;
import com.quavafen.push.data.filter.FeaturedMessageFilter;
import com.quavafen.push.data.filter.MessageFilter;
import com.quavafen.push.data.filter.QuickAnswerMessageFilter;
import com.quavafen.view.component.IconImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class CarFriendsFragment extends BaseFragment {

    private final boolean initialized = false;

    private ImageView searchButton;
    private IconImageView messageButton;
    private CommonTabs tabs;
    /**
     * Read by CarFriendsTabListener; onResume and onPause treat the one that is VISIBLE as the
     * shown page.
     */
    BaseCarFriendsView featuredLayout;
    BaseCarFriendsView quickAnswerLayout;
    private final String tag = "CarFriendsFragment";
    /**
     * Set at the start of onDestroy. Push messages arriving later are dropped by the handler and
     * never reach the released views.
     */
    boolean destroyed = false;

    /**
     * Set when a new view or intent arrives and consumed in onResume, so the tab switch waits
     * until the views exist and the fragment is resumed.
     */
    private boolean pendingTabSelect = false;
    private View rootView;

    private CommonTabs.TabObserver tabListener;
    private View.OnClickListener clickListener;

    private Handler messageHandler;
    private MessageFilter<MessageInfo> featuredFilter;
    private MessageFilter<MessageInfo> quickAnswerFilter;

    public CarFriendsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Listeners and filters come first: the click listener is attached to views below, and the
        // handler registered next reads the filters whenever a message arrives.
        createClickListener();
        createFilters();

        registerPushListeners();

        Resources resources = inflater.getContext().getResources();
        rootView = inflater.inflate(R.layout.carfriends_main_layout, null);

        searchButton = (ImageView) rootView.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(clickListener);

        messageButton = (IconImageView) rootView.findViewById(R.id.messageButton);
        messageButton.setOnClickListener(clickListener);
        messageButton.setIconMarginRight(resources.getDimensionPixelSize(R.dimen.carfriends_action_bar_red_point_margin_right));
        messageButton.setIconMarginTop(resources.getDimensionPixelSize(R.dimen.carfriends_action_bar_red_point_margin_top));

        tabs = (CommonTabs) rootView.findViewById(R.id.tabs);

        setupTabs(resources);

        featuredLayout = (BaseCarFriendsView) rootView.findViewById(R.id.featured_group_main_layout);
        featuredLayout.setOnClickListener(clickListener);

        quickAnswerLayout = (BaseCarFriendsView) rootView.findViewById(R.id.quick_answer_main_layout);
        quickAnswerLayout.setOnClickListener(clickListener);

        pendingTabSelect = true;

        return rootView;
    }

    private void registerPushListeners() {
        // One handler serves all four codes; handleMessage tells them apart by msg.what.
        messageHandler = new CarFriendsMessageHandler(this);

        PushManager pushManager = PushManager.getInstance(getActivity().getApplicationContext());
        pushManager.addHandler(61002, messageHandler);
        pushManager.addHandler(62001, messageHandler);
        pushManager.addHandler(63001, messageHandler);
        pushManager.addHandler(61000, messageHandler);
        pushManager.requestMessages();
    }

    private void createFilters() {
        FeaturedMessageFilter featuredFilter = new FeaturedMessageFilter();
        // Both filters use type 2, the same show type the message button passes to
        // PushCenterActivity.
        featuredFilter.setType(2);
        this.featuredFilter = featuredFilter;

        QuickAnswerMessageFilter quickAnswerFilter = new QuickAnswerMessageFilter();
        quickAnswerFilter.setType(2);
        this.quickAnswerFilter = quickAnswerFilter;
    }

    // shows the red point on the message button while filtered messages remain
    private void updateRedPoint(ArrayList<MessageInfo> messages) {
        // The filters run in sequence, so only messages that pass both count, and a null filter
        // skips its step. For example, if featured keeps three of five messages and quick-answer
        // keeps none of those three, the icon is cleared.
        ArrayList<MessageInfo> filtered = messages;

        if (featuredFilter != null) {
            filtered = featuredFilter.filterList(messages);
        }
        if (quickAnswerFilter != null) {
            filtered = quickAnswerFilter.filterList(filtered);
        }

        // The button is still null when registerPushListeners runs, so a message handled before
        // inflation changes nothing.
        if (messageButton != null) {
            if (filtered == null || filtered.isEmpty()) {
                messageButton.setIcon((Drawable) null);
            } else {
                Resources resources = getResources();
                Drawable redPoint = resources.getDrawable(R.drawable.common_red_point);
                messageButton.setIcon(redPoint);
            }
        }
    }

    private void setupTabs(Resources resources) {
        // Title order fixes the indices: 0 is featured and 1 is groups. CarFriendsTabListener maps
        // these to featuredLayout and quickAnswerLayout.
        ArrayList<String> titles = new ArrayList<String>();
        titles.add(resources.getString(R.string.carfriends_main_tab_featured_title));
        titles.add(resources.getString(R.string.carfriends_main_tab_group_title));
        tabs.setTabTitles(titles);

        tabListener = new CarFriendsTabListener(this);
        tabs.setTabObserver(tabListener);
    }

    private void createClickListener() {
        clickListener = new CarFriendsClickListener(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        pendingTabSelect = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both pages are resumed, but only the visible one is told it is shown.
        if (featuredLayout != null) {
            featuredLayout.resume();
        }

        if (featuredLayout != null && featuredLayout.getVisibility() == View.VISIBLE) {
            featuredLayout.onShown();
        }

        if (quickAnswerLayout != null) {
            quickAnswerLayout.resume();
        }

        if (quickAnswerLayout != null && quickAnswerLayout.getVisibility() == View.VISIBLE) {
            quickAnswerLayout.onShown();
        }

        // Tab selection comes after the resume calls, so the listener's onShown and onHidden
        // follow them.
        if (pendingTabSelect) {
            selectTabFromIntent();
            pendingTabSelect = false;
        }
    }

    private void selectTabFromIntent() {
        Intent intent = getActivity().getIntent();
        if (intent != null && tabs != null && tabListener != null) {
            // The default of -1 means a missing extra leaves the tabs as they are. Any index other
            // than 0 selects the groups page in the listener.
            int currentTab = intent.getIntExtra("carfriends_current_tab", -1);
            if (currentTab >= 0) {
                tabs.setCurrentIndex(currentTab, false);
                // Called by hand because setCurrentIndex is passed false and the listener still has to
                // update the layouts.
                tabListener.onTabSelected(currentTab);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Mirrors onResume: both pages are paused, and only the visible one gets onHidden.
        if (featuredLayout != null) {
            featuredLayout.pause();
        }

        if (featuredLayout != null && featuredLayout.getVisibility() == View.VISIBLE) {
            featuredLayout.onHidden();
        }

        if (quickAnswerLayout != null) {
            quickAnswerLayout.pause();
        }

        if (quickAnswerLayout != null && quickAnswerLayout.getVisibility() == View.VISIBLE) {
            quickAnswerLayout.onHidden();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The handlers that onCreateView added leave with the view.
        PushManager2.getInstance(getActivity().getApplicationContext()).unregisterHandler(messageHandler);
    }

    @Override
    public void onDestroy() {
        // Set before super.onDestroy, so handler messages are ignored from this point on.
        destroyed = true;

        super.onDestroy();

        rootView = null;

        // Each step checks for null, because onCreateView may not have run and these fields would
        // then be unset.
        if (searchButton != null) {
            searchButton.setOnClickListener(null);
            searchButton = null;
        }

        if (messageButton != null) {
            messageButton.setOnClickListener(null);
            messageButton = null;
        }

        if (tabs != null) {
            tabs.release();
            tabs = null;
        }

        if (featuredLayout != null) {
            featuredLayout.destroy();
            featuredLayout = null;
        }

        if (quickAnswerLayout != null) {
            quickAnswerLayout.destroy();
            quickAnswerLayout = null;
        }

        clickListener = null;
    }

    @Override
    public boolean isTabSwitchable() {
        return false;
    }

    /**
     * Push messages: the stored messages (61002) and the store after a new, deleted or updated
     * message (61000, 62001, 63001) decide the red point.
     */
    static class CarFriendsMessageHandler extends Handler {

        private final CarFriendsFragment fragment;

        CarFriendsMessageHandler(CarFriendsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // Checked before anything else, so no message touches the views once the fragment is
            // destroyed.
            if (fragment.destroyed) {
                return;
            }
            Object messages = null;
            // 61002 carries the list directly in msg.obj, while the other three wrap it in a
            // HashMap under key_all_message_info. Any other code leaves messages null.
            switch (msg.what) {
                case 61002:
                    messages = msg.obj;
                    break;
                case 61000:
                case 62001:
                case 63001:
                    if (msg.obj instanceof HashMap) {
                        messages = ((HashMap<String, Object>) msg.obj).get("key_all_message_info");
                    }
                    break;
            }
            // The instanceof check drops null and any other type, so such a message leaves the red
            // point unchanged.
            if (messages instanceof ArrayList) {
                fragment.updateRedPoint((ArrayList<MessageInfo>) messages);
            }
        }
    }

    /**
     * Shows the page of the selected tab (0 featured, 1 groups) and hides the other.
     */
    static class CarFriendsTabListener implements CommonTabs.TabObserver {

        private final CarFriendsFragment fragment;

        CarFriendsTabListener(CarFriendsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onTabSelected(int index) {
            // Any index other than 0 shows quickAnswerLayout.
            BaseCarFriendsView shown = index == 0 ? fragment.featuredLayout : fragment.quickAnswerLayout;
            BaseCarFriendsView hidden = index == 0 ? fragment.quickAnswerLayout : fragment.featuredLayout;
            // The visibility checks make reselecting the shown tab do nothing, so onShown and
            // onHidden fire only on a real change.
            if (hidden != null && hidden.getVisibility() == View.VISIBLE) {
                hidden.setVisibility(View.GONE);
                hidden.onHidden();
            }
            if (shown != null && shown.getVisibility() != View.VISIBLE) {
                shown.setVisibility(View.VISIBLE);
                shown.onShown();
            }
        }
    }

    /**
     * The search button opens the car-friends search, the message button the car-friends
     * messages (show type 2).
     */
    static class CarFriendsClickListener implements View.OnClickListener {

        private final CarFriendsFragment fragment;

        CarFriendsClickListener(CarFriendsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // getActivity() is null once the fragment is detached, and clicks then do nothing.
            if (fragment.getActivity() == null) {
                return;
            }
            // Views are told apart by identity. The two page layouts also use this listener but
            // match neither branch.
            if (v == fragment.searchButton) {
                fragment.startActivity(new Intent(fragment.getActivity(), CarfriendsSearchActivity.class));
            } else if (v == fragment.messageButton) {
                Intent intent = new Intent(fragment.getActivity(), PushCenterActivity.class);
                intent.putExtra(PushCenterActivity.KEY_MESSAGE_SHOWTYPE, 2);
                fragment.startActivity(intent);
            }
        }
    }
}
