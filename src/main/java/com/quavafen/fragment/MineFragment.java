/*
 * Drives the account page of a tab host. It inflates the page, chooses between a logged-in and a
 * logged-out header, and fills counters, a grid of service items, daily tasks and banners from
 * MineData. That data is loaded from cache when the view is created, then again from the network
 * each time the page is shown. Push messages arrive on a push looper thread and are filtered
 * there. The UI work is then posted to a main-thread handler, which updates the unread badge and
 * can start a looping frame animation that opens a web page when tapped. onCreateView must run
 * before onPageShow, because it creates the views, handlers and float window controller, and every
 * deferred callback checks the destroyed flag that onDestroy sets first.
 */
package com.quavafen.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.account.bean.UserInfo;
import com.quavafen.account.net.AccountManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.net.util.NetworkUtils;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.util.display.StatusBarUtils;
import com.quavafen.carlife.CarLifeActionRouter;
import com.quavafen.carlife.badge.BadgeInfo;
import com.quavafen.carlife.badge.BadgeManager;
import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.carlife.util.ToastHelper;
import com.quavafen.carlife.violate.detail.ViolateDetailRequester;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.mine.MineDataManager;
import com.quavafen.mine.MineInfoActivity;
import com.quavafen.mine.data.MineData;
import com.quavafen.mine.push.SupernatantMessageFilter;
import com.quavafen.mine.share.ShareStatController;
import com.quavafen.mine.task.DailyTaskAdapter;
import com.quavafen.mine.task.MineTask;
import com.quavafen.mine.task.TaskJumper;
import com.quavafen.mine.webview.WebLaunchInfo;
import com.quavafen.mine.webview.WebPageConfig;
import com.quavafen.newuserRedPicket.SwingView;
import com.quavafen.push.PushManager2;
import com.quavafen.push.center.PushCenterActivity;
import com.quavafen.push.data.MessageInfo;
import com.quavafen.push.data.MessageUtils;
import com.quavafen.push.data.filter.ChannelMessageFilter;
import com.quavafen.push.data.filter.MessageFilter;
import com.quavafen.push.data.filter.ScopeMessageFilter;
import com.quavafen.push.data.filter.UnsupportedMessageFilter;
import com.quavafen.push.thread.PushLooperHolder;
import com.quavafen.setttings.SettingsActivity;
import com.quavafen.quavafen.MainTabManager;
import com.quavafen.quavafen.R;
import com.quavafen.quavafen.application.QuavafenApplication;
import com.quavafen.quavafen.theme.ThemeConfig;
import com.quavafen.stats.StatsReporter;
import com.quavafen.theme.ThemeManager;
import com.quavafen.theme.ViewBackgroundDisplayer;
import com.quavafen.utils.AppUtils;
import com.quavafen.utils.LogUtils;
import com.quavafen.utils.ViewUtils;
import com.quavafen.view.component.FloatLayout;
import com.quavafen.view.component.IconImageView;
import com.quavafen.view.component.WaveView;
import com.quavafen.webview.ContentWebViewActivity;
import com.quavafen.window.base.OnStateChangeListener;
import com.quavafen.window.manager.FloatWindowController;
import com.quavafen.window.manager.FloatWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides hosting the page, the fragment is the shared click listener for most header, counter and
 * floating views; onClick routes each click by view id, but only while a network is available.
 */
public class MineFragment extends BaseFragment implements OnClickListener {

    private final boolean debugMode = false;
    private ViewGroup rootView;
    private IconImageView messageButton;
    private ImageView avatarView;
    private TextView nameView;
    private View inviteLayout;
    private TextView inviteCount;
    private View mileageLayout;
    private TextView mileageCount;
    private View couponLayout;
    private TextView couponCount;
    private DisplayImageOptions avatarOptions;
    private DisplayImageOptions frameOptions;
    /**
     * Before-tap animation frames keyed by their index in the URL list. Entries arrive in any
     * order as loads finish, and the animation builders read keys 0 to size()-1, skipping null
     * ones.
     */
    private HashMap<Integer, Drawable> beforeFrames = new HashMap<Integer, Drawable>();
    /**
     * After-tap frames, filled only when the before and after URL lists differ; played as the tap
     * animation when hasAfterFrames is set and sameFrames is not.
     */
    private HashMap<Integer, Drawable> afterFrames = new HashMap<Integer, Drawable>();
    private WebPageConfig eggPageConfig = new WebPageConfig();
    private WebLaunchInfo launchInfo = new WebLaunchInfo();
    private boolean destroyed = false;
    /**
     * Controls what a tap on the floating layout does: true plays a tap animation, false only
     * hides the layout. It starts true and is set again on each egg message: true for equal lists
     * or a non-empty after list, false when the lists differ and the after list is empty.
     */
    private boolean hasAfterFrames = true;
    /**
     * True when the before and after URL lists are equal. In that case only before frames are
     * loaded, the load is judged complete at frameCount / 2, and the tap animation reuses
     * beforeFrames.
     */
    private boolean sameFrames = false;
    /**
     * Set when the message button shows an unread icon; onClick uses it to choose between
     * unreadClickType and readClickType, and clears it after opening the message center.
     */
    private boolean hasUnreadMessage = false;
    private ImageView couponRedPoint;
    private ImageView changeRedPoint;
    private ImageView mileageRedPoint;
    private TextView changeRedPointNumber;
    private TextView couponRedPointNumber;
    private TextView goldRedPointNumber;
    private UserInfo userInfo;
    private ArrayList<ServiceItemInfo> moreItems;
    private List<ServiceItemInfo> dailyTasks;
    private MineTask firstBannerTask;
    private ArrayList<MineTask> adBannerTasks;
    private ArrayList<MineTask> bottomBannerTasks;
    private HashMap<String, ServiceItemInfo> actionMap;

    private MessageInfo eggMessage;
    private int unreadCount = 0;
    private MessageFilter<MessageInfo> supernatantFilter;
    private ArrayList<String> beforeFrameUrls = new ArrayList<String>();
    private ArrayList<String> afterFrameUrls = new ArrayList<String>();
    private MessageFilter<MessageInfo> unsupportedFilter;

    private FloatLayout floatLayout;
    private ImageView floatImage;
    /**
     * Total frame count taken from the launch info. loadFrame compares it with the combined size
     * of both frame maps to decide when to start the before animation.
     */
    private int frameCount = 0;
    private AnimationDrawable eggAnimation;
    /**
     * Unread, supported messages, rebuilt from scratch on every handleMessages run; a tap on the
     * floating layout removes the egg message from it and recounts.
     */
    private ArrayList<MessageInfo> unreadMessages = new ArrayList<MessageInfo>();
    /**
     * Start time set when the before frame at index 0 is requested; the end time below is set
     * whenever the before animation is started from loadFrame.
     */
    private long frameLoadStartTime = 0;
    private long frameLoadEndTime = 0;
    /**
     * Replaced on each tap of the invite counter with the launchParams object taken from the
     * gas_action item value; optJSONObject yields null when the key is absent.
     */
    JSONObject inviteLaunchParams = new JSONObject();


    private NestedScrollView scrollView;


    private RecyclerView moreRecyclerView;


    private ImageView unloginBackground;
    private ImageView loginImage;
    private ImageView loginArrow;
    private TextView moneyTitle;
    private TextView moneyCount;
    private TextView cashOutView;
    private TextView cashOutDetailView;
    private TextView coinTitle;
    private TextView coinCount;

    private ConvenientBanner adBanner;
    private View firstBanner;
    private ShareStatController shareStatController;
    /**
     * Looked up by index elsewhere: 2 is the coin action, 3 the coupon action, 4 the gas action.
     * For example ACTION_KEYS[3] resolves to couponAction in openCouponAction and the coupon
     * counter click.
     */
    private static final String[] ACTION_KEYS = {
            "carAction",
            "checkinAction",
            "coinAction",
            "couponAction",
            "gas_action"
    };

    /**
     * Passed to ShareStatController.sendShareClick when the message button is tapped with an
     * unread icon showing; readClickType covers every other tap. The same two values are also sent
     * as the event value at the message click.
     */
    private static int unreadClickType = 100;
    private static int readClickType = 101;
    private WaveView waveView;
    private View headerGapLine;
    private View extraFooterView;
    private TextView couponContentView;
    private DailyTaskAdapter dailyTaskAdapter;
    private RecyclerView dailyTaskList;
    private DisplayImageOptions imageOptions;
    RelativeLayout loginHeader;
    FrameLayout unloginHeader;
    LinearLayout newUserRedPacketLayout;
    private RelativeLayout coinContainer;
    private String unloginBackgroundUrl;
    /**
     * Created with the no-argument Handler constructor inside onCreateView, so it is bound to the
     * main looper. It receives account messages, carries push UI work over from the push thread,
     * and times the egg page opening.
     */
    private Handler accountHandler;
    /**
     * Bound to the push looper, so handleMessage and the filtering in handleMessages run off the
     * main thread.
     */
    private Handler pushHandler;

