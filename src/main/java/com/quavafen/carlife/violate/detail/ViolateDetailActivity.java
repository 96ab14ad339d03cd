/*
 * Shows one car's violation list with pull-to-refresh, lets the user check violations and submit
 * them to create an order, and reacts to the results that ViolateDetailManager posts back. The car
 * comes from the launching Intent. onCreate loads strings, builds the views, installs a Handler on
 * the manager and, when a car is present, starts a detail request. Every message the Handler
 * receives resets requestState to MODE_DEFAULT; while a request is outstanding, commit, manage and
 * edit clicks are refused with a toast, and a pull only closes the spinner. Selection lives in the
 * adapter's WeiZhangInfo rows, and the select-all box, money total, commit button and first-free
 * banner are recomputed from the rows after each change.
 */
package com.quavafen.carlife.violate.detail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.base.activity.BaseDialogActivity;
import com.quavafen.base.net.NetErrorHandler;
import com.quavafen.base.net.QuavafenServerError;
import com.quavafen.carlife.bean.CarsListItemInfo;
import com.quavafen.carlife.carchoose.CarChooseListActivity;
import com.quavafen.carlife.violate.carmanage.CarManager;
import com.quavafen.carlife.violate.carmanage.ViolateManageCarActivity;
import com.quavafen.carlife.violate.data.CarInfo;
import com.quavafen.carlife.violate.data.ErrorInfo;
import com.quavafen.carlife.violate.data.ViolateInfo;
import com.quavafen.carlife.violate.data.WeiZhangInfo;
import com.quavafen.carlife.violate.utils.ViolateStringUtils;
import com.quavafen.mine.order.action.OrderActionHelper;
import com.quavafen.mine.order.util.PriceFormatter;
import com.quavafen.mine.order.detail.OrderDetailActivity;
import com.quavafen.mine.order.pay.OrderPayActivity;
import com.quavafen.setttings.customerservice.CustomerServiceLauncher;
import com.quavafen.quavafen.R;
import com.quavafen.stats.StatsReporter;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.utils.AppUtils;
import com.quavafen.view.component.CompActionBar;
import com.quavafen.webview.util.WebViewKeys;
import com.quavafen.webview.util.WebViewManager;
import com.tencent.smtt.sdk.WebView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the back, edit, car-type and reload views share the switch in
 * onClick instead of each having its own listener.
 */
public class ViolateDetailActivity extends BaseDialogActivity implements View.OnClickListener {
    /**
     * Request code for the car-model picker opened from the header's type text; onActivityResult
     * matches it before applying the chosen brand and logo.
     */
    private final static int REQUEST_CODE_CHOOSE_CAR = 1;

    /** 车辆bean */
    private CarInfo carInfo;
    /** local ui manager **/
    private ViolateDetailManager carManager;
    /** violate list */
    private LoadingStatusListView listView;
    /** adapter */
    private ViolateDetailAdapter adapter;
    /** control view layout */
    private LinearLayout controlLayout;
    /** select all */
    private CheckBox selectAllBox;
    /** actionbar */
    private CompActionBar actionBar;
    /** 车辆的header */
    private View headerView;
    /** 状态显示 */
    private ViolateDetailStatusItemView statusView;
    private TextView tipsText;
    /** 提交 */
    private TextView commitButton;
    /** money */
    private TextView moneyCount;
    /** header reason tips */
    private View reasonView;
    /** reason tips */
    private TextView reasonTips;
    /** violate infos */
    private ArrayList<WeiZhangInfo> weiZhangInfos;
    /** new violate count */
    private int newViolateCount;
    /** new violate tip */
    private TextView newViolateTip;

    /**
     * Format with one slot, filled by bindCarHeader with the joined city names or the all-country
     * text.
     */
    private String citysFormat;
    /**
     * Shown in place of the city line when the car has a null or empty city list.
     */
    private String citysEmptyText;

