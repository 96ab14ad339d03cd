/*
 * Hosts the main screen for car violation queries. It shows a pager with an add or empty page at
 * position 0 and one page per car, plus counters, a VIP icon and a rotating tip line in the
 * header. Data comes in as Handler messages from ViolateDataManager, WebViewManager,
 * BadgeLocalCache and AccountManager. Query results replace the car list and pager content. Add,
 * edit and delete results patch the list in place and often trigger a reload. Local broadcasts
 * open the detail or edit screen for the car on the current page.
 */
package com.quavafen.carlife.violate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.quavafen.account.net.AccountManager;
import com.quavafen.base.activity.BaseDialogActivity;
import com.quavafen.base.net.NetErrorHandler;
import com.quavafen.carlife.badge.BadgeInfo;
import com.quavafen.carlife.badge.BadgeLocalCache;
import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.carlife.violate.carmanage.AddVehicleStatics;
import com.quavafen.carlife.violate.carmanage.ViolateConfig;
import com.quavafen.carlife.violate.carmanage.ViolateManageCarActivity;
import com.quavafen.carlife.violate.data.CarInfo;
import com.quavafen.carlife.violate.detail.ViolateDetailActivity;
import com.quavafen.carlife.violate.detail.ViolateUpdateTimes;
import com.quavafen.location.locator.LocationService;
import com.quavafen.mine.order.OrderActivity;
import com.quavafen.setttings.customerservice.CustomerServiceLauncher;
import com.quavafen.quavafen.R;
import com.quavafen.stats.StatsReporter;
import com.quavafen.theme.ThemeManager;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.utils.AppUtils;
import com.quavafen.utils.TintUtils;
import com.quavafen.webview.ContentWebViewActivity;
import com.quavafen.webview.util.WebViewHandleMessage;
import com.quavafen.webview.util.WebViewManager;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ViolateMainActivity extends BaseDialogActivity implements View.OnClickListener {

    /**
     * Local broadcast action: the receiver set up in onCreate answers it by opening the violation
     * detail for the car on the current pager page.
     */
    public static final String ACTION_GOTO_VIOLATE_DETAIL = "action_goto_violate_detail";

    /**
     * Local broadcast action: the receiver answers it by opening the car management screen for the
     * car on the current page.
     */
    public static final String ACTION_GOTO_CAR_EDIT = "action_goto_car_edit_action";

    /**
     * Values for state. Messages reset it to STATE_IDLE, onCreate sets STATE_LOADING and reload
     * sets STATE_DONE.
     */
    private final int STATE_IDLE = 0;
    private final int STATE_LOADING = 1;
    private final int STATE_DONE = 2;
    /**
     * Written on load, reload and every handler message, but nothing in this class branches on it.
     */
    private int state = STATE_IDLE;
    private ViewPager viewPager;
    private ScrollView scrollView;
    private TextView myOrderView;
    private View addTipsView;
    private View customServiceView;
    private ImageView vipIcon;
    private TextView violateCountView;
    private TextView inquireCountView;
    private TextView handleCountView;
    private TwoTextSwitcher titleSwitcher;
    private List<BadgeInfo> badges;
    /**
     * Backs the pager. Entry i is shown on page i + 1 because page 0 is the add or empty page.
     * Null and empty both mean no cars.
     */
    private ArrayList<CarInfo> carInfos;
    private ArrayList<ServiceItemInfo> carIcons;
    private ArrayList<ServiceItemInfo> emptyCarIcons;
    private String emptyAddCarGift;
    private ArrayList<String> tips;
    /**
     * Stays unlimited until a query result supplies key_car_limit, so the add limit check cannot
     * fire before the first result.
     */
    private int carLimit = Integer.MAX_VALUE;

    private ViolateDataManager violateManager;
    private Handler handler;
    /**
     * Next tip to show. It is only read and written on the UI thread, through the runOnUiThread
     * hop in createTipTask.
     */
    private int tipIndex;
    private TimerTask tipTask;
    /**
     * Set to null in onDestroy. startTipRotation checks for null, so no task is scheduled after
     * teardown.
     */
    private Timer timer = new Timer();

    private BroadcastReceiver carReceiver;

    /**
     * Builds the periodic tip task. Timer runs it on a background thread, so it posts the work to
     * the UI thread, where tips, tipIndex and the switcher are touched. Each tick shows
     * tips[tipIndex] and advances the index. With three tips the ticks show 0, 1, 2, 0, ...
     */
    private TimerTask createTipTask() {
        return new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (tips == null || tips.isEmpty()) {
                            return;
                        }

                        String tip = null;
                        // Wraps around. This also recovers when a newer query result swapped in a
                        // shorter tips list while the index pointed past its end.
                        if (tipIndex >= tips.size()) {
                            tipIndex = 0;
                        }
                        tip = tips.get(tipIndex);
                        setTipText(tip);
                        tipIndex++;
                    }
                });
            }
        };
    }

    private void setTipText(String tip) {
        titleSwitcher.setText(tip);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. initHeader must run before the receiver or handler can fire, because
        // both use viewPager. violateManager must exist before initHandler, which registers the
        // handler on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carlife_violate_main_layout);

        violateManager = ViolateDataManager
                .getInstance(getApplicationContext());

        initHeader();

        initHandler();

        state = STATE_LOADING;
        violateManager.loadCache();
        showProgress();
        ViolateConfig.setEnabled(false);

        // Acts only when the current page is a car page. Page p in 1..size maps to carInfos[p -
        // 1]. Page 0 is the add page, so it is ignored, as is any page past the list.
        carReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                String action = intent.getAction();
                if (TextUtils.isEmpty(action)) {
                    return;
                }

                int currentPos = viewPager.getCurrentItem();
                if (!hasCars() || currentPos <= 0 || currentPos > carInfos.size()) {
                    return;
                }
                CarInfo carInfo = carInfos.get(currentPos - 1);
                switch (action) {
                    case ACTION_GOTO_VIOLATE_DETAIL:
                        // 跳转到违章详情
                        openViolateDetail(carInfo);
                        break;
                    case ACTION_GOTO_CAR_EDIT:
                        // 修改车辆信息
                        openCarEdit(carInfo, 7);
                        break;
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_GOTO_VIOLATE_DETAIL);
        filter.addAction(ACTION_GOTO_CAR_EDIT);
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app reach it.
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(carReceiver, filter);
    }

    private void initHeader() {
        // Tints the back arrow and title with theme colors, falling back to white. It wires the
        // header click targets to this activity's onClick, and sets up the tip switcher's in and
        // out animations and its view factory.
        ThemeManager.getInstance().applyActionBarColor(
                findViewById(R.id.action_bar_layout), 0xff3e3e53, 0);

        ImageView backBtn = (ImageView) findViewById(R.id.back);
        TextView title = (TextView)findViewById(cn.udesk.R.id.title);
        TintUtils.tintImage(backBtn, ThemeManager.getInstance().getThemeColor("new_actionbar_tint", Color.WHITE));
        title.setTextColor(ThemeManager.getInstance()
                .getThemeColor("new_actionbar_title_color", Color.WHITE));
        backBtn.setOnClickListener(this);
        vipIcon = (ImageView) findViewById(R.id.vip);
        vipIcon.setOnClickListener(this);
        inquireCountView = (TextView) findViewById(R.id.count_inquire);
        handleCountView = (TextView) findViewById(R.id.count_handle);
        violateCountView = (TextView) findViewById(R.id.count_violate);
        titleSwitcher = (TwoTextSwitcher) findViewById(R.id.textSwitcher);
        titleSwitcher.setInAnimation(this, R.anim.title_in);
        titleSwitcher.setOutAnimation(this, R.anim.title_out);
        titleSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                // The switcher calls the factory once per child it needs. Each inflated view is
                // centered vertically inside the switcher's frame.
                View v = LayoutInflater.from(ViolateMainActivity.this).inflate(
                        R.layout.carlife_violate_twotextswitcher_layout, null);
                // 将View居中显示
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
                v.setLayoutParams(params);
                return v;
            }
        });

        scrollView = (ScrollView) findViewById(cn.udesk.R.id.scrollView);
        myOrderView = (TextView) findViewById(R.id.my_order);
        myOrderView.setOnClickListener(this);
        addTipsView = findViewById(R.id.add_tips);
        addTipsView.setOnClickListener(this);
        initViewPager();
        customServiceView = findViewById(R.id.custom_service);
        customServiceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens customer service with a quoted "comment" key/value fragment built from the
                // current GPS city name.
                CustomerServiceLauncher.openCustomerService(
                        getApplicationContext(), 0, "\"comment\":\"" + LocationService.getInstance(getApplicationContext())
                                .getGpsCity().name + "违章绑车用户\"");
            }
        });
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // The outer layout forwards every touch to the pager, so swipes anywhere in the band turn
        // pages. The exception is an ACTION_DOWN inside addTipsView's hit rect, compared in this
        // listener's view coordinates. For that one the listener returns false and does not
        // forward.
        findViewById(R.id.viewPagerLayout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Rect rect = new Rect();
                    addTipsView.getHitRect(rect);
                    if (rect.contains((int) event.getX(), (int) event.getY())) {
                        return false;
                    }
                }
                return viewPager.dispatchTouchEvent(event);
            }
        });
        // Keeps two pages on each side alive. The 24dp page margin plus the 4dp side margins on
        // each item set the gap between cards.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageMargin(DensityUtils.dip2px(24));
        viewPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                // One page per car plus the leading add page. With no cars the count is 1, which
                // selects the empty layout in instantiateItem.
                int count = carInfos != null ? carInfos.size() : 0;
                return count + 1;
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = null;
                if (position == 0) {
                    view = LayoutInflater.from(ViolateMainActivity.this)
                    .inflate(getCount() == 1 ? R.layout.item_violate_car_empty
                            : R.layout.item_violate_car_add, container, false);
                    if (view instanceof CarEmptyItemView) {
                        ((CarEmptyItemView) view).setData(emptyCarIcons, badges);
                        ((CarEmptyItemView) view).setAddTips(emptyAddCarGift);
                        view.findViewById(cn.udesk.R.id.add).setOnClickListener(
                                addCarClickListener);
                    } else {
                        view.setOnClickListener(addCarClickListener);
                    }
                } else {
                    view = LayoutInflater.from(ViolateMainActivity.this).inflate(R.layout.item_violate_car_detail,
                            container, false);
                    CarDetailItemView ciView = (CarDetailItemView) view;
                    // Position p shows carInfos[p - 1] with the shared car icons and badges. This
                    // relies on getCount keeping position 1 and above within the list.
                    ciView.setData(carInfos.get(position - 1), carIcons, badges);
                }
                ViewPager.MarginLayoutParams params = new ViewPager.MarginLayoutParams(
                        ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
                params.leftMargin = DensityUtils.dip2px(4);
                params.rightMargin = DensityUtils.dip2px(4);
                container.addView(view, params);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                if (object instanceof View) {
                    container.removeView((View) object);
                }
            }

            @Override
            public int getItemPosition(Object object) {
                // Returning POSITION_NONE makes notifyDataSetChanged destroy and rebuild every
                // page. This is how refreshCarList makes cars, icons or badges that changed in
                // place show up.
                return POSITION_NONE;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // On a car page the add tips view slides to its normal spot. On page 0 it slides
                // left by its own width, out of view.
                addTipsView.animate().translationX(position >= 1 ? 0 : -addTipsView.getWidth());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * ViolateDetailActivity receives the car under key_carinfo_data.
     */
    private void openViolateDetail(CarInfo carInfo) {
        Intent intent = new Intent(this, ViolateDetailActivity.class);
        intent.putExtra("key_carinfo_data", carInfo);
        startActivity(intent);
    }

    private void openCarEdit(CarInfo carInfo, int index) {
        Intent intent = new Intent(this, ViolateManageCarActivity.class);
        intent.putExtra("key_carinfo_data", carInfo);
        intent.putExtra("extra_index", index);
        startActivity(intent);
    }

    private void initHandler() {
        // One handler serves every source. Each message first resets state to STATE_IDLE, then
        // does nothing once the inherited destroyed flag is set. The switch dispatches on codes
        // from the data manager, account and badge sources.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                state = STATE_IDLE;
                if (destroyed) {
                    return;
                }
                switch (msg.what) {
                    case 11001:
                    case 11010:
                        reload();
                        break;
                    // Query results fill the UI. 31002 also applies its result and then asks for a
                    // fresh load, while 31003 only reloads.
                    case 31000:
                        applyQueryResult(msg);
                        hideProgress();
                        break;
                    case 31001: // 查询请求失败
                        hideProgress();
                        NetErrorHandler.handleError(getApplicationContext(), msg.obj, getString(R.string.request_data_error_tips));
                        break;
                    case 31002:
                        applyQueryResult(msg);
                        hideProgress();

                        reload();
                        break;
                    case 31003:
                        hideProgress();
                        reload();
                        break;
                    // The 32000 to 32002 family only proceeds when the map carries a CarInfo whose
                    // isSelected() is false (see isCarRemoved). Any other payload, or a selected
                    // car, ends handling before the switch and before the VIP check.
                    case 32000:
                        if (isCarRemoved(msg)) {
                            return;
                        }
                        showLoadingDialog();
                        break;
                    case 32001:
                        if (isCarRemoved(msg)) {
                            return;
                        }
                        hideLoadingDialog();
                        handleCarChange(msg);
                        break;
                    case 32002:
                        if (isCarRemoved(msg)) {
                            return;
                        }
                        hideLoadingDialog();
                        NetErrorHandler.handleError(getApplicationContext(), getErrorFromMessage(msg),
                                getString(R.string.carlife_violate_network_error));
                        break;
                    case 32003:
                        showLoadingDialog();
                        break;
                    // Replaces the badge list wholesale and rebuilds the pages without moving the
                    // pager.
                    case 114:
                        if (msg.obj != null && msg.obj instanceof List) {
                            badges = (List<BadgeInfo>) msg.obj;
                            refreshCarList(false);
                        }
                        break;
                    case 32004:
                        hideLoadingDialog();
                        handleCarManageResult(msg);
                        break;
                    case 32005: {
                        hideLoadingDialog();
                        // A failed request with code 5 in arg1 shows a generic operation error
                        // toast. Other codes only dismiss the loading dialog.
                        final int request = msg.arg1;
                        final int network = msg.arg2;
                        if (request == 5) {
                            Toast.makeText(getApplicationContext(), R.string.operation_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                        break;
                    case 33001:
                        updateCarInfo(msg);
                        break;
                }

                // This check runs after the switch, so a VIP exchange success from the web view
                // reloads the query.
                if (msg.what == WebViewHandleMessage.HandleMessage.MSG_H5_EXCHG_VIOLATE_VIP_SUCC) {
                    reload();
                }
            }
        };
        // Each registration here has a matching removal in onDestroy, so the handler stops getting
        // messages after teardown.
        violateManager.addHandler(handler);
        WebViewManager.getInstance().addHandler(
                WebViewHandleMessage.HandleMessage.MSG_H5_EXCHG_VIOLATE_VIP_SUCC, handler);

        BadgeLocalCache.getInstance(this).addHandler(29184,
                handler);

        AccountManager.getInstance().registerHandlerForType(1, handler);
        AccountManager.getInstance().registerHandlerForType(3, handler);
    }

    /**
     * Returns true unless the map holds a CarInfo under key_carinfo_data. In that case it returns
     * that car's isSelected(). A non-map or missing payload counts as removed, so the caller
     * returns early.
     */
    private boolean isCarRemoved(Message msg) {
        boolean removed = true;
        if (msg.obj != null && msg.obj instanceof HashMap<?, ?>) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
            Object carInfoObj = map.get("key_carinfo_data");
            if (carInfoObj != null && carInfoObj instanceof CarInfo) {
                CarInfo carInfo = (CarInfo) carInfoObj;
                removed = carInfo.isSelected();
            }
        }
        return removed;
    }

    /**
     * Pulls the error object from key_error for NetErrorHandler. It returns null when the payload
     * is not a map.
     */
    private Object getErrorFromMessage(Message msg) {
        Object error = null;
        if (msg.obj != null && msg.obj instanceof HashMap<?, ?>) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
            error = map.get("key_error");
        }
        return error;
    }

    /**
     * Takes a violation refresh for a single car. It finds the listed car with the same record id
     * and selection flag, copies in the new violations, sets its create time from
     * ViolateUpdateTimes keyed by car number, and rebuilds the pages. An unknown car is ignored.
     */
    @SuppressWarnings("unchecked")
    private void updateCarInfo(Message msg) {
        if (msg.obj != null && msg.obj instanceof HashMap<?, ?>) {
            HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
            Object obj = map.get("key_carinfo_data");
            CarInfo carInfo = null;
            if (obj instanceof CarInfo) {
                carInfo = (CarInfo) obj;
            }
            if (carInfo != null) {
                CarInfo carInfoInList = findCarInfo(carInfo.getRecordId(), carInfo.isSelected());
                if (carInfoInList != null) {
                    carInfoInList.setViolations(carInfo.getViolations());
                    carInfoInList.setCreateTime(ViolateUpdateTimes.getUpdateTime(this, carInfo.getCarNum()));
                    refreshCarList(false);
                }
            }
        }
    }

    /**
     * Linear search that returns the first car matching both record id and isSelected() flag, or
     * null. A car with the same id but the other flag does not match.
     */
    public CarInfo findCarInfo(long recordId, boolean isMyCar) {
        CarInfo carInfo = null;
        if (carInfos != null) {
            for (CarInfo car : carInfos) {
                if (car != null && car.getRecordId() == recordId &&
                        car.isSelected() == isMyCar) {
                    carInfo = car;
                    break;
                }
            }
        }
        return carInfo;
    }

    /**
     * Applies an add, delete or edit result for cars with isSelected() false. The message carries
     * the car, the new record id and an optional tip string (read but not shown here). A reload
     * follows, except when an edit finds no matching car. An operation outside 1 to 3 changes
     * nothing but still reloads.
     */
    @SuppressWarnings("unchecked")
    private void handleCarChange(Message msg) {
        int operation = msg.arg1;
        CarInfo carInfo = null;
        long insertId = 0;
        String operateTips = null;
        if (msg.obj != null && msg.obj instanceof HashMap<?, ?>) {
            HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
            Object obj = map.get("key_carinfo_data");
            if (obj instanceof CarInfo) {
                carInfo = (CarInfo) obj;
            }
            obj = map.get("key_carinfo_id_data");
            if (obj instanceof Long) {
                insertId = (Long) obj;
            }
            obj = map.get("key_car_manage_tips_data");
            if (obj instanceof String) {
                operateTips = String.valueOf(obj);
            }
        }

        if (carInfo != null) {
            switch (operation) {
                case 1: // 添加车辆
                    if (carInfos == null) {
                        carInfos = new ArrayList<>();
                    }
                    // The new car takes the id returned for the insert and goes to the front.
                    // refreshCarList(true) then moves the pager to page 1, the card just added.
                    carInfo.setRecordId(insertId);
                    carInfos.add(0, carInfo);
                    refreshCarList(true);
                    break;
                case 2: // 删除车辆
                    CarInfo carInfoInList = findCarInfo(carInfo.getRecordId(), false);
                    if (carInfoInList != null) {
                        carInfos.remove(carInfoInList);
                        refreshCarList(false);
                    }
                    // The success toast shows even when the deleted car was not in the local list.
                    Toast.makeText(getApplicationContext(), R.string.carlife_violate_main_delete_car_success_tips, Toast.LENGTH_SHORT).show();
                    break;
                case 3: // 修改车辆
                    carInfoInList = findCarInfo(carInfo.getRecordId(), false);
                    if (carInfoInList != null) {
                        carInfoInList.copyFrom(carInfo);
                        refreshCarList(false);
                    } else {
                        return;
                    }
                    break;
            }
            reload();
        }
    }

    /**
     * Same add, delete and edit handling for cars with isSelected() true. Here msg.obj must be a
     * CarInfo or null, and no reload follows. Operation 4 inserts whatever object was sent at the
     * front and jumps to it.
     */
    private void handleCarManageResult(Message msg) {
        int operation = msg.arg1;
        CarInfo carInfo = null;
        if (msg.obj != null) {
            carInfo = (CarInfo) msg.obj;
        }
        switch (operation) {
            case 4: // 添加车辆
                if (carInfos == null) {
                    carInfos = new ArrayList<>();
                }
                carInfos.add(0, carInfo);
                refreshCarList(true);
                break;
            case 5: // 删除车辆
                if (carInfo != null) {
                    CarInfo carInfoInList = findCarInfo(carInfo.getRecordId(), true);
                    if (carInfoInList != null) {
                        carInfos.remove(carInfoInList);
                        refreshCarList(false);
                    }
                    Toast.makeText(getApplicationContext(), R.string.carlife_violate_main_delete_car_success_tips, Toast.LENGTH_SHORT).show();
                }
                break;
            case 6: // 修改车辆
                if (carInfo != null) {
                    CarInfo carInfoInList = findCarInfo(carInfo.getRecordId(), true);
                    if (carInfoInList != null) {
                        carInfoInList.copyFrom(carInfo);
                        refreshCarList(false);
                    }
                }
                break;
        }

    }

    /**
     * Rebuilds the screen from a query result map: VIP icon, the three counters, tips, gift text,
     * customer service button, car limit, car list, icons and badges. Missing counters show as
     * empty text. A missing VIP status becomes -1, which hides the icon.
     */
    private void applyQueryResult(Message msg) {
        if (msg.obj != null && msg.obj instanceof HashMap<?, ?>) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;

            Object obj = map.get("key_vip_status");
            updateVipIcon(obj instanceof Integer ? (Integer) obj : -1);

            obj = map.get("key_violation_query");
            inquireCountView.setText(obj != null ? String.valueOf(obj) : "");

            obj = map.get("key_violation_uv");
            handleCountView.setText(obj != null ? String.valueOf(obj) : "");

            obj = map.get("key_violation_pv");
            violateCountView.setText(obj != null ? String.valueOf(obj) : "");

            // A missing tips list keeps the earlier one. Rotation restarts either way, and
            // startTipRotation returns at once if there are still no tips.
            obj = map.get("key_finish_list");
            if (obj instanceof ArrayList<?>) {
                tips = (ArrayList<String>) obj;
            }
            startTipRotation();

            emptyAddCarGift = (String) map.get("key_empty_add_car_gift");

            Integer showService = (Integer) map.get("key_show_customer_service");
            if (showService == 1) {
                // The slide-in animation plays only when the button was not yet visible, so
                // repeated results do not replay it. It appears at offset 0, then after 3 seconds
                // slides 72dp to the right.
                if (customServiceView.getVisibility() != View.VISIBLE) {
                    customServiceView.setVisibility(View.VISIBLE);
                    customServiceView.setTranslationX(0);
                    customServiceView.animate().setStartDelay(3000).translationX(DensityUtils.dip2px(72));
                }
            } else {
                customServiceView.setVisibility(View.GONE);
            }

            carLimit = (Integer) map.get("key_car_limit");
            obj = map.get("key_carinfos_data");
            if (obj instanceof ArrayList<?>) {
                // The received list is copied into a new ArrayList, so later add and remove calls
                // on carInfos do not change the list held in the result map.
                carInfos = new ArrayList<>((ArrayList<CarInfo>) obj);
                ViolateUpdateTimes.loadUpdateTimes(this, carInfos);
            } else {
                carInfos = null;
            }
            obj = map.get("key_icons");
            if (obj instanceof ArrayList<?>) {
                carIcons = (ArrayList<ServiceItemInfo>) obj;
            } else {
                carIcons = null;
            }
            obj = map.get("key_icons_empty");
            if (obj instanceof ArrayList<?>) {
                emptyCarIcons = (ArrayList<ServiceItemInfo>) obj;
            } else {
                emptyCarIcons = null;
            }
            obj = map.get("key_icons_badge");
            if (obj instanceof ArrayList<?>) {
                // Badges from the result go into the shared cache rather than the field here. The
                // field is updated when the cache sends its 114 message.
                BadgeLocalCache.getInstance(this).mergeBadges(
                        (ArrayList<BadgeInfo>) obj, true);
            }
            refreshCarList(true);
        }
    }

    /**
     * One tip is shown as static text and any running task is cancelled, so the switcher stops
     * cycling. Two or more tips start the timer at most once, ticking immediately and then every
     * 4000 ms. An already running task keeps its index across results.
     */
    private void startTipRotation() {
        if (tips == null || tips.isEmpty()) {
            return;
        }

        if (tips.size() == 1) {
            setTipText(tips.get(0));
            if (tipTask != null) {
                tipTask.cancel();
                tipTask = null;
            }
        } else {
            try {
                if (tipTask == null) {
                    tipTask = createTipTask();
                    if (timer != null) {
                        timer.schedule(tipTask, 0, 4000);
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds all pages. With scroll2Index it also jumps without animation to page 1 (the first
     * car), or to page 0 when there are none. The order link and add tips only show when at least
     * one car exists.
     */
    private void refreshCarList(boolean scroll2Index) {
        viewPager.getAdapter().notifyDataSetChanged();
        if (scroll2Index) {
            viewPager.setCurrentItem(hasCars() ? 1 : 0, false);
        }
        myOrderView.setVisibility(hasCars() ? View.VISIBLE : View.GONE);
        addTipsView.setVisibility(hasCars() ? View.VISIBLE : View.GONE);
    }

    private boolean hasCars() {
        return carInfos != null && !carInfos.isEmpty();
    }

    /**
     * Marks the state and asks the data manager to refresh. Results come back through the handler
     * as 31xxx messages, which apply them.
     */
    private void reload() {
        state = STATE_DONE;
        violateManager.refresh();
        showProgress();
    }

    /**
     * Status 1 and 2 show the icon with two different drawables. 0 and any other value, including
     * the -1 used for a missing status, hide it.
     */
    private void updateVipIcon(int vipState) {
        switch (vipState) {
            case 0:
                vipIcon.setVisibility(View.GONE);
                break;
            case 1:
                vipIcon.setVisibility(View.VISIBLE);
                vipIcon.setImageResource(R.drawable.carlife_violate_no_vip);
                break;
            case 2:
                vipIcon.setVisibility(View.VISIBLE);
                vipIcon.setImageResource(R.drawable.carlife_violate_vip);
                break;
            default:
                vipIcon.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Opens the VIP page in the in-app web view under the violation service base URL.
     * FLAG_ACTIVITY_NEW_TASK is required because it starts the activity from the application
     * context rather than from this activity.
     */
    private void openVipPage() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ContentWebViewActivity.class);
        intent.putExtra("key_url",
                ViolateNetService.getBaseUrl() + "violation_service/pages/vip/vip_page.jsp");
        intent.putExtra("key_with_head", true);
        intent.putExtra("key_can_block_network_img", false);
        intent.putExtra("key_reload_when_login", false);
        intent.putExtra("key_takeover_backpress", true);
        intent.putExtra("key_callback_when_resume_and_pause",
                true);
        intent.putExtra("key_title",
                getString(R.string.carlife_violate_vip_title));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppUtils.startActivitySafely(getApplicationContext(), intent);
    }

    @Deprecated
    private void showProgress() {
    }

    @Deprecated
    private void hideProgress() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share SDK so its callbacks fire when the user returns from a
        // share or login flow.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();

        violateManager.removeHandler(handler);
        WebViewManager.getInstance().removeHandler(handler);
        violateManager = null;
        // Cancelling the timer and nulling it stops rotation ticks and keeps startTipRotation from
        // scheduling onto a dead timer. Any message still queued is dropped by the destroyed check
        // in the handler.
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        if(tipTask != null) {
            tipTask.cancel();
            tipTask = null;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(carReceiver);
        carReceiver = null;

        AccountManager.getInstance().unregisterHandler(handler);
        BadgeLocalCache.getInstance(this).removeHandler(handler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.vip:
                openVipPage();
                break;
            case R.id.my_order:
                // Orders open only for a logged-in account. Otherwise the account manager's attach
                // listener is cleared and nothing opens.
                if (AccountManager.getInstance().isLoggedIn()) {
                    Intent intent = new Intent(this, OrderActivity.class);
                    startActivity(intent);
                } else {
                    AccountManager.getInstance().clearAttachListener();
                }
                break;
            case R.id.add_tips:
                // Scrolls the page to the top and pages the pager back to the add page. That in
                // turn slides the add tips view out of view.
                scrollView.scrollTo(0, 0);
                viewPager.setCurrentItem(0);
                break;
        }
    }

    /**
     * Shared by the add layouts on page 0. Once the car count reaches carLimit it shows a toast
     * instead of opening the add screen. For example, with a limit of 3 and 3 cars, the toast
     * shows the limit tip formatted with 3.
     */
    private View.OnClickListener addCarClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (carInfos != null && carInfos.size() >= carLimit) {
                Toast.makeText(ViolateMainActivity.this,
                        String.format(getResources().getString(
                                        R.string.carlife_violate_main_add_limit_tips),
                                Integer.valueOf(carLimit)),
                        Toast.LENGTH_SHORT).show();
            } else {
                startActivity(new Intent(ViolateMainActivity.this, ViolateManageCarActivity.class));
            }
            // Both statistics calls run on every click, including clicks blocked by the limit.
            StatsReporter.statAddCarClick(ViolateMainActivity.this);
            AddVehicleStatics.getInstance().reportAddCarClick();
        }
    };
}