    private static final String TASK_CLICK_KEY = "task_click_key";

    private ConvenientBanner bottomAdBanner;

    private int currentPage = 1;
    private boolean showNewGift = false;
    /**
     * Class.toString yields the fully qualified name with a "class " prefix, used as the log tag.
     */
    private final String logTag = MineFragment.class.toString();
    /**
     * Becomes true after the first successful cached or network load; until then
     * updateUnloginBackground leaves the background and login image as the layout defines them.
     */
    private boolean dataLoaded = false;

    private FloatWindowController floatWindowController;

    /**
     * Memory and disk cached options used only for the first banner icon; banner pages use
     * imageOptions instead.
     */
    private DisplayImageOptions bannerOptions = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .build();
    private static String NEW_USER_COUPON_PATH = "coupon/pages/new-user-coupon-with-login/index.jsp";
    private SwingView remindView;
    private ImageView editView;
    private TextView loginNowView;


    /**
     * Tags passed to loadFrame to pick which frame map a loaded bitmap goes into; FRAME_BEFORE
     * with index 0 also stamps the load start time.
     */
    private static final String FRAME_BEFORE = "before";
    private static final String FRAME_AFTER = "after";
    private View extraHeaderView;

    @Override
    public boolean isFullscreen() {
        return false;
    }