    /**
     * Only ever cleared and nulled in onDestroy.
     */
    private ArrayList<String> tempList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.carlife_violate_detail_layout);

        // Fetched before initHandler, which hands this manager the Handler; onDestroy later clears
        // the shared instance.
        carManager = ViolateDetailManager.getInstance(getApplicationContext());

        // Must run before initViews, because refreshCarHeader inside it only fills the header when
        // carInfo is already set.
        initIntentData();

        // These strings must be loaded before initViews: bindCarHeader reads citysEmptyText,
        // citysFormat and allCountryText the first time the header is bound, and handleViolateData
        // later puts reasonEmptyTips at the head of the reason list.
        citysEmptyText = getString(R.string.carlife_violate_main_listitem_citys_empty);
        citysFormat = getString(R.string.carlife_violate_main_listitem_citys_format);
        allCountryText = getString(R.string.carlife_violate_all_country);
        reasonEmptyTips = getString(R.string.carlife_violate_detail_reason_dialog_empty_tips);

        initViews();

        // Installed after the views exist, since the handler's cases touch statusView, listView,
        // the adapter and customServiceView.
        initHandler();

        // Without a car, no request is sent and requestState stays MODE_DEFAULT, so the screen
        // stays idle until reload or a pull.
        if(carInfo != null) {
            // Marks a request in flight so commit and manage clicks are refused until the
            // manager's first message resets the state.
            this.requestState = MODE_SECOND;
            carManager.requestDetail(carInfo);
            showNormalState();
        }

    }

    /**
     * Takes the car from the parcelable extra first. Failing that, it builds a CarInfo from
     * separate extras, but only when the car-number extra is non-blank after trimming; otherwise
     * carInfo stays null and onCreate sends no request.
     */
    private void initIntentData() {
        Intent intent = getIntent();
        if(intent != null) {
            carInfo = intent.getParcelableExtra("key_carinfo_data");
            if(carInfo == null) {
                String carNumKey = intent.getStringExtra("key_carnum");
                if(carNumKey != null && !TextUtils.isEmpty(carNumKey.trim())) {
                    carInfo = new CarInfo();
                    carInfo.setCarNum(carNumKey);
                    // A missing id extra gives record id 0.
                    carInfo.setRecordId(intent.getLongExtra("key_carid", 0l));
                    carInfo.setEngineNum(intent.getStringExtra("key_engnum"));
                    carInfo.setShelfNum(intent.getStringExtra("key_shelfnum"));
                    carInfo.setCarType(intent.getStringExtra("key_registerno"));
                    carInfo.setOwnerName(intent.getStringExtra("key_carowner"));
                    carInfo.setOwnerPhone(intent.getStringExtra("key_ownerphone"));

                    // Once a car number is given, key_citys must be present, since split on a null
                    // reference throws. Example: "A;B" gives the list [A, B].
                    String citys = intent.getStringExtra("key_citys");
                    String[] cityArray = citys.split(";");
                    // Arrays.asList returns a fixed-size list backed by the array, so nothing may
                    // later add cities to or remove cities from this car's list.
                    List<String> cityList = Arrays.asList(cityArray);
                    carInfo.setCities(cityList);

                    carInfo.setRemindTime(intent.getStringExtra("key_license"));
                    carInfo.setCarModel(intent.getStringExtra("key_license_back"));
                    carInfo.setModelImg(intent.getStringExtra("key_remind_time"));
                }
            }
        }
    }

    private TextView firstFreeText;
    private ImageView firstFreeClose;
    private LinearLayout firstFreeLayout;

    /**
     * Builds the action bar, list, header, bottom bar and buttons. The order matters: listeners
     * are created before they are attached, and the header is bound only after the list has
     * inflated it.
     */
    private void initViews() {
        actionBar = (CompActionBar) findViewById(R.id.actionbar);
        // Must run first so that manageClickListener is non-null when it is handed to the action
        // bar.
        initManageClick();
        actionBar.setRigthTextClickListner(manageClickListener);
        actionBar.findViewById(R.id.edit).setOnClickListener(this);

        newViolateTip = (TextView) findViewById(R.id.violate_new);

        // The list, its header view and the status view must exist before refreshCarHeader binds
        // car data into both of them.
        initListView();

        refreshCarHeader();

        controlLayout = (LinearLayout) findViewById(R.id.controlLayout);

        selectAllBox = (CheckBox) findViewById(R.id.selectAll);
        // The touch sets the flag before the box toggles. Returning false lets the CheckBox still
        // handle the touch and flip its state.
        selectAllBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectAllTouched = true;
                return false;
            }
        });
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(adapter != null) {
                    // Only a user touch, or refreshUi setting the flag, pushes the new state to
                    // every row. setChecked calls from the row listener or updateSelectAll skip
                    // this branch, so they never overwrite individual row choices.
                    if(selectAllTouched) {
                        selectAllTouched = false;
                        adapter.setAllChecked(isChecked);
                        adapter.notifyDataSetChanged();
                    }
                    // Totals, the button and the banner are recomputed on every change, whether or
                    // not it was touched.
                    updateMoneyText();
                    updateCommitEnabled();
                    updateFirstFreeTip();
                }
            }
        });
        // Called while the adapter is still empty, so the box starts unchecked and disabled.
        updateSelectAll();

        moneyCount = (TextView) findViewById(R.id.moneyCount);
        updateMoneyText();

        commitButton = (TextView) findViewById(R.id.commitButton);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.onCommitClick(getApplicationContext(), carInfo != null ? carInfo.getCarNum() : null);

                // Refuses to commit while a request is outstanding, so the selection cannot be
                // submitted against rows that are about to be replaced.
                if (requestState != MODE_DEFAULT) {
                    Toast.makeText(getApplicationContext()
                            , R.string.carlife_violate_refresh_tips, Toast.LENGTH_SHORT).show();

                } else if (adapter != null && carManager != null) {
                    // Collects the record id of each checked, non-null violation. The ids go to
                    // queryOrders, whose outcome comes back as messages 45000, 45001 or 45002.
                    ArrayList<WeiZhangInfo> list = adapter.getCheckedInfos();

                    if (list != null && !list.isEmpty()) {
                        ArrayList<Long> selectedIds = new ArrayList<Long>();
                        for (WeiZhangInfo info : list) {
                            if (info != null) {
                                selectedIds.add(info.getRecordId());
                            }
                        }

                        // Committing hides the first-free banner and stores that the tip may no
                        // longer be shown. From then on updateFirstFreeTip falls back to gift
                        // labels only.
                        if (firstFreeLayout != null){
                            hideFirstFreeView();
                            if (carManager != null){
                                carManager.setCanShowFirstFreeTips(getApplicationContext(), false);
                            }
                        }

                        // Hidden again by the 45001 or 45002 case in the handler.
                        showLoadingDialog();

                        carManager.queryOrders(selectedIds);

                    } else {
                        Toast.makeText(getApplicationContext()
                                , R.string.carlife_violate_detail_empty_select_tips, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Nothing is checked yet, so this disables the button.
        updateCommitEnabled();

        customServiceView = findViewById(R.id.custom_service);
        customServiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes a comment fragment built from the car number, violation count and total
                // points, so carInfo must be non-null when this view is clicked.
                CustomerServiceLauncher.openCustomerService(getApplicationContext(),
                        1,
                        "\"comment\":\"\u8f66\u724c "  + carInfo.getCarNum() +
                                ", \u8fdd\u7ae0\u6570 " + carInfo.getViolationCount() +
                                ", \u6263\u5206 " + carInfo.getTotalPoints() + "\"");
            }
        });

        initFirstFreeViews();
    }

    /**
     * Only looks up the banner views. The close button's listener is set each time
     * updateFirstFreeTip shows the banner.
     */
    private void initFirstFreeViews() {
        firstFreeLayout = (LinearLayout) findViewById(R.id.carlife_violate_first_free_linear);
        firstFreeText = (TextView) findViewById(R.id.carlife_violate_first_free_text);
        firstFreeClose = (ImageView) findViewById(R.id.carlife_violate_first_free_close);
    }

    private void showFirstFree() {
        if(firstFreeLayout != null) {
            firstFreeLayout.setVisibility(View.VISIBLE);
        }
    }
    private final int MODE_DEFAULT = 0;     // 没有任何请求
    private final int MODE_FIRST = 1;       // 发送第一次主动请求
    private final int MODE_SECOND = 2;      // 第一次请求之后时候自动请求还是手动请求

    /**
     * Reset to MODE_DEFAULT at the top of handleMessage for every message, before the destroyed
     * check, so any reply from the manager ends the busy state.
     */
    private int requestState = MODE_DEFAULT;
    private String allCountryText;

    private void hideFirstFreeView() {
        if(firstFreeLayout != null) {
            firstFreeLayout.setVisibility(View.GONE);
        }
    }

    private View customServiceView;

    /**
     * Set by a touch on the select-all box or by refreshUi, and cleared the next time the box's
     * checked listener runs; it tells that listener whether to apply the new state to all rows.
     */
    private boolean selectAllTouched = false;

    /**
     * Wires the pull-to-refresh list: adapter, row listeners, a header bound to the car,
     * statusView as the empty view and the reason link as the footer.
     */
    private void initListView() {
        listView = (LoadingStatusListView) findViewById(R.id.weizhang_listview);

        // init click listener
        initCarItemClick();

        // car check listener
        initCarItemCheck();

        // Row checkboxes report through carItemCheckListener, which initCarItemCheck above must
        // already have built.
        adapter = new ViolateDetailAdapter(this);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnCheckedChangeListener(carItemCheckListener);
        listView.setAdapter(adapter);
        listView.setShowIndicator(false);
        // Only a pull down from the top triggers a refresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull during a pending request starts no second request; the spinner is only
                // closed after the delay.
                if(requestState != MODE_DEFAULT) {
                    stopRefreshingDelayed();
                } else {
                    requestData();
                }
            }
        });

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // Inflated without a parent, so explicit AbsListView layout params are set before the view
        // is added as a header.
        headerView = inflater.inflate(R.layout.carlife_violate_detail_header_layout, null);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(lp);
        listView.addHeaderView(headerView);

        // statusView is the list's empty view, so it shows only while the adapter has no rows. Its
        // edit and reload buttons go through onClick.
        statusView = (ViolateDetailStatusItemView) inflater.inflate(R.layout.carlife_violate_detail_status_layout, null);
        statusView.findViewById(R.id.edit).setOnClickListener(this);
        statusView.findViewById(R.id.reload).setOnClickListener(this);
        statusView.setContext(this);
        listView.setEmptyView(statusView);

        // The footer link's text and target depend on queryAgain, which each data result sets:
        // true opens the change-data-source dialog and false opens the error-report dialog.
        reasonView = inflater.inflate(R.layout.carlife_violate_detail_reason_layout, null);
        reasonTips = (TextView) reasonView.findViewById(R.id.tips);
        updateReasonTips();
        reasonTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View
                            v) {
                if(queryAgain) {
                    showChangeSourceDialog();
                } else {
                    showReasonDialog();
                }
            }
        });
        listView.addFooterView(reasonView);
    }

    /**
     * Does nothing without a manager or a car. forceRefresh is sent once and then cleared, so only
     * the request right after the change-source confirmation is forced.
     */
    private void requestData() {
        if(carManager != null && carInfo != null) {
            this.requestState = MODE_SECOND;
            carManager.fetchDetail(carInfo, forceRefresh);
            forceRefresh =false;
        }
    }

    private boolean queryAgain = false;

    /**
     * Picks the footer text from queryAgain; it must be called again whenever queryAgain changes.
     */
    private void updateReasonTips() {
        reasonTips.setText(queryAgain ? R.string.carlife_violate_detail_change_data_source_tips : R.string.carlife_violate_detail_reason_tips);
    }

    /**
     * Decides the banner 100 ms later on the handler. The first-free text wins when any checked
     * row has getFirstFree() == 1 and the manager still allows that tip; otherwise the gift label
     * from buildTipText is shown; with neither, the banner is hidden. With no handler or no rows,
     * it is hidden at once.
     */
    private void updateFirstFreeTip() {
        if (messageHandler != null && hasViolateData()){
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean isFirstFree = false;

                    String tipText = "";

                    if (carManager != null && commitButton != null && adapter != null){

                        ArrayList<WeiZhangInfo> selectInfos = adapter.getCheckedInfos();

                        if (selectInfos != null){
                            for(WeiZhangInfo info : selectInfos){
                                // Stops at the first qualifying row. buildTipText still runs, so
                                // tipText is known in both cases.
                                if (info != null && info.getFirstFree() == 1 && carManager.canShowFirstFreeTips(getApplicationContext())){
                                    isFirstFree = true;
                                    break;
                                }
                            }
                            tipText = buildTipText(selectInfos);
                        }
                    }

                    // buildTipText returns null when no gift matches, and TextUtils.isEmpty treats
                    // null as empty.
                    if (!isFirstFree && TextUtils.isEmpty(tipText)){
                        hideFirstFreeView();
                    }else {
                        showFirstFree();
                        // Captured so the close button clears the stored first-free permission
                        // only when the banner was showing the first-free text, not a gift label.
                        final boolean show = isFirstFree;
                        // A new listener replaces the old one each time the banner is shown, so it
                        // always matches the current text.
                        firstFreeClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (carManager != null && show){
                                    carManager.setCanShowFirstFreeTips(getApplicationContext(), false);
                                }
                                hideFirstFreeView();
                            }
                        });

                        if (isFirstFree){
                            firstFreeText.setText(R.string.carlife_violate_first_free_tips);
                        }else {
                            firstFreeText.setText(tipText);
                        }
                    }
                }
            }, 100);
        }else {
            hideFirstFreeView();
        }
    }

    /** 礼物列表 */
    private ArrayList<ViolateInfo> giftList;

    /**
     * Splits giftList into amount-based gifts (getAmount() > 0) and count-based gifts. It matches
     * each group against the checked rows' money total and count, then returns the label of the
     * match with the higher score. On equal scores the amount-based gift wins, so scores 5 and 5
     * give the money label. Returns null when giftList is null or nothing matches.
     */
    private String buildTipText(ArrayList<WeiZhangInfo> selectInfos) {
        String lastStr = null;

        if(giftList != null && selectInfos != null) {
            ArrayList<ViolateInfo> moneyGifts = new ArrayList<ViolateInfo>();
            ArrayList<ViolateInfo> numberGifts = new ArrayList<ViolateInfo>();
            for (ViolateInfo violateInfo : giftList) {
                // Gifts with an amount of 0 or less go to the count group.
                if(violateInfo.getAmount() > 0) {
                   moneyGifts.add(violateInfo);
                } else {
                    numberGifts.add(violateInfo);
                }
            }

            // 金额优先级的项目
            ViolateInfo moneyGift = findGiftByAmount(moneyGifts, sumWeiZhangAmount(selectInfos));
            // 数量优先级的项目
            ViolateInfo numberGift = findGiftByCount(numberGifts, selectInfos.size());

            if(moneyGift != null) {
                if(numberGift != null) {
                    // 返回积分项目比较大的那一个
                    lastStr = moneyGift.getScore() >= numberGift.getScore() ? moneyGift.getLabel() : numberGift.getLabel();
                } else {
                    lastStr = moneyGift.getLabel();
                }
            } else {
                if(numberGift != null) {
                    lastStr = numberGift.getLabel();
                }
            }
        }
        return lastStr;
    }

    /**
     * Returns the first gift, in giftList order, whose getNumber() threshold the selection count
     * reaches. This list is not sorted, so the order of the data decides. Example: thresholds [3,
     * 1] with 2 checked rows return the second gift.
     */
    private ViolateInfo findGiftByCount(ArrayList<ViolateInfo> gifts, int size) {
        ViolateInfo matchItem = null;

        // 返回符合条件的第一个
        for (ViolateInfo info : gifts) {
            if(size >= info.getNumber()) {
                matchItem = info;
                break;
            }
        }
        return matchItem;
    }

    /**
     * Sorts the given list in place by score, highest first, then returns the first gift whose
     * amount threshold is within the total, which is the highest-scoring gift reached. Example:
     * gifts (amount 100, score 5) and (50, 3) with a total of 80 skip the first and return the
     * second. Only the local moneyGifts list is reordered, not giftList.
     */
    private ViolateInfo findGiftByAmount(ArrayList<ViolateInfo> gifts, int amount) {
        ViolateInfo matchItem = null;

        // 排序
        Collections.sort(gifts, new Comparator<ViolateInfo>() {
            @Override
            public int compare(ViolateInfo lhs, ViolateInfo rhs) {
                return compareByScore(lhs, rhs);
            }

            /**
             * 按分数大小进行排序，大的在前
             */
            private int compareByScore(ViolateInfo lhs, ViolateInfo rhs) {
                int lhsScore = lhs.getScore();
                int rhsScore = rhs.getScore();
                return lhsScore > rhsScore ? -1 : (lhsScore == rhsScore ? 0 : 1);
            }
        });


        // 返回符合条件的第一个
        for (ViolateInfo info : gifts) {
            if(amount >= info.getAmount()) {
                matchItem = info;
                break;
            }
        }
        return matchItem;
    }

    /**
     * Adds up getMoney() of every row as an int. This total only feeds the gift thresholds; the
     * money shown at the bottom comes from getFee() in updateMoneyText.
     */
    private int sumWeiZhangAmount(ArrayList<WeiZhangInfo> weizhangInfos) {
        int ok = 0;
        for (WeiZhangInfo weiZhangInfo : weizhangInfos) {
            ok += weiZhangInfo.getMoney();
        }
        return ok;
    }

    /**
     * Does nothing once destroyed. errorInfo status 1 toasts its code, status 2 opens the HTML
     * error dialog with its description, and any other status shows neither. A non-empty codes
     * list also puts its first code into statusView as the mode, with getCode() as the title. If
     * nothing went to the status view, the list is empty and actionText is given, the status view
     * shows mode 2 with actionText.
     */
    private void showErrorTips(String actionText) {
        if(!destroyed) {
            boolean shown = false;
            if(errorInfo != null) {
                switch (errorInfo.getStatus()) {
                    case 1:
                        String tipsText = errorInfo.getCode();
                        if(tipsText != null && !TextUtils.isEmpty(tipsText)) {
                            Toast.makeText(getApplicationContext()
                                    , tipsText, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 2:
                        String errorMsg = errorInfo.getDescription();
                        showErrorDialog(errorMsg);
                        break;
                    default:
                        break;
                }

                List<Integer> errorModes = errorInfo.getCodes();
                if(errorModes != null && !errorModes.isEmpty()) {
                    int mode = errorModes.get(0);
                    String errorTitle = errorInfo.getCode();

                    statusView.showStatus(mode, errorTitle, null);
                    shown = true;
                }
            }
            if(!shown && !adapter.hasInfos() && actionText != null) {
                statusView.showStatus(2, actionText, null);
            }
        }
    }

    private View.OnClickListener manageClickListener;
    /**
     * Builds the action bar's right-text listener, with the same busy guard as the commit button.
     * It opens the manage screen with the current car only when no request is pending and a car
     * exists.
     */
    private void initManageClick() {
        manageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(carInfo != null) {
                    if (requestState != MODE_DEFAULT) {
                        Toast.makeText(getApplicationContext()
                                , R.string.carlife_violate_refresh_tips, Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(ViolateDetailActivity.this, ViolateManageCarActivity.class);
                        intent.putExtra("key_carinfo_data", carInfo);
                        startActivity(intent);
                    }
                }
            }
        };
    }

    // header logo show
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.car_logo_default)
            .showImageOnFail(R.drawable.car_logo_default)
        .build();

    /**
     * Binds both the list header and the empty-state view, since either may be on screen depending
     * on whether rows exist. Nothing happens while carInfo is null.
     */
    private void refreshCarHeader() {
        if(carInfo != null) {
            actionBar.setTitle(carInfo.getCarNum());

            bindCarHeader(headerView);

            bindCarHeader(statusView);
        }
    }

    /**
     * view must contain car_logo, car_type, citys, violatecount, amercement and deduction.
     * getSeries() is loaded as the logo image and getBrand() is shown as the type text, with a
     * fixed prompt when the brand is blank. The type view opens the car picker through onClick.
     */
    private void bindCarHeader(View view) {
        ImageView iconView = (ImageView) view.findViewById(R.id.car_logo);
        TextView typeView = (TextView) view.findViewById(R.id.car_type);
        String logo = carInfo.getSeries();
        ImageLoader.getInstance().displayImage(logo, iconView, displayOptions);
        String type = carInfo.getBrand();
        typeView.setText(TextUtils.isEmpty(type) ? "完善车辆信息" : type);
        typeView.setOnClickListener(this);

        TextView citysView = (TextView) view.findViewById(R.id.citys);
        List<String> citys = carInfo.getCities();
        if(citys == null || citys.isEmpty()) {
            citysView.setText(citysEmptyText);
        } else {
            StringBuffer citysTextBuffer = new StringBuffer();
            // A car that ViolateStringUtils marks as all-country shows allCountryText even when it
            // has cities.
            if(ViolateStringUtils.isAllCountryCar(carInfo.getCarNum())) {
                citysTextBuffer.append(allCountryText);
            } else {
                // Joins the non-empty names with this separator, so ["A", "", "B"] becomes "A、B".
                String seperate = "、";
                for (String cityText : citys) {
                    if(cityText != null && !TextUtils.isEmpty(cityText)) {
                        if(citysTextBuffer.length() > 0) {
                            citysTextBuffer.append(seperate);
                        }
                        citysTextBuffer.append(cityText);
                    }
                }
            }
            citysView.setText(String.format(citysFormat, citysTextBuffer.toString()));
        }
        TextView violateView = (TextView) view.findViewById(R.id.violatecount);
        violateView.setText(String.format(getString(R.string.carlife_violate_violatecount_format)
                , String.valueOf(carInfo.getViolationCount())));

        TextView amercementView = (TextView) view.findViewById(R.id.amercement);
        double amercement = carInfo.getTotalMoney();
        // Double.MIN_VALUE marks an unknown fine total; any other value, including 0, is formatted
        // as a price.
        String amercementString = amercement != Double.MIN_VALUE
                ? PriceFormatter.format(amercement)
                : getString(R.string.carlife_violate_unknow);
        amercementView.setText(String.format(getString(R.string.carlife_violate_amercement_format)
                , amercementString));
        TextView deductionView = (TextView) view.findViewById(R.id.deduction);
        int deduction = carInfo.getTotalPoints();
        // Integer.MIN_VALUE likewise marks unknown points; any other value is printed as a plain
        // number.
        String deductionString = deduction == Integer.MIN_VALUE
                ? getString(R.string.carlife_violate_unknow) : String.valueOf(deduction);
        deductionView.setText(String.format(getString(R.string.carlife_violate_deduction_format)
                , deductionString));
    }

    private Handler messageHandler;
    private CompoundButton.OnCheckedChangeListener carItemCheckListener;
    private View.OnClickListener itemClickListener;

    /**
     * Creates the Handler that receives every manager result and order-effective notice, and
     * registers it with both senders. Message codes choose the case, and arg1 or the obj map
     * carries the details.
     */
    private void initHandler() {
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                requestState = MODE_DEFAULT;

                // After destroy the state is still reset, but no UI is touched.
                if(destroyed)
                    return;

                switch (msg.what) {
                    case 32001:
                        // isTemporaryCar returns true when the message carries no CarInfo, or one
                        // whose isSelected() is true. Those messages return at once and even skip
                        // the order-effective check below. Only a carried CarInfo with
                        // isSelected() false reaches handleCarManageMessage.
                        if(!isTemporaryCar(msg)) {
                            handleCarManageMessage(msg);
                            break;
                        }
                        return;
                    case 32004:
                        handleCarUpdateMessage(msg);
                        break;
                    case 33001:
                        // A data result with success true. The flag arrives in refreshUi as
                        // isRecentlyUpdated, which enables the error tips and the new-violation
                        // banner.
                        handleViolateData(msg, true);
                        stopRefreshingDelayed();
                        break;
                    case 33002:
                        // Failure path. The status view is set to loading, then to error only when
                        // no rows exist, then showNoDataError sets 102. The totals and controls
                        // are recomputed from whatever rows remain.
                        showLoadingState();
                        if(!hasViolateData()) {
                            showErrorState();
                        }
                        showNoDataError(msg.obj);
                        stopRefreshingDelayed();

                        updateMoneyText();
                        updateCommitEnabled();
                        updateSelectAll();
                        updateFirstFreeTip();
                        break;
                    case 33003:
                        // A data result with success false: the list is refreshed, but no error
                        // tips or new-violation banner are shown.
                        handleViolateData(msg, false);
                        stopRefreshingDelayed();
                        stopRefreshing();
                        break;
                    case 33004:
                        // Starts a fresh detail request; requestState goes back to MODE_SECOND
                        // right after the reset at the top.
                        if(carManager != null) {
                            if(carInfo != null) {
                                requestState = MODE_SECOND;
                                carManager.requestDetail(carInfo);
                                showNormalState();
                            }
                        }
                        break;
                    case 35000:
                        // 35xxx messages come from reportError in the reason dialog and 45xxx from
                        // queryOrders on commit. The start message shows the loading dialog and
                        // the success or failure message hides it.
                        showLoadingDialog();
                        break;
                    case 35001:
                        hideLoadingDialog();
                        showReasonSuccessDialog();
                        break;
                    case 35002:
                        hideLoadingDialog();
                        NetErrorHandler.handleError(getApplicationContext(), msg.obj);
                        break;
                    case 45000:
                        showLoadingDialog();
                        break;
                    case 45001:
                        hideLoadingDialog();
                        handleCommitResult(msg);
                        break;
                    case 45002:
                        hideLoadingDialog();
                        NetErrorHandler.handleError(getApplicationContext(), msg.obj, getString(R.string.carlife_violate_network_error));
                        break;
                    case 70001:
                        stopRefreshing();
                        break;
                    case 70004:
                        stopRefreshing();
                        break;
                    default:
                        break;
                }
                // Checked after the switch, so a message whose code equals both a case constant
                // and this key runs both.
                if(msg.what == WebViewKeys.HashKeys.orderEffective) {
                    stopRefreshing();
                }
            }

            // True only when the map holds a Long update time less than 600000 ms, ten minutes, in
            // the past. Example: a time of now minus 300000 gives true, and now minus 700000 gives
            // false.
            private boolean isRecentlyUpdated(Message msg) {
                boolean ok = false;
                if(msg.obj != null && msg.obj instanceof HashMap<?, ?>) {
                    HashMap<?, ?> data = (HashMap<?, ?>) msg.obj;
                    Object time = data.get("key_updatetime");
                    if(time instanceof Long) {
                        long updatetime = (Long) time;
                        ok = updatetime + 600000L > System.currentTimeMillis();
                    }
                }
                return ok;
            }
        };
        // From here on the manager's results arrive through this Handler, bound to the Looper of
        // the thread that ran onCreate.
        carManager.setHandler(messageHandler);

        // Also registered for order-effective notices; onDestroy removes it again.
        WebViewManager.getInstance().addHandler(WebViewKeys.HashKeys.orderEffective, messageHandler);

    }

    /**
     * Starts from true, so a missing map, a missing entry or a non-CarInfo value all count as
     * true.
     */
    private boolean isTemporaryCar(Message msg) {
        boolean ok = true;
        if(msg.obj != null && msg.obj instanceof HashMap<?, ?>) {
            HashMap<?, ?> data = (HashMap<?, ?>) msg.obj;
            Object carinfo = data.get("key_carinfo_data");
            if(carinfo != null && carinfo instanceof CarInfo) {
                CarInfo info = (CarInfo) carinfo;
                ok = info.isSelected();
            }
        }

        return ok;
    }



    /**
     * Always sets status 102 first. A server error with code 200206 is then shown in the status
     * view as status 101 with its message; every other error, including non-server objects and
     * null, goes to NetErrorHandler with the generic tip.
     */
    private void showNoDataError(Object msgObj) {
        statusView.setStatus(102);

        if (msgObj != null && msgObj instanceof QuavafenServerError){
            QuavafenServerError serverError = (QuavafenServerError) msgObj;
            if (serverError.getErrorCode() == 200206){
                statusView.showStatus(101,
                        serverError.getMessage(), null);
            }else {
                NetErrorHandler.handleError(getApplicationContext(), msgObj, getString(R.string.request_data_error_tips));
            }
        }else {
            NetErrorHandler.handleError(getApplicationContext(), msgObj, getString(R.string.request_data_error_tips));
        }

    }

    /** 显示的错误对象 */
    private ErrorInfo errorInfo;
    /**
     * Only arg1 == 1 is a success. It toasts, reads key_order_id from the map and opens payment
     * for that order with service type 14, or toasts that the id is missing. msg.obj is cast to
     * HashMap before any mode is checked, so any other type fails the cast.
     */
    public void handleCommitResult(Message msg) {
        int mode = msg.arg1;
        HashMap<?, ?> data = (HashMap<?, ?>) msg.obj;
        switch(mode) {
            case 1:
                Toast.makeText(getApplicationContext(), R.string.carlife_violate_detail_commit_success
                        , Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), OrderPayActivity.class);
                Object o = data.get("key_order_id");
                Long orderId = (o == null) ? null : (Long) o;
                if (orderId == null) {
                    Toast.makeText(getApplicationContext(), R.string.order_id_not_exist, Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    OrderActionHelper.startOrderPay(getApplicationContext(), orderId, 14);
                }
            default:
                stopRefreshing();
                break;
        }
    }

    private ArrayList<String> errorReasons;
    private String reasonEmptyTips;
    private String selectedReason;

    /**
     * Copies each field of the result map into activity state: rows, new-violation count, empty
     * info, update time, error info, report reasons, gift list, customer-service flag and
     * query-again flag. The UI refresh runs through refreshWithEmptyInfo, after the status view's
     * animation when that view is on screen. key_show_customer_service and key_query_again must
     * hold Integers, since unboxing a missing entry throws.
     */
    private void handleViolateData(final Message msg, final boolean success) {
        if(listView != null) {
            if(msg.obj != null && msg.obj instanceof HashMap<?, ?>) {
                HashMap<?, ?> data = (HashMap<?, ?>) msg.obj;
                Object weizhangInfosObject = data.get("key_weizhanginfos_data");
                // A missing or non-list entry keeps the rows from the previous result.
                if(weizhangInfosObject != null && weizhangInfosObject instanceof ArrayList<?>) {
                    weiZhangInfos = (ArrayList<WeiZhangInfo>) weizhangInfosObject;
                }
                Object newViolateCountObject = data.get("key_new_weizhang_num");
                // Read before the refresh, because refreshWithEmptyInfo skips the refresh entirely
                // when this is null.
                emptyInfo = (JSONObject) data.get("key_empty_info");
                if(newViolateCountObject instanceof Integer) {
                    newViolateCount = (Integer) newViolateCountObject;
                }


                // As the list's empty view, statusView is attached and visible only while no rows
                // are shown; the refresh then waits until its status-1 animation completes.
                if(statusView.getParent() != null && statusView.getVisibility() == View.VISIBLE) {
                    statusView.showStatus(1, null, new ViolateDetailStatusItemView.OnAnimationDoneListener() {
                        @Override
                        public void onComplete() {
                            refreshWithEmptyInfo(success, emptyInfo);
                        }
                    });
                } else {
                    refreshWithEmptyInfo(success, emptyInfo);
                }

                // A missing or non-Long time becomes -1, which updateTimeLabel shows as the
                // no-time text.
                Object date = data.get("key_updatetime");
                long updatetime = date == null || !(date instanceof Long)
                        ? -1 : (Long) date;
                updateTimeLabel(updatetime);

                // Replaced on each result and also stored on the car.
                errorInfo = null;
                Object errorObject = data.get("key_errorinfo");
                if(errorObject != null && errorObject instanceof ErrorInfo) {
                    errorInfo = (ErrorInfo) errorObject;
                    if(carInfo != null) {
                        carInfo.setError(errorInfo);
                    }
                }
                ArrayList<String> reasons = (ArrayList<String>) data.get("key_weizhang_error_reason");
                if(reasons != null) {
                    // The list from the message is changed in place. The placeholder at index 0 is
                    // the entry showReasonDialog refuses as a choice.
                    reasons.add(0, reasonEmptyTips);   // 第一个默认是未选中“原因”占位
                    errorReasons = reasons;
                }

                giftList = (ArrayList<ViolateInfo>) data.get("key_weizhang_gift_list");

                int showCustomerService = (Integer) data.get("key_show_customer_service");
                if (showCustomerService == 1){
                    customServiceView.setVisibility(View.VISIBLE);
                    customServiceView.setTranslationX(0);
                    // Moves the button back to its resting position, then slides it 72 dp to the
                    // right after 3 s.
                    customServiceView.animate().setStartDelay(3000).translationX(DensityUtils.dip2px(72));
                } else {
                    customServiceView.setVisibility(View.GONE);
                }

                int queryAgainNumber = (Integer) data.get("key_query_again");
                // A value of 1 switches the footer link to the change-data-source dialog; any
                // other value selects the error-report dialog.
                queryAgain = queryAgainNumber == 1;

                updateReasonTips();
            }
        }
    }

    private JSONObject emptyInfo;

    /**
     * Loads weiZhangInfos into the adapter with every row checked, then recomputes money, commit,
     * banner and select-all. It shows the control bar only when rows exist, copies the adapter's
     * rows onto the car and rebinds the header. isRecentlyUpdated enables error tips with
     * actionText and the new-violation banner.
     */
    private void refreshUi(boolean isRecentlyUpdated, String actionText) {
        adapter.setInfos(weiZhangInfos);
        adapter.setAllChecked(true);
        adapter.notifyDataSetChanged();

        // Grey behind rows, white for the empty state.
        listView.setBackgroundColor(adapter.hasInfos() ? 0xfff0f0f0 : 0xffffffff);

        updateMoneyText();
        updateCommitEnabled();
        updateFirstFreeTip();
        updateSelectAll();

        // updateSelectAll above has just unchecked the box without the flag, which leaves the rows
        // selected. Setting the flag first makes this setChecked apply setAllChecked(true) to
        // every row again.
        if(adapter.hasSelectableInfo()) {
            selectAllTouched = true;
            selectAllBox.setChecked(true);
        }

        if(!hasViolateData()) {
            // With no rows the bottom bar is hidden, and a car without cities also gets a toast.
            hideControlLayout();

            if(carInfo != null) {
                List<String> citys = carInfo.getCities();
                if(citys == null || citys.isEmpty()) {
                    Toast.makeText(getApplicationContext()
                            , R.string.carlife_violate_empty_city_tips, Toast.LENGTH_SHORT).show();
                }
            }

        } else {
            showControlBar();
        }

        // carInfo must be non-null here; the header bound next then shows counts that match the
        // rows.
        carInfo.setViolations(adapter.getInfos());

        refreshCarHeader();

        if(isRecentlyUpdated) {
            showErrorTips(actionText);
        }

        // The banner slides to 0, then moves up by its own height after 3 s. The listener is
        // removed first so the exit animation does not run this callback again.
        if(isRecentlyUpdated && newViolateCount > 0) {
            newViolateTip.setText(String.format(getString(R.string.carlife_violate_new_violate_format), String.valueOf(newViolateCount)));
            newViolateTip.animate().translationY(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    newViolateTip.animate().setListener(null).setStartDelay(3000)
                            .translationY(-newViolateTip.getHeight());
                }
            });
        }
    }

    /**
     * On the same calendar day in the default time zone, shows HH:mm:ss. Otherwise it shows a
     * days-ago count from whole-day divisions of the millisecond times: now 172800000 and update
     * 43200000 give 2 - 0 = 2. The template gets that text plus the update date.
     */
    private void updateTimeLabel(long updatetime) {
        String formatStringTemplate = getString(R.string.carlife_violate_detail_time_tips_format);
        String formatString = "";
        if(updatetime == -1) {
            formatString = getString(R.string.carlife_violate_detail_time_no_tips);
            // -1 fills both template slots with the no-time text and skips the date maths.
            listView.getLoadingLayoutProxy().setLastUpdatedLabel(String.format(formatStringTemplate, formatString, formatString));
            return;
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date updateTime = new Date(updatetime);
        long nowTime = System.currentTimeMillis();
        String nowDate = dateFormat.format(new Date(nowTime));
        String updateDate = dateFormat.format(updateTime);
        if(nowDate.equals(updateDate)) {
            // 显示为“xx:xx:xx”格式
            SimpleDateFormat secondFormat = new SimpleDateFormat("HH:mm:ss");
            formatString = secondFormat.format(updateTime);
        } else {
            // 显示为“几天前”
            long dateLine = nowTime / 86400000L;
            int severalDays = (int) (dateLine - updatetime / 86400000L);
            String severalDaysStringTemplate = getString(R.string.carlife_violate_detail_time_severaldays_tips);
            formatString = String.format(severalDaysStringTemplate, String.valueOf(severalDays));
        }

        String updatetimeLabel = String.format(formatStringTemplate, formatString, updateDate);
        listView.getLoadingLayoutProxy().setLastUpdatedLabel(updatetimeLabel);
    }

    /**
     * Totals getFee() over the checked non-null rows, formats the total with PriceFormatter, and
     * colours and enlarges the value. The spans start at fixed offset 6, so they only cover the
     * value while the format string puts it there. Example: the value "12.50" spans characters 6
     * to 11.
     */
    private void updateMoneyText() {
        if(moneyCount != null) {
            ArrayList<WeiZhangInfo> list = null;
            if(adapter != null) {
                list = adapter.getCheckedInfos();
            }
            double money = 0f;
            if(list != null) {
                for (WeiZhangInfo info : list) {
                    if(info != null) {
                        money += info.getFee();
                    }
                }
            }

            String valueString = PriceFormatter.format(money);
            String moneyText =  String.format(getString(R.string.carlife_violate_detail_money_format), valueString);
            SpannableString colorString = new SpannableString(moneyText);
            colorString.setSpan(new ForegroundColorSpan(Color.parseColor("#fe6700")), 6, 6 + valueString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            colorString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.carlife_violate_detail_money_color_textsize))
                    , 6, 6 + valueString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            moneyCount.setText(colorString);
        }
    }

    /**
     * Enabled exactly when at least one row is checked; a null list counts as none.
     */
    private void updateCommitEnabled() {
        if(commitButton != null) {
            int size = 0;
            if(adapter != null) {
                ArrayList<WeiZhangInfo> list = adapter.getCheckedInfos();
                size = list == null ? 0 : list.size();
            }
            if(size == 0) {
                commitButton.setEnabled(false);
            } else {
                commitButton.setEnabled(true);
            }
        }
    }

    /**
     * Always unchecks the box without setting selectAllTouched, so the rows keep their states
     * while the box's listener still refreshes the totals. The box is disabled when the adapter
     * has no rows or is null.
     */
    private void updateSelectAll() {
        if(selectAllBox != null) {
            selectAllBox.setChecked(false);
            selectAllBox.setEnabled(true);
            if(adapter == null || adapter.getCount() == 0) {
                selectAllBox.setEnabled(false);
            }
        }
    }

    private void initCarItemClick() {
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object o = v.getTag();
                if(o != null && o instanceof WeiZhangInfo) {
                    WeiZhangInfo info = (WeiZhangInfo) o;
                    if(info.getHandleId() != 0 && info.getHandleId() == 8) {
                    }
                }
            }
        };
    }

    /**
     * Tells the user a row cannot be selected. The negative button opens the detail of
     * info.getOrderId() with service type 14. FLAG_ACTIVITY_NEW_TASK is needed because the start
     * goes through the application context, not an activity.
     */
    private void showCannotSelectDialog(final WeiZhangInfo info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ViolateDetailActivity.this);
        builder.setTitle(R.string.carlife_violate_detail_can_not_select_dialog_title);
        builder.setMessage(R.string.carlife_violate_detail_can_not_select_dialog_in_order_message);
        builder.setPositiveButton(R.string.carlife_violate_detail_can_not_select_dialog_know
                , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.carlife_violate_detail_can_not_select_dialog_checkorder
                , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), OrderDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("key_order_id", info.getOrderId());
                intent.putExtra("key_order_servicetype", 14);
                AppUtils.startActivitySafely(getApplicationContext(), intent);
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Stores the new state on the row's WeiZhangInfo tag. Checking a row checks select-all only
     * when every row is now checked; unchecking any row unchecks it. Both setChecked calls run
     * without selectAllTouched, so the box's listener refreshes totals and leaves the other rows
     * alone.
     */
    private void initCarItemCheck() {
        carItemCheckListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Object o = buttonView.getTag();
                if(o != null && o instanceof WeiZhangInfo) {
                    WeiZhangInfo info = (WeiZhangInfo) o;
                    info.setChecked(isChecked);
                    if(isChecked) {
                        if(adapter != null && adapter.isAllChecked()) {
                            if(selectAllBox != null) {
                                selectAllBox.setChecked(true);
                            }
                        }
                    } else {
                        if(selectAllBox != null) {
                            selectAllBox.setChecked(false);
                        }
                    }

                    updateMoneyText();
                    updateCommitEnabled();
                    updateFirstFreeTip();
                }
            }
        };
    }

    private void stopRefreshing() {
        if(listView != null) {
            listView.setRefreshing(true);
        }
    }

    /**
     * Closes the pull-to-refresh header one second after the call; later calls queue further
     * closes.
     */
    private void stopRefreshingDelayed() {
        if(listView != null) {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 1000);
        }
    }

    /**
     * arg1 2 closes the screen. 3 replaces carInfo with the carried car when their record ids
     * match and rebinds the header. Other modes, or a missing car for mode 3, change nothing.
     */
    private void handleCarManageMessage(Message msg) {
        int mode = msg.arg1;
        CarInfo enterOrExit = null;
        if(msg.obj != null && msg.obj instanceof HashMap<?, ?>) {
            HashMap<?, ?> data = (HashMap<?, ?>) msg.obj;
            Object carinfo = data.get("key_carinfo_data");
            if(carinfo != null && carinfo instanceof CarInfo) {
                enterOrExit = (CarInfo) carinfo;
            }

            Object carid = data.get("key_carinfo_id_data");
            long cid = 0l;
            if(carid != null && carid instanceof Long) {
                cid = (Long) carid;
            }

            Object error = data.get("key_car_manage_tips_data");
            String errorTips = "";
            if(error != null && error instanceof String) {
                errorTips = String.valueOf(error);
            }
        }

        switch (mode) {
            case 2:
                finish();
                break;
            case 3: // 如果更新了车辆, 则刷新数据
                if(enterOrExit != null) {
                    if(carInfo != null) {
                        if(carInfo.getRecordId() == enterOrExit.getRecordId()) {
                            carInfo = enterOrExit;

                            refreshCarHeader();
                            stopRefreshing();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Works like handleCarManageMessage with modes 5 and 6, except that msg.obj is the CarInfo
     * itself rather than a map, so any other object type fails the cast.
     */
    private void handleCarUpdateMessage(Message msg) {
        int mode = msg.arg1;
        CarInfo enterOrExit = null;
        if(msg.obj != null) {
            enterOrExit = (CarInfo) msg.obj;
        }
        switch (mode) {
            case 5:
                finish();
                break;
            case 6: // 如果更新了车辆, 则刷新数据
                if(enterOrExit != null) {
                    if(carInfo != null) {
                        if(carInfo.getRecordId() == enterOrExit.getRecordId()) {
                            carInfo = enterOrExit;

                            refreshCarHeader();
                            stopRefreshing();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reports whether the adapter currently holds rows. It drives the banner, the control bar and
     * the error state after a failure.
     */
    public boolean hasViolateData() {
        return adapter != null && adapter.hasInfos();
    }

    /**
     * Status 0 is the idle state used before a request, paired with the white empty-list
     * background.
     */
    private void showNormalState() {
        listView.setBackgroundColor(0xffffffff);

        statusView.setStatus(0);
    }

    private void showLoadingState() {
        statusView.setStatus(1);
    }

    private void showErrorState() {
        statusView.setStatus(2);
    }


    private void hideControlLayout() {
        if(controlLayout != null) {
            controlLayout.setVisibility(View.GONE);
        }
    }

    private void showControlBar() {
        if(controlLayout != null) {
            controlLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Renders errorMsg as HTML in a WebView; empty text opens nothing. The dialog also loads a
     * fixed tip image, closes from its close icon, and its edit button opens the manage screen
     * under the same busy guard used elsewhere.
     */
    private void showErrorDialog(String errorMsg) {
        if(!TextUtils.isEmpty(errorMsg)) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View errorView = inflater.inflate(R.layout.carlife_violate_detail_error_dialog_layout, null);

            final AlertDialog dialog = new AlertDialog.Builder(this).setView(errorView).create();

            WebView html = (WebView) errorView.findViewById(R.id.webView);
            html.loadDataWithBaseURL("", errorMsg, "text/html", "utf-8", null);

            ImageView img = (ImageView) errorView.findViewById(cn.udesk.R.id.image);
            ImageLoader.getInstance().displayImage("http://img.cdn.example/app/driving_license_tips.webp", img, new DisplayImageOptions.Builder().cacheOnDisk(true).build());

            errorView.findViewById(R.id.iv_open_notification_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            errorView.findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    if(requestState != MODE_DEFAULT) {
                        Toast.makeText(getApplicationContext()
                                , R.string.carlife_violate_refresh_tips, Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(ViolateDetailActivity.this, ViolateManageCarActivity.class);
                        intent.putExtra("key_carinfo_data", carInfo);
                        startActivity(intent);
                    }
                }
            });

            dialog.show();
        }
    }

    /**
     * OK sets forceRefresh, so the next requestData sends a forced fetch, and reports the
     * confirmation. Showing the dialog is reported too, whether or not it is confirmed.
     */
    private void showChangeSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.carlife_violate_detail_change_data_source_title);
        builder.setMessage(R.string.carlife_violate_detail_change_data_source_content);
        builder.setNegativeButton(R.string.carlife_violate_detail_change_data_source_cancel, null);
        builder.setPositiveButton(R.string.carlife_violate_detail_change_data_source_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            forceRefresh = true;
            stopRefreshing();

            ViolationService.getInstance().reportChangeSourceConfirm();
            }
        });
        builder.show();

        ViolationService.getInstance().reportChangeSourceShow();
    }

    /**
     * Lets the user send an error report. A reason from errorReasons must be picked and must not
     * be the placeholder. The phone is optional, but when typed it must match Patterns.PHONE. Only
     * a valid submit calls reportError and closes the dialog, and the outcome arrives as 35001 or
     * 35002.
     */
    private void showReasonDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View errorView = inflater.inflate(R.layout.carlife_violate_detail_reason_dialog_layout, null);

        final AlertDialog dialog = new AlertDialog.Builder(this).setView(errorView).create();

        Spinner spinner = (Spinner) errorView.findViewById(R.id.spinner);
        final EditText phone = (EditText) errorView.findViewById(R.id.phone);

        errorView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            dialog.dismiss();
            }
        });

        errorView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if (carManager == null || carInfo == null){
                return;
            }

            // selectedReason is a field, so a value picked in an earlier dialog is still set until
            // the spinner reports a new position.
            if (selectedReason == null || selectedReason.equals(reasonEmptyTips)){
                Toast.makeText(getApplicationContext(), R.string.carlife_violate_detail_reason_dialog_empty_tips, Toast.LENGTH_SHORT).show();
            }else {
                String phoneText = phone.getText().toString();
                if (!TextUtils.isEmpty(phoneText) && !Patterns.PHONE.matcher(phoneText).matches()){
                    Toast.makeText(ViolateDetailActivity.this, R.string.account_wrong_phone_number_tips, Toast.LENGTH_SHORT).show();
                }else {
                    carManager.reportError(carInfo, selectedReason, phoneText);
                    dialog.dismiss();
                }

            }

            }
        });

        // Without a reasons list the spinner gets no adapter, so every confirm falls on the
        // empty-reason toast unless an earlier pick remains.
        if(errorReasons != null) {
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getApplicationContext()
                    ,R.layout.carlife_violate_detail_reason_dialog_reason_item, R.id.value, errorReasons);
            spinner.setAdapter(spinnerAdapter);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Guards against positions outside the list; such a position clears the
                    // choice.
                    if(errorReasons != null && position >= 0 && position < errorReasons.size()) {
                        selectedReason = errorReasons.get(position);
                    } else {
                        selectedReason = null;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        dialog.show();
    }

    private void showReasonSuccessDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View errorView = inflater.inflate(R.layout.carlife_violate_detail_reason_success_dialog_layout, null);

        final AlertDialog dialog = new AlertDialog.Builder(this).setView(errorView).create();

        errorView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Drops the manager, unregisters the Handler from WebViewManager and clears the shared
     * ViolateDetailManager instance, so a later screen gets a new one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(tempList != null) {
            tempList.clear();
            tempList = null;
        }

        carManager = null;
        WebViewManager.getInstance().removeHandler(messageHandler);
        ViolateDetailManager.clearInstance();

        reasonEmptyTips = null;
        selectedReason = null;
    }

    /**
     * Shared click handling for back, the edit buttons in the action bar and status view, the
     * header type text and reload.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back:
                finish();
                break;
            case R.id.edit:
                if(carInfo != null) {
                    if (requestState != MODE_DEFAULT) {
                        Toast.makeText(getApplicationContext()
                                , R.string.carlife_violate_refresh_tips, Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(ViolateDetailActivity.this, ViolateManageCarActivity.class);
                        intent.putExtra("key_carinfo_data", carInfo);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.car_type: // 汽车类型
                // Opened for a result, so the chosen model comes back to onActivityResult.
                Intent chooseIntent = new Intent(this, CarChooseListActivity.class);
                chooseIntent.putExtra("need_return_data", true);
                startActivityForResult(chooseIntent, REQUEST_CODE_CHOOSE_CAR);

                break;
            case R.id.reload:
                // Resets the status view and requests again; requestData does nothing without a
                // car.
                showNormalState();
                requestData();
                break;
            default:
                break;
        }
    }

    /**
     * A picked model updates the car's brand and logo and rebinds the header, then stores it. A
     * car with isSelected() false goes to the manager along with the picked id; otherwise it is
     * saved through CarManager. The "car" extra must be present once RESULT_OK is returned.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch(requestCode) {
            case REQUEST_CODE_CHOOSE_CAR:
                if(resultCode == RESULT_OK) {
                    if(intent != null) {
                        CarsListItemInfo selectedCar = (CarsListItemInfo) intent.getSerializableExtra("car");
                        String logoPath = selectedCar.getImgurl();
                        String carClass = selectedCar.getCname();
                        long carId = selectedCar.getId();

                        carInfo.setBrand(carClass);
                        carInfo.setSeries(logoPath);

                        refreshCarHeader();

                        if(!carInfo.isSelected()) {
                            carManager.submitCarModel(carInfo, carClass, logoPath, carId);
                        } else {
                            CarManager.getInstance().saveCar(carInfo);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }



    /** 是否强制更新数据 */
    private boolean forceRefresh = false;

    /**
     * Returns without any refresh when emptyInfo is null. Otherwise the JSON text becomes the
     * actionText that showErrorTips shows for an empty list.
     */
    public void refreshWithEmptyInfo(boolean isRecentlyUpdated, JSONObject emptyInfo) {
        if (emptyInfo == null) return;
        refreshUi(isRecentlyUpdated, emptyInfo.toString());
    }

}