    /**
     * Packs the service item (which must be Serializable) and the tab position into the argument
     * bundle under extra_service and extra_position before the fragment is handed out.
     */
    public static MineFragment newInstance(ServiceItemInfo serviceItem,int position) {
        Bundle args = new Bundle();
        args.putSerializable("extra_service", serviceItem);
        args.putInt("extra_position", position);
        MineFragment fragment = new MineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Shows the default portrait while loading, on failure and for an empty URI, and crops the
        // avatar to a circle through CircleBitmapDisplayer with no border.
        avatarOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.default_portrait_login)
                .showImageForEmptyUri(R.drawable.default_portrait_login)
                .showImageOnLoading(R.drawable.default_portrait_login)
                .displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer(0)).cacheInMemory(true).cacheOnDisk(true)
                .build();

        // Memory caching matters here because loadFrame first looks each frame URL up in the image
        // loader's memory cache and only starts a network load on a miss.
        frameOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).build();

        // Inflating with a null parent means the root element's layout_ attributes are not
        // applied; the fragment host sizes the returned view.
        rootView = (ViewGroup) inflater.inflate(R.layout.mine_main_page_layout, null);

        shareStatController = new ShareStatController(getActivity().getApplicationContext());
        // The order matters: the views must exist before the filters and handlers do, and
        // initAccountHandler must run before initPushHandler. handleMessages does nothing while
        // accountHandler is null, and reloadMessages in initPushHandler can deliver messages right
        // away.
        initViews();
        initMessageFilters();
        initAccountHandler();
        initPushHandler();
        checkLogin();

        // Cached data fills the page first. onPageShow later requests fresh data over the network.
        MineDataManager.getInstance().loadCachedData(new MineDataManager.MineDataListener() {
            // The cached path calls refreshBadges and refreshMoneyViews directly and again through
            // refreshUserInfo. Unlike loadMineData, it passes no float window or remind data to
            // FloatWindowManager.
            @Override
            public void onSuccess(MineData data) {
                dataLoaded = true;
                moreItems = data.getMoreItems();
                actionMap = data.getActionMap();
                dailyTasks = data.getDailyTasks();
                firstBannerTask = data.getFirstBanner();
                adBannerTasks = data.getAdBanners();
                bottomBannerTasks = data.getBottomBanners();//初始化数据
                // The grid adapter reads the moreItems field on every bind, so reassigning the
                // field and notifying is enough to redraw the grid.
                moreRecyclerView.getAdapter().notifyDataSetChanged();
                if (dailyTaskAdapter != null) {
                    dailyTaskAdapter.setData(dailyTasks);
                    dailyTaskAdapter.notifyDataSetChanged();
                }
                refreshBadges();
                refreshMoneyViews();
                unloginBackgroundUrl = data.getUnloginBackgroundUrl();
                refreshUserInfo();
            }

            @Override
            public void onFail(String msg) {
            }
        });

        // Hands the remind view to FloatWindowManager once per view creation; loadMineData later
        // supplies its remind data.
        FloatWindowManager.getInstance().attach(getActivity(), remindView);

        return rootView;
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
        // Each selection refreshes the data and header and restarts the wave. onPageHide stops
        // the wave.
        loadMineData();
        updateHeaderStyle(checkLogin());
        if (waveView != null) {
            waveView.startWave();
        }

        // Installs a fresh state listener on the controller at every show; the listener forwards
        // front and back state changes to FloatWindowManager.
        registerFloatWindowState();
    }

    @Override
    public void onPageHide() {
        super.onPageHide();
        if (waveView != null) {
            waveView.stopWave();
        }
    }

    private void loadMineData() {
        // Fresh data replaces every list and map field, then refreshUserInfo redraws the counters,
        // badges, money views and background. Float window data also triggers a refresh of the
        // manager, while remind data is only stored.
        MineDataManager.getInstance().requestData(new MineDataManager.MineDataListener() {
            @Override
            public void onSuccess(MineData data) {
                dataLoaded = true;
                moreItems = data.getMoreItems();
                actionMap = data.getActionMap();
                dailyTasks = data.getDailyTasks();
                firstBannerTask = data.getFirstBanner();
                adBannerTasks = data.getAdBanners();
                bottomBannerTasks = data.getBottomBanners();
                moreRecyclerView.getAdapter().notifyDataSetChanged();
                if (dailyTaskAdapter != null) {
                    dailyTaskAdapter.setData(dailyTasks);
                    dailyTaskAdapter.notifyDataSetChanged();
                }
                unloginBackgroundUrl = data.getUnloginBackgroundUrl();
                refreshUserInfo();
                if (data.getFloatWindowData() != null) {
                    FloatWindowManager.getInstance().setFloatWindowData(data.getFloatWindowData());
                    FloatWindowManager.getInstance().refresh();
                }
                if (data.getRemindData() != null) {
                    FloatWindowManager.getInstance().setRemindData(data.getRemindData());
                }
            }

            @Override
            public void onFail(String msg) {
                // On failure the fields keep their cached values. The toast goes through
                // runOnUiThread and is skipped when the fragment is no longer attached
                // (getActivity() is null).
                LogUtils.debug(logTag, msg);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getContext(), "网络异常", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    private void initAccountHandler() {
        // Runs on the main looper. Only what 11024 is acted on, by redrawing the user info; every
        // other what is ignored. The destroyed check covers messages already queued when onDestroy
        // unregisters the handler.
        accountHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (destroyed) {
                    return;
                }

                switch (msg.what) {
                    case 11024:
                        refreshUserInfo();
                        break;
                }
            }

        };
        // Registration with AccountManager is undone in onDestroy through unregisterHandler.
        AccountManager.getInstance().registerHandlerForType(9, accountHandler);
    }

    private void initPushHandler() {
        // Runs on the push looper. Three message kinds carry a HashMap whose key_all_message_info
        // entry holds the list, and 61002 carries the list itself as obj.
        pushHandler = new Handler(PushLooperHolder.getInstance().getLooper()) {
            public void handleMessage(Message msg) {
                if (destroyed) {
                    return;
                }

                ArrayList<MessageInfo> msgList = null;
                switch (msg.what) {
                    case 61000:
                    case 62001:
                    case 63001:
                        if (msg.obj != null && msg.obj instanceof HashMap) {
                            HashMap<String, Object> extra = (HashMap<String, Object>) msg.obj;
                            Object ob = extra
                                    .get("key_all_message_info");
                            if (ob != null && ob instanceof ArrayList) {
                                msgList = (ArrayList<MessageInfo>) ob;
                            }
                        }

                        // handleMessages is still called when the payload has an unexpected shape;
                        // msgList is then null, and the posted task resets the unread list and
                        // count to empty.
                        handleMessages(msgList);
                        break;
                    case 61002:
                        if (msg.obj != null && msg.obj instanceof ArrayList) {
                            msgList = (ArrayList<MessageInfo>) msg.obj;
                        }
                        handleMessages(msgList);
                        break;
                }
            }
        };
        // The handler is registered for each of the four message kinds it handles; onDestroy
        // removes all of them with one unregisterHandler call.
        PushManager2 pushManager2 = PushManager2.getInstance(getActivity()
                .getApplicationContext());
        pushManager2
                .addHandlerForWhat(
                        61002,
                        pushHandler);
        pushManager2
                .addHandlerForWhat(
                        62001,
                        pushHandler);
        pushManager2
                .addHandlerForWhat(
                        63001,
                        pushHandler);
        pushManager2
                .addHandlerForWhat(
                        61000,
                        pushHandler);
        // Reloading after all four registrations lets the reloaded messages reach this handler
        // straight away.
        pushManager2.reloadMessages();
    }

    private void initMessageFilters() {
        // unsupportedFilter selects the messages counted as unread on the message button;
        // supernatantFilter selects the messages that drive the floating egg animation. Both are
        // cleared in onDestroy.
        unsupportedFilter = new UnsupportedMessageFilter();
        ScopeMessageFilter mineScopeFilter = new ScopeMessageFilter();
        mineScopeFilter.setScopeMask(1);

        ChannelMessageFilter channelFilter = new ChannelMessageFilter();
        channelFilter.setChannelMask(2);
        supernatantFilter = new SupernatantMessageFilter(getActivity());
    }

    /**
     * Both filters run on the calling push thread over the same input list. Every view change is
     * then posted to accountHandler so it happens on the main thread. If accountHandler is null,
     * before init or after onDestroy, the messages are dropped.
     */
    private void handleMessages(final ArrayList<MessageInfo> msgList) {
        if (accountHandler != null) {
            final ArrayList<MessageInfo> allow = unsupportedFilter != null && msgList != null ? unsupportedFilter
                    .filterList(msgList) : null;
            final ArrayList<MessageInfo> supernatantList = supernatantFilter != null && msgList != null ? supernatantFilter
                    .filterList(msgList) : null;

            Runnable task = new Runnable() {
                @Override
                public void run() {
                    if (destroyed) {
                        return;
                    }

                    if (supernatantList != null && supernatantList.size() == 0) {
                    }

                    // Only the first filtered message drives the floating layout. If every message
                    // in the list is read, the layout is hidden; if some are unread but the first
                    // is already read, the layout is left as it is.
                    if (supernatantList != null && supernatantList.size() > 0) {// 砸蛋数据

                        if (!MessageUtils.areAllRead(supernatantList)) {
                            MessageInfo msg = supernatantList.get(0);
                            String launchParams = msg.getResponseParams();
                            eggMessage = msg;
                            if (!eggMessage.getHasRead()) {

                                // Clearing first keeps frames from an earlier message out of the
                                // before + after count that loadFrame compares with frameCount.
                                clearFrames();
                                try {
                                    // The message response params are JSON that fills launchInfo,
                                    // whose egg config is itself a JSON string that fills
                                    // eggPageConfig. Any exception in this block is printed and
                                    // ends frame loading for this message, keeping only the frames
                                    // already requested.
                                    JSONObject jsonObject = new JSONObject(
                                            launchParams);
                                    launchInfo = launchInfo.fromJson(jsonObject);
                                    String eggCrackJsonObjectString = launchInfo.getEggConfig();

                                    JSONObject eggCrackJsonObject = new JSONObject(
                                            eggCrackJsonObjectString);

                                    frameCount = launchInfo.getFrameCount();
                                    beforeFrameUrls = launchInfo.getBeforeFrameUrls();
                                    afterFrameUrls = launchInfo.getAfterFrameUrls();

                                    // Equal URL lists mean the tap animation replays the before
                                    // frames, so hasAfterFrames is forced true and no after frames
                                    // are loaded.
                                    if (beforeFrameUrls.equals(afterFrameUrls)) {
                                        sameFrames = true;
                                        hasAfterFrames = true;
                                    } else {
                                        sameFrames = false;
                                    }

                                    eggPageConfig = eggPageConfig.fromJson(eggCrackJsonObject);

                                    if (beforeFrameUrls != null && beforeFrameUrls.size() > 0) {

                                        for (int i = 0; i < beforeFrameUrls.size(); i++) {
                                            String url = beforeFrameUrls.get(i);
                                            // Each frame is requested with its list index as the
                                            // map key, so frames that finish out of order still
                                            // end up in display order.
                                            loadFrame(url, MineFragment.FRAME_BEFORE, frameCount, i);
                                        }
                                    }

                                    if (!sameFrames) {
                                        // With different lists, an empty or null after list makes
                                        // a tap only hide the layout instead of playing a second
                                        // animation.
                                        if (afterFrameUrls == null || afterFrameUrls.size() == 0) {
                                            hasAfterFrames = false;
                                        }

                                        if (afterFrameUrls != null && afterFrameUrls.size() > 0) {
                                            hasAfterFrames = true;
                                            for (int i = 0; i < afterFrameUrls.size(); i++) {
                                                String url = afterFrameUrls.get(i);
                                                loadFrame(url, MineFragment.FRAME_AFTER, frameCount, i);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            hideFloatLayout();
                        }
                    }

                    // The unread list is rebuilt from the allow list rather than updated, so read
                    // messages drop out on the next push. Null entries and read messages are
                    // skipped.
                    unreadCount = 0;
                    if (unreadMessages != null) {
                        unreadMessages.clear();
                    }
                    if (allow != null) {
                        for (MessageInfo msg : allow) {
                            if (msg != null && !msg.getHasRead()) {
                                unreadMessages.add(msg);
                            }
                        }
                    }

                    unreadCount = unreadMessages != null ? unreadMessages.size() : 0;
                    if (messageButton != null) {
                        if (MessageUtils.areAllRead(unreadMessages)) {
                            messageButton.setIcon(null);
                            messageButton.setIconText(null);
                            hasUnreadMessage = false;
                        } else {
                            Resources res = getResources();
                            int marginRight = res
                                    .getDimensionPixelSize(R.dimen.mine_message_button_red_dot_margin_right);
                            int marginTop = res
                                    .getDimensionPixelSize(R.dimen.mine_message_button_red_dot_margin_top);
                            int textSize = res
                                    .getDimensionPixelSize(R.dimen.mine_message_button_text_size);
                            // Counts of 10 or more show the wider icon with the text 9+. For
                            // example, 12 unread gives 9+ and 5 unread gives 5. The text size and
                            // margins are applied in both cases.
                            if (unreadCount >= 10) {
                                messageButton.setIcon(res
                                        .getDrawable(R.drawable.message_more_digit));
                                messageButton.setIconText("9+");
                            } else if (unreadCount < 10 && unreadCount > 0) {
                                messageButton.setIcon(res
                                        .getDrawable(R.drawable.message_single_digit));
                                messageButton.setIconText(String.valueOf(unreadCount));
                            }
                            messageButton.setIconTextSize(textSize);
                            messageButton.setIconMarginRight(marginRight);
                            messageButton.setIconMarginTop(marginTop);

                            hasUnreadMessage = true;
                            // Builds a badge that is active from now with no end time; updateBadge
                            // attaches it to the main tab whose key is 3.
                            BadgeInfo badge = new BadgeInfo();
                            badge.setAction(1);
                            badge.setState(BadgeInfo.STATE_ACTIVE);
                            badge.setStartTime(System.currentTimeMillis());
                            badge.setEndTime(Long.MAX_VALUE);
                            badge.setTimestamp(System.currentTimeMillis());
                            updateBadge(badge, 3);
                        }
                    }
                }
            };
            if (accountHandler != null) {
                accountHandler.post(task);
            }
        }
    }

    /**
     * 更新消息按钮Badge
     *
     * @param badge
     * @param position
     */
    private void updateBadge(final BadgeInfo badge, final int position) {
        // Uses the cached tab list and stops at the first tab whose key equals position. That
        // tab's action and value are copied into the badge before it is registered with
        // BadgeManager. A null list, a negative position or no matching tab leaves everything
        // unchanged.
        MainTabManager.getInstance().loadCachedTabs(
                new MainTabManager.MainTabCallback() {
                    @Override
                    public void onTabsLoaded(
                            ArrayList<ServiceItemInfo> list,
                            ThemeConfig theme) {
                        if (list == null || position < 0) {
                            return;
                        }
                        for (ServiceItemInfo s : list) {
                            if (s.getKey() == position) {
                                badge.setAction(s.getAction());
                                badge.setValue(s.getValue());
                                BadgeManager.getInstance()
                                        .addBadge(
                                                BadgeManager.BadgeType.MAIN_TAB,
                                                badge);

                                // Loads the pop image into the disk cache ahead of time with no
                                // listener, so it can be shown later without waiting on the
                                // network.
                                if (badge.hasPopImage()) {
                                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                                            .cacheOnDisk(true).build();
                                    ImageLoader.getInstance().loadImage(
                                            badge.getPopImageUrl(), options,
                                            null);
                                }

                                // The local broadcast tells receivers of update_badge_action in
                                // this process that badge state changed.
                                LocalBroadcastManager
                                        .getInstance(
                                                QuavafenApplication
                                                        .getInstance())
                                        .sendBroadcast(
                                                new Intent(
                                                        "update_badge_action"));
                                break;
                            }
                        }
                    }

                    @Override
                    public void onError(String msg) {

                    }
                });
    }

    private void initViews() {
        // The application context is used for resource lookups here, while the grid layout manager
        // and daily tasks take the activity or fragment context.
        Context context = getActivity().getApplicationContext();

        initImageOptions();

        rootView.findViewById(R.id.settings).setOnClickListener(this);
        messageButton = (IconImageView) rootView.findViewById(R.id.messages);
        messageButton.setOnClickListener(this);

        // One dimension serves as both the right and the top margin of the message icon.
        int marginRight = context.getResources().getDimensionPixelSize(
                R.dimen.mine_fragment_title_message_icon_margin);
        messageButton.setIconMarginRight(marginRight);
        messageButton.setIconMarginTop(marginRight);

        // The spacer view is resized to the real status bar height, so the header starts below the
        // status bar on every device.
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(getResources());

        View statusBarView = rootView.findViewById(R.id.mine_page_status_bar);

        RelativeLayout.LayoutParams statusBarParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBarView.setLayoutParams(statusBarParam);

        waveView = rootView.findViewById(R.id.wave);
        initUnloginHeader();
        initLoginHeader();


        inviteCount = (TextView) rootView.findViewById(R.id.myinvite_count);
        inviteLayout = rootView.findViewById(R.id.myinvite_count_layout);
        inviteLayout.setOnClickListener(this);

        mileageCount = (TextView) rootView.findViewById(R.id.mymileage_count);
        mileageLayout = rootView.findViewById(R.id.mymileage_count_layout);
        mileageLayout.setOnClickListener(this);

        couponCount = (TextView) rootView.findViewById(R.id.mycoupon_count);
        couponLayout = rootView.findViewById(R.id.mycoupon_count_layout);
        couponLayout.setOnClickListener(this);

        floatLayout = (FloatLayout) rootView.findViewById(R.id.float_layout);
        floatLayout.setOnClickListener(this);

        changeRedPoint = (ImageView) rootView.findViewById(R.id.mine_page_change_red_point);
        couponRedPoint = (ImageView) rootView.findViewById(R.id.mine_page_coupon_red_point);
        mileageRedPoint = (ImageView) rootView.findViewById(R.id.mine_page_mileage_red_point);
        changeRedPointNumber = (TextView) rootView
                .findViewById(R.id.mine_page_change_red_point_number);
        couponRedPointNumber = (TextView) rootView
                .findViewById(R.id.mine_page_coupon_red_point_number);
        goldRedPointNumber = (TextView) rootView.findViewById(R.id.mine_page_gold_red_point_number);

        adBanner = rootView.findViewById(R.id.fragment_mine_ad_banner);
        firstBanner = rootView.findViewById(R.id.fragment_mine_first_banner);
        bottomAdBanner = rootView.findViewById(R.id.fragment_mine_bottom_ad_banner);

        if (floatLayout != null) {
            floatImage = (ImageView) floatLayout.findViewById(R.id.float_img);
        }

        headerGapLine = rootView.findViewById(R.id.fragment_mine_page_header_gap_line);

        remindView = rootView.findViewById(R.id.mine_remind_fb);

        scrollView = rootView.findViewById(cn.udesk.R.id.scrollView);
        // Shrinks the wave vertically as the page scrolls: scaleY = 1 - scrollY / waveHeight. For
        // a 300 px wave, scrolling 150 px gives 0.5 and scrolling 300 px or more gives 0. The
        // negated comparison also sets NaN to 0, which is what a zero-height wave produces at
        // scrollY 0.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                float cy = 1.0f - (float) scrollY * 1.0f / waveView.getHeight();
                if (!(cy > 0)) {
                    cy = 0;
                }
                waveView.setScaleY(cy);
            }
        });

        moreRecyclerView = rootView.findViewById(R.id.moreRecyclerView);
        // A four-column grid that refuses vertical scrolling, so the enclosing NestedScrollView
        // does all the scrolling.
        moreRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        // Each cell is offset by 0.5 dp on its left and top and by nothing on the other sides.
        moreRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int size = DensityUtils.dip2px(0.5f);
                outRect.set(size, size, 0, 0);
            }
        });

        moreRecyclerView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bindItemView((ServiceItemViewHolder) holder, position);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createItemView(parent, viewType);
            }

            public ServiceItemViewHolder createItemView(ViewGroup parent, int viewType) {
                return new ServiceItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mine_icon_more, parent, false));
            }

            // Positions past the real item count bind null to pad out the last row. Each real item
            // is told its own position before it is bound with the MINE_MORE badge type.
            public void bindItemView(ServiceItemViewHolder holder, int position) {
                if (position < moreItems.size()) {
                    moreItems.get(position).setPosition(position);
                    holder.bind(moreItems.get(position), BadgeManager.BadgeType.MINE_MORE);
                } else {
                    holder.bind(null, null);
                }

            }

            @Override
            public int getItemCount() {

                if (moreItems != null) {
                    // Rounds the item count up to a whole number of rows of four. For 6 items: (6
                    // / 4 = 1) + (6 % 4 > 0 ? 1 : 0) = 2 rows, giving 8 cells. An empty list gives
                    // 0.
                    return ((moreItems.size() / 4) + (moreItems.size() % 4 > 0 ? 1 : 0)) * 4;
                }
                return 0;
            }
        });

        // No data is loaded yet at this point, so only the avatar, name and zero counters are
        // drawn; the actionMap parts are skipped while it is null.
        if (AccountManager.getInstance().isLoggedIn()) {
            refreshUserInfo();
        }

        initDailyTask();

        // The controller must exist before onPageShow, since registerFloatWindowState uses it
        // without a null check.
        floatWindowController = new FloatWindowController();
    }

    private void initUnloginHeader() {
        unloginHeader = (FrameLayout) rootView.findViewById(R.id.stub_unlogin_header);
        rootView.findViewById(R.id.mine_page_unlogin_title_layout).setOnClickListener(this);
        unloginBackground = (ImageView) rootView.findViewById(R.id.mine_page_unlogin_layout_bg);
        loginImage = (ImageView) rootView.findViewById(R.id.mine_page_login_iv);
    }

    /**
     * After data has loaded, a non-empty URL shows the remote background and hides the login
     * image, and an empty URL does the reverse. Before the first load, neither view is touched.
     */
    private void updateUnloginBackground() {
        if (unloginBackground != null && dataLoaded) {
            if (!TextUtils.isEmpty(unloginBackgroundUrl)) {
                unloginBackground.setVisibility(View.VISIBLE);
                if (loginImage != null) {
                    loginImage.setVisibility(View.GONE);
                }
                ImageLoader.getInstance().displayImage(unloginBackgroundUrl, unloginBackground, imageOptions);
            } else {
                unloginBackground.setVisibility(View.GONE);
                if (loginImage != null) {
                    loginImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void initLoginHeader() {
        loginHeader = (RelativeLayout) rootView.findViewById(R.id.stub_login_header);
        newUserRedPacketLayout = (LinearLayout) rootView.findViewById(R.id.mine_page_new_user_redpacket_stub);
        newUserRedPacketLayout.setOnClickListener(this);

        avatarView = (ImageView) rootView.findViewById(R.id.myicon);
        nameView = (TextView) rootView.findViewById(R.id.name);
        rootView.findViewById(R.id.edit).setOnClickListener(this);
        avatarView.setOnClickListener(this);
        editView = (ImageView) rootView.findViewById(R.id.edit);
        loginNowView = (TextView) rootView.findViewById(R.id.mine_page_header_login_now);
        // Both the login-now text and its arrow only call clearAttachListener on AccountManager.
        loginNowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountManager.getInstance().clearAttachListener();
            }
        });
        loginArrow = (ImageView) rootView.findViewById(R.id.mine_page_header_login_login_arrow);
        loginArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountManager.getInstance().clearAttachListener();
            }
        });
        moneyTitle = (TextView) rootView.findViewById(R.id.fragment_mine_my_money_title);
        moneyCount = (TextView) rootView.findViewById(R.id.fragment_mine_my_money_count);

        cashOutView = (TextView) rootView.findViewById(R.id.fragment_mine_change_cash_out);
        cashOutDetailView = (TextView) rootView.findViewById(R.id.fragment_mine_change_cash_out_detail);

        coinTitle = (TextView) rootView.findViewById(R.id.fragement_mine_page_mine_coin);
        coinCount = (TextView) rootView.findViewById(R.id.fragment_mine_page_coin_count);

        // The money title and count share one click path (gas_action), the cash-out and detail
        // texts each have their own action, and the coin title, count and container all open
        // coinAction.
        moneyTitle.setOnClickListener(this);
        moneyCount.setOnClickListener(this);

        cashOutDetailView.setOnClickListener(this);
        cashOutView.setOnClickListener(this);

        coinTitle.setOnClickListener(this);
        coinCount.setOnClickListener(this);

        nameView.setOnClickListener(this);
        moneyTitle.setOnClickListener(this);

        coinContainer = rootView.findViewById(R.id.mine_fragment_coin_container);
        coinContainer.setOnClickListener(this);
    }

    /**
     * Despite its name, this only makes the logged-in header visible and hides the logged-out one;
     * updateHeaderStyle calls it for the logged-in case.
     */
    public void parseLaunchParams() {
        loginHeader.setVisibility(View.VISIBLE);
        unloginHeader.setVisibility(View.GONE);
    }

    public void showUnloginHeader() {
        loginHeader.setVisibility(View.GONE);
        unloginHeader.setVisibility(View.VISIBLE);
    }

    /**
     * Logged out, the avatar, name and the three counters are reset to placeholders first. The
     * actionMap block below then runs whatever the login state, so server-supplied counter text
     * and titles override those placeholders once data is present.
     */
    private void refreshUserInfo() {
        if (destroyed) {
            return;
        }

        // Read fresh from AccountManager on every call, so the field reflects whatever account is
        // current at redraw time.
        userInfo = AccountManager.getInstance().getUserInfo();

        if (userInfo == null) {

            if (avatarView != null) {
                avatarView.setImageResource(R.drawable.default_portrait_login);
            }

            if (nameView != null) {
                nameView.setText(null);
            }
            if (inviteCount != null) {
                inviteCount.setText("￥0");
            }

            if (mileageCount != null) {
                mileageCount.setText(String.valueOf(0));
            }

            if (couponCount != null) {
                couponCount.setText("￥0");
            }

        } else {
            if (avatarView != null) {
                ImageLoader.getInstance().displayImage(userInfo.getIcon(), avatarView, avatarOptions);
            }

            if (nameView != null) {
                String petName = userInfo.getPetName();
                // An empty nickname falls back to a prompt string resource instead of leaving the
                // name blank.
                if (petName != null && !TextUtils.isEmpty(petName)) {
                    nameView.setText(petName);
                } else {
                    nameView.setText(R.string.mine_main_page_info_layout_empty_petname_tips);
                }
            }
        }

        if (inviteCount != null) {

            // Counter mapping: gas_action fills the invite counter, coinAction the mileage counter
            // and couponAction the coupon counter. Each also sets its title from the item name
            // when that title view exists.
            if (actionMap != null) {
                ServiceItemInfo item = actionMap.get("gas_action");
                if (item != null) {
                    inviteCount.setText(item.getContent());

                    TextView titleYq = rootView.findViewById(R.id.myinvite_title);
                    if (titleYq != null) {
                        titleYq.setText(item.getName());
                    }
                }
            }
        }

        if (mileageCount != null) {
            if (actionMap != null) {
                ServiceItemInfo item = actionMap.get("coinAction");
                if (item != null) {
                    mileageCount.setText(item.getContent());
                    TextView titleYq = rootView.findViewById(R.id.mymileage_title);
                    if (titleYq != null) {
                        titleYq.setText(item.getName());
                    }
                }
            }
        }

        if (couponCount != null) {

            if (actionMap != null) {
                ServiceItemInfo item = actionMap.get("couponAction");
                if (item != null) {
                    couponCount.setText(item.getContent());
                    TextView titleYq = rootView.findViewById(R.id.mycoupon_title);
                    if (titleYq != null) {
                        titleYq.setText(item.getName());
                    }
                }
            }
        }

        // These run on every redraw, so badges, money texts, banners and the logged-out background
        // always follow the latest actionMap and banner fields.
        refreshBadges();
        refreshMoneyViews();
        updateUnloginBackground();

        if (couponContentView != null && actionMap != null && actionMap.get("couponAction") != null) {
            couponContentView.setText(actionMap.get("couponAction").getContent());
        }
    }

    /**
     * Starting from the application context requires FLAG_ACTIVITY_NEW_TASK, because that context
     * is not an Activity.
     */
    private void startMineInfoActivity() {
        Context context = getActivity().getApplicationContext();
        Intent intent = new Intent();
        intent.setClass(context, MineInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppUtils.startActivitySafely(getActivity(), intent);
    }

    /**
     * Returns the login state. When user info is present it also calls loginByCode with the stored
     * access token, so onCreateView and every onPageShow trigger that call.
     */
    private boolean checkLogin() {
        boolean hasLoggedIn = false;
        AccountManager am = AccountManager.getInstance();
        if (am.isLoggedIn()) {
            hasLoggedIn = true;
            UserInfo userInfo = am.getUserInfo();
            if (userInfo != null) {
                am.loginByCode(am.getToken());
            }
        }
        return hasLoggedIn;
    }

    /**
     * Dispatches the couponAction item from actionMap, the item at index 3 of ACTION_KEYS; nothing
     * happens before data has loaded.
     */
    public void openCouponAction() {
        if (ACTION_KEYS != null && actionMap != null && ACTION_KEYS.length > 3) {
            CarLifeActionRouter.dispatchAction(actionMap.get(ACTION_KEYS[3]), getActivity());
        }
    }

    /**
     * The edit icon and login prompts follow AccountManager's current state, while the header
     * height, the visible header and the background follow the isLogin argument. Logged in, the
     * header is 184 dp and a new-user gift check request is sent on each call; logged out, it is
     * 213 dp and the red packet is hidden.
     */
    public void updateHeaderStyle(boolean isLogin) {
        if (rootView == null) {
            return;
        }

        View v = rootView.findViewById(R.id.user_layout);

        if (!AccountManager.getInstance().isLoggedIn()) {
            editView.setVisibility(View.GONE);
            ViewUtils.showView(loginNowView);
            ViewUtils.showView(loginArrow);
        } else {
            editView.setVisibility(View.VISIBLE);
            ViewUtils.hideView(loginNowView);
            ViewUtils.hideView(loginArrow);
        }

        if (isLogin) {
            String bgUrl = ThemeManager.getInstance().getThemeValue("my_tab_actionbar_background_logined");
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(184));
            v.setLayoutParams(layoutParams);
            parseLaunchParams();
            checkNewUserGift();
            // A theme URL, when set, replaces the bundled header drawable through a displayer that
            // sets the loaded image as the view background.
            if (TextUtils.isEmpty(bgUrl)) {
                v.setBackgroundResource(R.drawable.mine_page_login_header_bg);
            } else {
                ImageLoader.getInstance().displayImage(bgUrl, new ViewBackgroundDisplayer(v), imageOptions);
            }
        } else {
            String bgUrl = ThemeManager.getInstance().getThemeValue("my_tab_actionbar_background_unlogined");
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(213));
            v.setLayoutParams(layoutParams);
            hideNewUserRedPacket();

            if (TextUtils.isEmpty(bgUrl)) {
                v.setBackgroundResource(R.drawable.mine_page_unlogin_header_bg);
            } else {
                ImageLoader.getInstance().displayImage(bgUrl, new ViewBackgroundDisplayer(v), imageOptions);
            }
        }
        // The layout params were replaced above, so a layout pass is requested for the new header
        // height to take effect.
        v.requestLayout();
    }

    /**
     * Each frame lasts the launch info's before duration in milliseconds. An empty or zero value
     * falls back to 500 ms, so a value of 200 with 4 frames loops every 800 ms. No frames means
     * nothing is shown; otherwise the floating layout becomes visible and loops.
     */
    private void startFrameAnimation(HashMap<Integer, Drawable> mapDrawable) {
        String animateDuration = null;
        if (launchInfo != null) {
            animateDuration = launchInfo.getBeforeFrameDuration();
        }
        int aniDuration = 0;
        if (!TextUtils.isEmpty(animateDuration)) {
            aniDuration = Integer.parseInt(animateDuration);
        }

        if (aniDuration == 0) {
            aniDuration = 500;
        }
        final AnimationDrawable animation = new AnimationDrawable();
        for (int i = 0; i < mapDrawable.size(); i++) {
            if (mapDrawable.get(i) != null) {
                animation.addFrame(mapDrawable.get(i), aniDuration);
            }
        }
        if (animation.getNumberOfFrames() != 0) {
            if (floatImage != null) {
                floatImage.setVisibility(View.VISIBLE);
                if (floatLayout != null) {
                    floatLayout.setVisibility(View.VISIBLE);
                }
                floatImage.setBackgroundDrawable(animation);
                animation.setOneShot(false);
                // start is posted to the image view, so the animation begins only after the view
                // has processed the new background.
                floatImage.post(new Runnable() {
                    @Override
                    public void run() {
                        if (animation != null) {
                            animation.start();
                        }
                    }
                });
            }
        }
    }

    /**
     * With no after frames, or when none have loaded, the egg page opens at once. Otherwise the
     * frames play in a loop and the page opens after one pass. The duration must be all digits:
     * "300" gives 300 ms per frame, while null, "abc" or "0" give 500 ms.
     */
    private void startEggAnimation(HashMap<Integer, Drawable> mapDrawable) {
        if (!hasAfterFrames) {
            openEggPage();
        } else {
            String animateDuration = null;
            if (launchInfo != null) {
                animateDuration = launchInfo.getAfterFrameDuration();
            }

            int aniDuration = 0;
            if (animateDuration != null && animateDuration.matches("[0-9]+")) {
                aniDuration = Integer.parseInt(animateDuration);
            }

            if (aniDuration == 0) {
                aniDuration = 500;
            }

            eggAnimation = new AnimationDrawable();

            for (int i = 0; i < mapDrawable.size(); i++) {
                if (mapDrawable.get(i) != null) {
                    eggAnimation.addFrame(mapDrawable.get(i), aniDuration);
                }
            }

            if (eggAnimation.getNumberOfFrames() == 0) {
                openEggPage();
            } else {
                if (floatImage != null) {
                    floatImage.setVisibility(View.VISIBLE);
                    if (floatLayout != null) {
                        floatLayout.setVisibility(View.VISIBLE);
                    }
                    floatImage.setBackgroundDrawable(eggAnimation);
                    eggAnimation.setOneShot(false);
                    floatImage.post(new Runnable() {
                        @Override
                        public void run() {
                            if (eggAnimation != null) {
                                eggAnimation.start();
                            }
                        }
                    });
                    scheduleEggPage();
                }
            }
        }

    }

    // Opens the egg page once the egg animation has played through all its frames.
    private void scheduleEggPage() {
        // The delay is the sum of the frame durations. For example, 4 frames of 300 ms open the
        // page after 1200 ms. If accountHandler is null, the animation keeps looping and the page
        // never opens.
        int animationDuration = 0;
        if (eggAnimation == null) {
            openEggPage();
        } else {
            for (int i = 0; i < eggAnimation.getNumberOfFrames(); i++) {
                animationDuration += eggAnimation.getDuration(i);
            }

            if (accountHandler != null) {
                accountHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped after onDestroy, because the view and configuration fields are
                        // cleared there.
                        if (destroyed) {
                            return;
                        }
                        if (eggAnimation != null) {
                            if (eggAnimation.isRunning()) {
                                eggAnimation.stop();
                            }
                        }
                        eggAnimation = null;
                        hideFloatLayout();
                        openEggPage();
                    }
                }, animationDuration);
            }
        }
    }

    /**
     * A memory-cache hit stores the frame at once; a miss loads it asynchronously. Each stored
     * frame rechecks completion: with different lists, before + after must reach frameCount, for
     * example 5 + 3 = 8; with sameFrames, half suffices, for example 4 of 8. Only before frames
     * animate here, and after frames wait for a tap.
     */
    private void loadFrame(String url, final String articulate, final int dataSize, final int index) {

        if (index == 0 && FRAME_BEFORE.equals(articulate)) {
            frameLoadStartTime = System.currentTimeMillis();
        }

        Bitmap b = null;
        if (url != null) {
            b = ImageLoader.getInstance().getMemoryCache().get(url);
        }

        if (b != null) {
            if (FRAME_BEFORE.equals(articulate)) {
                if (beforeFrames == null) {
                    beforeFrames = new HashMap<Integer, Drawable>();
                }
                beforeFrames.put(index, new BitmapDrawable(getResources(), b));
            }
            if (FRAME_AFTER.equals(articulate)) {
                if (afterFrames == null) {
                    afterFrames = new HashMap<Integer, Drawable>();
                }
                afterFrames.put(index, new BitmapDrawable(getResources(), b));
            }

            // The count includes both maps, so the before animation waits for the after frames too
            // when the lists differ.
            int sucessSize = beforeFrames.size() + afterFrames.size();

            if (sucessSize == frameCount && !sameFrames) {
                startFrameAnimation(beforeFrames);
                frameLoadEndTime = System.currentTimeMillis();
            } else if (sameFrames && sucessSize == (frameCount / 2)) {
                startFrameAnimation(beforeFrames);
                frameLoadEndTime = System.currentTimeMillis();
            }
        } else {

            // SimpleImageLoadingListener only reports success through onLoadingComplete; a failed
            // load stores nothing, so the count never reaches its target and the floating layout
            // stays hidden.
            ImageLoader.getInstance().loadImage(url, frameOptions,
                    new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                        Bitmap loadedImage) {
                            // Results that arrive after the fragment is detached are dropped,
                            // since getResources needs an attached fragment.
                            if (MineFragment.this.isAdded()) {
                                if (FRAME_BEFORE.equals(articulate) && loadedImage != null) {
                                    beforeFrames.put(index,
                                            new BitmapDrawable(getResources(),
                                                    loadedImage));
                                }
                                if (FRAME_AFTER.equals(articulate) && loadedImage != null) {
                                    afterFrames.put(index,
                                            new BitmapDrawable(getResources(),
                                                    loadedImage));
                                }
                                int sucessSize = beforeFrames.size() + afterFrames.size();

                                // Putting the bitmap into the memory cache lets the next message
                                // with the same URLs take the synchronous branch above.
                                if (imageUri != null && loadedImage != null) {
                                    ImageLoader.getInstance().getMemoryCache()
                                            .put(imageUri, loadedImage);
                                }


                                if (sucessSize == frameCount && !sameFrames) {
                                    startFrameAnimation(beforeFrames);
                                    frameLoadEndTime = System.currentTimeMillis();
                                } else if (sameFrames && sucessSize == (frameCount / 2)) {
                                    startFrameAnimation(beforeFrames);
                                    frameLoadEndTime = System.currentTimeMillis();

                                }
                            }
                        }
                    });
        }
    }

    private void hideFloatLayout() {
        if (floatLayout != null) {
            floatLayout.setVisibility(View.GONE);
        }

        if (floatImage != null) {
            floatImage.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the frame maps in place rather than replacing them, so the map references stay valid
     * for the asynchronous load callbacks.
     */
    private void clearFrames() {
        if (beforeFrames != null) {
            beforeFrames.clear();
        }
        if (afterFrames != null) {
            afterFrames.clear();
        }
    }

    /**
     * Hides the floating layout, then opens the configured URL in ContentWebViewActivity with
     * fixed page and module query parameters appended. Nothing opens after onDestroy, because
     * eggPageConfig is null then.
     */
    private void openEggPage() {
        hideFloatLayout();

        Context context = getActivity().getApplicationContext();
        if (eggPageConfig != null) {

            String url = eggPageConfig.getUrl();
            url = url + "?page=mine&ck_module=egg";
            Intent intent = new Intent();
            intent.setClass(context, ContentWebViewActivity.class);
            intent.putExtra("key_title", eggPageConfig.getTitle());
            intent.putExtra("key_url", url);
            intent.putExtra("key_can_block_network_img", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppUtils.startActivitySafely(context, intent);
        }

    }

    @Override
    public void onDestroy() {
        // Set before anything else, so tasks already queued on either handler return early instead
        // of touching views and fields that are cleared below.
        destroyed = true;
        super.onDestroy();
        if (rootView != null) {
            rootView.removeAllViews();
        }

        avatarView = null;
        nameView = null;
        inviteLayout = null;
        inviteCount = null;
        mileageLayout = null;
        mileageCount = null;
        couponLayout = null;
        couponCount = null;
        avatarOptions = null;
        unsupportedFilter = null;
        floatImage = null;
        launchInfo = null;
        supernatantFilter = null;
        eggPageConfig = null;
        eggAnimation = null;

        if (shareStatController != null) {
            shareStatController.release();
        }
        shareStatController = null;
        // Unregistering stops new push and account messages; messages already queued are caught by
        // the destroyed flag.
        PushManager2.getInstance(getActivity().getApplicationContext())
                .unregisterHandler(pushHandler);
        pushHandler = null;
        AccountManager.getInstance().unregisterHandler(accountHandler);
        accountHandler = null;

    }

    @Override
    public void onClick(View v) {
        // Without a network, every click, including settings and messages, shows only the network
        // error tip.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastHelper.showNetErrorTip(getActivity());
        } else {
            switch (v.getId()) {
                case R.id.edit:
                    onEditInfoClick();
                    break;
                case R.id.name:
                    onEditInfoClick();
                    break;
                case R.id.myicon:
                    onAvatarClick();
                    break;
                case R.id.fragment_mine_my_money_title:
                    dispatchAction("gas_action");
                    break;
                case R.id.fragment_mine_my_money_count:
                    dispatchAction("gas_action");
                    break;
                case R.id.fragment_mine_change_cash_out_detail:
                    dispatchAction("walletpage_action");
                    break;
                case R.id.fragment_mine_change_cash_out:
                    dispatchAction("withdrawals_action");
                    break;
                case R.id.fragement_mine_page_mine_coin:
                    dispatchAction("coinAction");
                    break;
                case R.id.messages:
                    // The stat type depends on whether an unread icon is showing. Opening the
                    // message center clears the icon here but does not mark the messages read, so
                    // the next push delivery can show it again.
                    if (messageButton.getIcon() != null) {
                        if (hasUnreadMessage) {
                            shareStatController.sendShareClick(unreadClickType);
                        } else {
                            shareStatController.sendShareClick(readClickType);
                        }
                    } else {
                        shareStatController.sendShareClick(readClickType);
                    }

                    Intent intent = new Intent(getActivity(),
                            PushCenterActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("key_message_showtype", 1);
                    getActivity().startActivity(intent);
                    StatsReporter.reportEvent(getActivity(),
                            "new_mine_news_click", hasUnreadMessage ? 100 : 101);
                    messageButton.setIcon(null);
                    messageButton.setIconText(null);
                    hasUnreadMessage = false;
                    break;
                case R.id.settings:
                    getActivity().startActivity(
                            new Intent(getActivity(), SettingsActivity.class));
                    StatsReporter.reportEvent(getActivity(),
                            "new_mine_setting_click");
                    break;
                case R.id.mymileage_count_layout:
                    // With data, this clears the counter's badge, then dispatches the coin action,
                    // asking for login first when needed, and reports the click. Without data, the
                    // tap only reloads.
                    if (actionMap != null) {
                        clickBadge("coinAction");
                        if (!AccountManager.getInstance().isLoggedIn()) {
                            AccountManager.getInstance().requireLogin(
                                    new AccountManager.OnAccountAttachListener() {
                                        @Override
                                        public void onAccountAttach() {
                                            CarLifeActionRouter.dispatchAction(
                                                    actionMap.get(ACTION_KEYS[2]),
                                                    getActivity());
                                        }
                                    });
                        } else {

                            CarLifeActionRouter.dispatchAction(
                                    actionMap.get(ACTION_KEYS[2]),
                                    getActivity());
                        }
                        StatsReporter.reportEvent(getActivity(),
                                "new_mine_num_click", 1);
                    } else {
                        loadMineData();
                    }
                    break;
                case R.id.mycoupon_count_layout:
                    if (actionMap != null) {
                        clickBadge("couponAction");
                        if (!AccountManager.getInstance().isLoggedIn()) {
                            AccountManager.getInstance().requireLogin(
                                    new AccountManager.OnAccountAttachListener() {
                                        @Override
                                        public void onAccountAttach() {
                                            CarLifeActionRouter.dispatchAction(
                                                    actionMap.get(ACTION_KEYS[3]),
                                                    getActivity());
                                        }
                                    });
                        } else {

                            CarLifeActionRouter.dispatchAction(
                                    actionMap.get(ACTION_KEYS[3]),
                                    getActivity());
                        }

                        StatsReporter.reportEvent(getActivity(),
                                "new_mine_num_click", 2);
                    } else {
                        loadMineData();
                    }
                    break;
                // Parses the gas_action item value as JSON to keep its launchParams before
                // dispatching. A JSONException skips the dispatch, the badge click and the stat,
                // and only prints the trace.
                case R.id.myinvite_count_layout:
                    if (actionMap != null) {
                        try {
                            if (actionMap.get(ACTION_KEYS[4]) != null) {
                                ServiceItemInfo item = actionMap.get(ACTION_KEYS[4]);
                                String value = item.getValue();
                                JSONObject json = new JSONObject(value);
                                inviteLaunchParams = json.optJSONObject("launchParams");
                                CarLifeActionRouter.dispatchAction(
                                        actionMap.get(ACTION_KEYS[4]),
                                        getActivity());
                                clickBadge("gas_action");
                                StatsReporter.reportEvent(
                                        getActivity(),
                                        "new_mine_num_click", 3);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        loadMineData();
                    }
                    break;
                case R.id.mine_page_new_user_redpacket_stub:
                    openCouponAction();
                    break;
                case R.id.float_layout:
                    hideFloatLayout();

                    // Marks the egg message read and handled and saves it through PushManager2,
                    // then recounts unread messages. A count of 0 clears the icon, 1 to 9 shows
                    // the digit, and 10 or more keeps the current icon.
                    if (eggMessage != null) {
                        eggMessage.setHasRead(true);
                        eggMessage.setHasHandle(true);
                        PushManager2.getInstance(
                                getActivity().getApplicationContext())
                                .updateMessage(eggMessage, false);
                        unreadMessages.remove(eggMessage);

                        int ahNow = unreadMessages.size();
                        unreadCount = ahNow;
                        if (ahNow == 0) {
                            messageButton.setIcon(null);
                            messageButton.setIconText(null);
                        } else if (ahNow <= 9 && ahNow > 0) {
                            messageButton.setIcon(getResources().getDrawable(
                                    R.drawable.message_single_digit));
                            messageButton.setIconText(String.valueOf(unreadCount));
                        }

                    }

                    // Replays the before frames when both lists match, plays the after frames when
                    // they differ, and only hides the layout when no after frames exist.
                    if (hasAfterFrames) {
                        if (sameFrames) {
                            startEggAnimation(beforeFrames);
                        } else {
                            startEggAnimation(afterFrames);
                        }
                    } else {
                        hideFloatLayout();
                    }

                    StatsReporter.reportEvent(getActivity(), "new_mine_egg_click");
                    break;
                case R.id.mine_fragment_coin_container:
                    dispatchAction("coinAction");
                    break;
                case R.id.fragment_mine_page_coin_count:
                    dispatchAction("coinAction");
                    break;
                case R.id.mine_page_unlogin_title_layout:
                    onAvatarClick();
                    break;
                default:
                    break;
            }
        }

    }

    private void onEditInfoClick() {
        startMineInfoActivity();
        StatsReporter.reportEvent(getActivity(), "new_mine_info_click");
    }

    /**
     * Logged-in users go to the profile page; otherwise the account manager's attach listener is
     * cleared. The stat is reported in both cases.
     */
    private void onAvatarClick() {
        AccountManager am = AccountManager.getInstance();
        if (am.isLoggedIn()) {
            startMineInfoActivity();
        } else {
            am.clearAttachListener();
        }
        StatsReporter.reportEvent(getActivity(), "new_mine_info_click");
    }

    /**
     * Sends a config request whenever the logged-in header is drawn. A show_new_gift value of 1
     * shows the red packet, 0 hides it, and any other value leaves it unchanged. A missing key
     * throws JSONException, which is caught and printed. The visibility changes go through
     * runOnUiThread and are skipped once the fragment is detached.
     */
    public void checkNewUserGift() {
        try {
            ViolateDetailRequester.getInstance().fetchConfig(new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    if (response != null) {

                        try {
                            Log.e(logTag, "-------" + response.getInt("show_new_gift"));
                            if (response.getInt("show_new_gift") == 1) {
                                showNewGift = true;
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showNewUserRedPacket();
                                        }
                                    });
                                }
                            } else if (response.getInt("show_new_gift") == 0) {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideNewUserRedPacket();
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // The log call sits inside its own try so a failure while logging the error
                    // cannot escape the error listener.
                    if (error != null) {
                        try {

                            Log.e(logTag, error.getMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the three counters with badge views are checked, and only after data has loaded.
     */
    private void refreshBadges() {
        if (actionMap != null) {
            refreshBadge("coinAction");
            refreshBadge("gas_action");
            refreshBadge("couponAction");
        }
    }

    private void refreshBadge(String action) {

        // Looks the badge up by the item's value within the MINE_MONEY type. State 2 shows the
        // number text and hides the dot, state 1 shows the dot, and any other state or a missing
        // badge hides both. Mapping: coinAction uses the mileage dot and gold number, gas_action
        // the change views, couponAction the coupon views.
        if (!TextUtils.isEmpty(action) && actionMap.get(action) != null) {
            BadgeInfo badgeInfo = BadgeManager.getInstance().findBadge(BadgeManager.BadgeType.MINE_MONEY,
                    4, actionMap.get(action).getValue());
            ImageView image = null;
            TextView num = null;
            if (action.equals("coinAction")) {
                image = mileageRedPoint;
                num = goldRedPointNumber;
            } else if (action.equals("gas_action")) {
                image = changeRedPoint;
                num = changeRedPointNumber;
            } else if (action.equals("couponAction")) {
                image = couponRedPoint;
                num = couponRedPointNumber;
            }

            if (image == null || num == null) {
                return;
            }

            if (badgeInfo != null && badgeInfo.getState() == 2) {
                num.setText(badgeInfo.getText());
                num.setVisibility(View.VISIBLE);
                image.setVisibility(View.GONE);
            } else if (badgeInfo != null && badgeInfo.getState() == 1) {
                image.setVisibility(View.VISIBLE);
            } else {
                num.setVisibility(View.GONE);
                image.setVisibility(View.GONE);
            }
        }
    }

    public void clickBadge(String action) {

        // Looks the counter's badge up the same way refreshBadge does and reports the click to
        // BadgeManager so it can change that badge's state.
        if (actionMap != null && actionMap.get(action) != null) {
            BadgeInfo badgeInfo = BadgeManager.getInstance().findBadge(BadgeManager.BadgeType.MINE_MONEY,
                    4, actionMap.get(action).getValue());
            BadgeManager.getInstance().performClick(BadgeManager.BadgeType.MINE_MONEY, badgeInfo);
        }
    }

    private void showNewUserRedPacket() {
        if (newUserRedPacketLayout != null) {
            newUserRedPacketLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideNewUserRedPacket() {
        if (newUserRedPacketLayout != null) {
            newUserRedPacketLayout.setVisibility(View.GONE);
        }
    }

    private void initDailyTask() {
        dailyTaskList = rootView.findViewById(R.id.fragment_mine_daily_task);
        // Nested scrolling is turned off so the task list expands inside the outer scroll view
        // instead of scrolling by itself.
        dailyTaskList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        dailyTaskList.setNestedScrollingEnabled(false);
        dailyTaskAdapter = new DailyTaskAdapter();
        dailyTaskList.setAdapter(dailyTaskAdapter);

    }

    /**
     * Sets the money and coin texts from their actions and shows each banner only when it has
     * content. The cash-out and wallet texts are hidden, together with the gap line between them,
     * when their action is missing once data exists. The gap line is shown again only when both
     * actions are present.
     */
    private void refreshMoneyViews() {

        if (actionMap != null && actionMap.get("gas_action") != null) {
            if (moneyTitle != null) {
                moneyTitle.setText(actionMap.get("gas_action").getName());
            }
            if (moneyCount != null) {
                moneyCount.setText(actionMap.get("gas_action").getContent());
            }
        }


        if (actionMap != null && actionMap.get("coinAction") != null) {

            if (coinTitle != null) {
                coinTitle.setText(actionMap.get("coinAction").getName());
            }
            if (coinCount != null) {
                coinCount.setText(actionMap.get("coinAction").getContent());
            }
        }

        //banner布局
        if (adBannerTasks == null || adBannerTasks.isEmpty()) {
            if (adBanner != null) {
                adBanner.setVisibility(View.GONE);
            }
        } else {
            if (adBanner != null) {
                adBanner.setVisibility(View.VISIBLE);
                initAdBanner();
            }
        }

        if (firstBannerTask == null) {
            if (firstBanner != null) {
                firstBanner.setVisibility(View.GONE);
            }
        } else {
            if (firstBanner != null) {
                firstBanner.setVisibility(View.VISIBLE);
                bindFirstBanner();
            }
        }

        if (actionMap != null && actionMap.get("withdrawals_action") != null) {
            if (cashOutView != null) {
                cashOutView.setText(actionMap.get("withdrawals_action").getName());
            }
        } else {
            if (actionMap != null && cashOutView != null && headerGapLine != null) {
                cashOutView.setVisibility(View.GONE);
                headerGapLine.setVisibility(View.GONE);
            }
        }


        if (actionMap != null && actionMap.get("walletpage_action") != null) {
            if (cashOutDetailView != null) {
                cashOutDetailView.setText(actionMap.get("walletpage_action").getName());
            }
        } else {
            if (actionMap != null && cashOutDetailView != null && headerGapLine != null) {
                cashOutDetailView.setVisibility(View.GONE);
                headerGapLine.setVisibility(View.GONE);
            }
        }

        if (actionMap != null && actionMap.get("withdrawals_action") != null) {
            if (actionMap != null && actionMap.get("walletpage_action") != null) {
                headerGapLine.setVisibility(View.VISIBLE);
            }
        }

        if (bottomBannerTasks == null || bottomBannerTasks.isEmpty()) {
            if (bottomAdBanner != null) {
                bottomAdBanner.setVisibility(View.GONE);
            }
        } else {
            if (bottomAdBanner != null) {
                bottomAdBanner.setVisibility(View.VISIBLE);
                initBottomBanner();
            }
        }

    }

    /**
     * The whole first banner view opens the task's action through LaunchDispatcher; its icon,
     * title and content come from the same task.
     */
    private void bindFirstBanner() {
        if (firstBanner != null && firstBannerTask != null) {
            firstBanner.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    LaunchDispatcher.dispatchJson(getContext(), firstBannerTask.getAction());
                }
            });

            ImageView iconView = firstBanner.findViewById(R.id.first_banner_icon);
            TextView titleView = firstBanner.findViewById(R.id.first_banner_title);
            TextView contentView = firstBanner.findViewById(R.id.first_banner_content);

            ImageLoader.getInstance().displayImage(firstBannerTask.getImageUrl(), iconView, bannerOptions);
            titleView.setText(firstBannerTask.getTitle());
            contentView.setText(firstBannerTask.getContent());
        }
    }

    private void initImageOptions() {
        imageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .build();
    }

    /**
     * Items flagged as must-login dispatch only after a successful login when the user is logged
     * out; the other items dispatch at once. A missing data map or a missing key does nothing.
     */
    private void dispatchAction(String action){

        if (actionMap != null) {
            final ServiceItemInfo item = actionMap.get(action);
            if (item != null) {
                if (item.getMustLogin()) {
                    AccountManager am = AccountManager.getInstance();
                    if (!am.isLoggedIn()) {
                        am.requireLogin(new AccountManager.OnAccountAttachListener() {
                            @Override
                            public void onAccountAttach() {
                                CarLifeActionRouter.dispatchAction(item, getContext());
                            }
                        });
                    } else {

                        CarLifeActionRouter.dispatchAction(item, getContext());
                    }
                } else {

                    CarLifeActionRouter.dispatchAction(item, getContext());
                }
            }
        }
    }

    /**
     * Forwards the controller's front and back state changes to FloatWindowManager as foreground
     * and background calls.
     */
    private void registerFloatWindowState() {
        floatWindowController.setOnStateChangeListener(new OnStateChangeListener() {
            @Override
            public void onStateChanged(boolean isFront) {
                if (isFront) {
                    FloatWindowManager.getInstance().onForeground();
                } else {
                    FloatWindowManager.getInstance().onBackground();
                }
            }
        });
    }

    /**
     * A single-page banner gets a plain click listener that always opens task 0; multi-page
     * banners use the item listener with the tapped page index.
     */
    private void initBottomBanner() {
        setupBanner(bottomAdBanner, bottomBannerTasks, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomBannerTasks == null || bottomBannerTasks.isEmpty()) return;

                TaskJumper.getInstance().jump(getActivity(), bottomBannerTasks.get(0).getAction());
            }
        }, new com.bigkoo.convenientbanner.listener.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                if (bottomBannerTasks == null || bottomBannerTasks.isEmpty() || bottomBannerTasks.get(i) == null)
                    return;
                TaskJumper.getInstance().jump(getActivity(), bottomBannerTasks.get(i).getAction());
            }
        });
    }

    private void initAdBanner() {
        setupBanner(adBanner, adBannerTasks, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adBannerTasks == null || adBannerTasks.isEmpty()) return;

                TaskJumper.getInstance().jump(getActivity(), adBannerTasks.get(0).getAction());
            }
        }, new com.bigkoo.convenientbanner.listener.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                if (adBannerTasks == null || adBannerTasks.isEmpty() || adBannerTasks.get(i) == null)
                    return;
                TaskJumper.getInstance().jump(getActivity(), adBannerTasks.get(i).getAction());
            }
        });
    }

    /**
     * Empty or null input leaves the banner untouched. One page disables the indicator, looping
     * and swiping and makes the whole banner clickable. More pages get a centered indicator, item
     * clicks, looping, swiping and auto-turning every 3000 ms.
     */
    private void setupBanner(ConvenientBanner convenientBanner, List<MineTask> items, final OnClickListener listener, com.bigkoo.convenientbanner.listener.OnItemClickListener pageListener) {
        if (convenientBanner == null || items == null || items.isEmpty()) {
            return;
        }

        convenientBanner.stopTurning();
        convenientBanner.setPages(new com.bigkoo.convenientbanner.holder.CBViewHolderCreator() {
            public BannerImageHolder createHolder() {
                return new BannerImageHolder();
            }
        }, items);

        if (items.size() <= 1) {
            convenientBanner.setOnClickListener(listener);
            convenientBanner.setPointViewVisible(false).setCanLoop(false);
            convenientBanner.setManualPageable(false);
        } else {
            convenientBanner.setPageIndicator(new int[]{R.drawable.onemulfive_icon_indicator_line, R.drawable.onemulfive_icon_indicator_line_selected})
                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                    .setOnItemClickListener(pageListener)
                    .startTurning(3000L) //设置翻页的时间间隔,毫秒为单位
                    .setCanLoop(true);  //设置是否循环播放
            convenientBanner.setManualPageable(true);
            convenientBanner.setPointViewVisible(true);
            // Moves the page indicator to the bottom center with 10 dp side margins and a 6 dp
            // bottom margin.
            View view = convenientBanner.findViewById(R.id.loPageTurningPoint);
            if (view !=null){
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp.setMargins(DensityUtils.dip2px(10), 0, DensityUtils.dip2px(10),
                        DensityUtils.dip2px(6));
                view.setLayoutParams(lp);
            }
        }
    }


    /**
     * Each banner page gets its own holder; createView builds a center-cropped ImageView, and
     * UpdateUI loads the task image into it with imageOptions.
     */
    public class BannerImageHolder implements com.bigkoo.convenientbanner.holder.Holder<MineTask> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, MineTask data) {
            ImageLoader.getInstance().displayImage(data.getImageUrl(), imageView, imageOptions);
        }
    }
}
