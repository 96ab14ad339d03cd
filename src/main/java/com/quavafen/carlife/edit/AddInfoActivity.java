/*
 * Runs the add-or-edit flow for a car-life shop entry. Intent extras choose the service type, the
 * edit mode and the existing ShopInfoBean, and initViews fills an AddShopContainer with one or
 * more form pages. Each page writes into the shared shopInfo through AddshopFormItem.fillBean,
 * while temp keeps a baseline that exit and commit compare against. Next advances only after the
 * current page validates. Commit requires login, builds image counts from the picture pickers and
 * submits through ShopInfoRequest. On success the returned picture uploads are started, a
 * float-message activity is launched and this activity finishes.
 */
package com.quavafen.carlife.edit;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.quavafen.account.net.AccountManager;
import com.quavafen.account.points.CoinSyncRequest;
import com.quavafen.base.activity.BaseActivity;
import com.quavafen.carlife.edit.bean.ShopInfoBean;
import com.quavafen.carlife.edit.submit.ShopInfoRequest;
import com.quavafen.carlife.edit.view.AddGasStationBrandView;
import com.quavafen.carlife.edit.view.AddParkPricePage;
import com.quavafen.carlife.edit.view.AddShopBaseInfoView;
import com.quavafen.carlife.edit.view.AddShopContainer;
import com.quavafen.carlife.edit.view.AddShopGalleryView;
import com.quavafen.carlife.edit.view.AddshopEditor;
import com.quavafen.carlife.edit.view.AddshopFormItem;
import com.quavafen.carlife.edit.view.NewAddParkView;
import com.quavafen.carlife.edit.view.PicturePicker;
import com.quavafen.carlife.edit.view.PriceReportView;
import com.quavafen.carlife.type.CarlifeTypeNames;
import com.quavafen.carlife.util.ToastHelper;
import com.quavafen.upload.FileUploader;
import com.quavafen.upload.task.UploadTask;
import com.quavafen.upload.callback.UploadCallback;
import com.quavafen.push.data.FloatWinParamsInfo;
import com.quavafen.push.floatwind.MessageFloatActivity;
import com.quavafen.quavafen.R;
import com.quavafen.utils.AppUtils;
import com.quavafen.utils.DialogUtils;
import com.quavafen.view.component.CompActionBar;
import com.quavafen.view.component.IndicatorView;
import com.quavafen.view.component.ItemScrollerViewGroup;

import java.util.ArrayList;

/**
 * Serves as the submit callback and as the container's page-change listener and scroll checker, so
 * page navigation and submit results all come back here.
 */
public class AddInfoActivity extends BaseActivity implements ShopInfoRequest.ShopInfoCallback,
        AddParkPricePage.ScrollCallback, ItemScrollerViewGroup.ScreenChangeListener,
        ItemScrollerViewGroup.ScrollChecker {
    /**
     * Intent extra keys read in onCreate and initViews: service type, edit flags, the existing
     * ShopInfoBean and an optional title.
     */
    public static final String SERVICE_TYPE_KEY = "service_type";
    public static final String IS_EDIT_KEY = "is_edit";
    public static final String EDIT_TYPE_KEY = "edit_type";
    public static final String SHOP_INFO_KEY = "shopinfo";
    public static final String EDIT_MODE_REPORT_KEY = "editmode_report";
    public static final String EDIT_TITLE_KEY = "edit_title";

    /**
     * Splits hours from minutes in the "HH:MM" text that showTimePicker parses and writes.
     */
    public static final String TIME_SEPARATOR = ":";

    private AddShopContainer shopContainer;
    private CompActionBar actionBar;
    private IndicatorView indicator;

    private NewAddParkView parkView;

    /**
     * Submits shopInfo and reports back through onSuccess or onFailure. It is created in
     * initHelpers, after the views exist.
     */
    private ShopInfoRequest pictureUploader = null;

    /**
     * shopInfo is the bean every form page fills. temp is the baseline taken at start, used by
     * commitShopInfo and confirmExit to detect changes.
     */
    private ShopInfoBean shopInfo;
    private ShopInfoBean temp;
    /**
     * Stays -1 when no service type extra is given.
     */
    private int serviceType = -1;

    private boolean isEdit = false;
    private int editType;
    private boolean editModeReport;

    private CoinSyncRequest accountHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().getExtras() != null) {
            serviceType = getIntent().getExtras().getInt(SERVICE_TYPE_KEY, -1);
            isEdit = getIntent().getBooleanExtra(IS_EDIT_KEY, false);
            editType = getIntent().getIntExtra(EDIT_TYPE_KEY, -1);
            shopInfo = getIntent().getParcelableExtra(SHOP_INFO_KEY);
            // With no parcelled bean this is a new entry, so the working bean and the baseline
            // both start empty. Otherwise the baseline comes from shopInfo.copy().
            if (shopInfo == null) {
                shopInfo = new ShopInfoBean();
                temp = new ShopInfoBean();
            } else {
                temp = shopInfo.copy();
            }
        }
        // The layout must be set before initViews looks up views. restoreState runs after
        // initViews because it hands the bundle to the container that initViews filled.
        setContentView(R.layout.carlife_addshop_container);
        initViews();
        restoreState(savedInstanceState);
        initHelpers();
    }

    private void initViews() {
        actionBar = (CompActionBar) findViewById(R.id.actionbar);
        actionBar.setUpToHomeClickOnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
        shopContainer = (AddShopContainer) findViewById(R.id.addshop_container);
        // Edit mode shows one page for the edited aspect; add mode chooses its pages by service
        // type.
        if (isEdit) {
            String title = getIntent().getStringExtra(EDIT_TITLE_KEY);
            if (!TextUtils.isEmpty(title)) {
                actionBar.setTitle(title);
            } else {
                actionBar.setTitle(CarlifeTypeNames.getTypeName(this, serviceType) + getString(R.string.carlife_detail_findbug));
            }
            editModeReport = getIntent().getBooleanExtra(EDIT_MODE_REPORT_KEY, false);
            // Report mode with service type 1 and edit type 3 uses PriceReportView. Every other
            // edit gets a factory page that is given the same bean and flags.
            if (editModeReport && serviceType == 1 && editType == 3) {
                shopContainer.addView(new PriceReportView(this));
            } else {
                AddshopEditor<ShopInfoBean> editPage = ShopEditPageFactory.createPage(this, editType);
                editPage.setServiceType(serviceType);
                editPage.setEditType(editType);
                editPage.setEditMode(editModeReport);
                editPage.setData(shopInfo);
                shopContainer.addView(editPage.getView());
            }
        } else {
            actionBar.setTitle(getString(R.string.carlife_add_shop) + CarlifeTypeNames.getTypeName(this, serviceType));
            // Service type 1 gets only NewAddParkView, which is kept in parkView for back
            // handling. Other types get base info, a brand page for type 4, and a gallery, so two
            // or three pages.
            if (serviceType == 1) {
                parkView = new NewAddParkView(this);
                shopContainer.addView(parkView);
            } else {
                AddShopBaseInfoView baseInfoView = new AddShopBaseInfoView(this);
                baseInfoView.requestLocation(this);
                baseInfoView.setServiceType(serviceType);
                shopContainer.addView(baseInfoView);
                if (serviceType == 4) {
                    shopContainer.addView(new AddGasStationBrandView(this));
                }
                AddShopGalleryView galleryView = new AddShopGalleryView(this);
                galleryView.setService(serviceType);
                shopContainer.addView(galleryView);
            }
        }
        // A single page commits directly. With several pages the button starts as Next and
        // onPageSelected switches it; the container also gets this activity as its listener and
        // scroll checker.
        if (shopContainer.getChildCount() == 1) {
            actionBar.setRightText(R.string.commit);
            actionBar.setRigthTextClickListner(commitClickListener);
        } else {
            actionBar.setRightText(R.string.next);
            actionBar.setRigthTextClickListner(nextClickListener);
            shopContainer.setScreenChangeListner(this);
            shopContainer.setScrollChecker(this);
        }
        actionBar.setRightTextVisibility(View.VISIBLE);
        indicator = (IndicatorView) findViewById(R.id.indicator);
        // The indicator dots match the page count, e.g. 3 for base info, brand and gallery.
        indicator.setCount(shopContainer.getChildCount());
        shopContainer.setActivity(this);
    }

    private void initHelpers() {
        // Registers this activity for the submit result, then starts a coin sync request.
        pictureUploader = new ShopInfoRequest();
        pictureUploader.setCallback(this);
        accountHelper = new CoinSyncRequest();
        accountHelper.requestCoinSync();
    }

    @Override
    public void onSuccess(FloatWinParamsInfo winParams, ArrayList<UploadTask> pictureUploadTasks) {
        // Clears the loading state set in commitShopInfo.
        actionBar.setLoading(false);
        // Each returned task is paired with every picker of the same picture type; that picker's
        // paths become the task's files and are counted. Example: tasks for two types whose
        // pickers hold 3 and 2 paths give picCount 5.
        if (pictureUploadTasks != null) {
            int picCount = 0;
            // The application context is used for the uploader and the toasts because this
            // activity finishes right after queuing the uploads.
            final Context appContext = getApplicationContext();
            for (UploadTask task : pictureUploadTasks) {
                for (PicturePicker view : shopContainer.getPictureViews()) {
                    if (view.getPicType() == task.getPicType()) {
                        picCount += view.getIconPathList().size();
                        task.setFiles(view.getIconPathList());

                        task.setCallback(new UploadCallback() {
                            @Override
                            public void onSuccess(UploadTask task) {
                                super.onSuccess(task);
                                // The upload callback may arrive on another thread, so the toast
                                // is posted to the main looper.
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(appContext, AddInfoActivity.this.getString(R.string.carlife_upload_success_tip), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
                        FileUploader.getInstance(appContext).upload(task);
                    }
                }
            }
            ToastHelper.showPicCountTip(this, picCount);
        }
        // Opens the float message with the returned parameters in a new task, then closes the
        // editor.
        Intent intent = new Intent();
        intent.setClass(this, MessageFloatActivity.class);
        intent.putExtra("key_floatwinparams_info", winParams);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppUtils.startActivitySafely(this, intent);
        finish();
    }

    @Override
    public void onFailure() {
        // On failure only the loading state is cleared, so commit can be pressed again.
        actionBar.setLoading(false);
    }

    private void commitShopInfo() {
        // With a single page no Next step has saved it, so commit validates and fills it here. An
        // invalid page stops the commit without a message.
        if (shopContainer.getChildCount() == 1 && !saveCurrentPage()) {
            return;
        }
        shopInfo.type = serviceType;
        // imgInfos is rebuilt on every commit, so repeated attempts do not pile up entries.
        // Pickers with no paths are skipped. Example: pickers with 2 and 0 paths give one ImgInfo
        // with count 2.
        if (shopContainer.getPictureViews() != null) {
            if (shopInfo.imgInfos == null) {
                shopInfo.imgInfos = new ArrayList<ShopInfoBean.ImgInfo>();
            } else {
                shopInfo.imgInfos.clear();
            }
            for (PicturePicker picPicker : shopContainer.getPictureViews()) {
                if (picPicker.getIconPathList() != null && !picPicker.getIconPathList().isEmpty()) {
                    ShopInfoBean.ImgInfo imgInfo = new ShopInfoBean.ImgInfo();
                    imgInfo.count = picPicker.getIconPathList().size();
                    imgInfo.type = picPicker.getPicType();
                    shopInfo.imgInfos.add(imgInfo);
                }
            }
        }

        if (isEdit) {
            // An unchanged bean is not submitted; the user only sees a not-modified toast.
            if (temp.equals(shopInfo)) {
                Toast.makeText(getApplicationContext(), getString(R.string.addshop_content_not_modify), Toast.LENGTH_SHORT).show();
            } else {
                int supplyType = editType;
                // Report mode sends a mapped supply type instead of the raw edit type.
                if (editModeReport) {
                    supplyType = ShopInfoRequest.mapSupplyType(supplyType);
                }
                pictureUploader.submitWithSupplyType(shopInfo, supplyType);
                // Loading stays on until onSuccess or onFailure clears it.
                actionBar.setLoading(true);
            }

        } else {
            pictureUploader.submit(shopInfo);
            actionBar.setLoading(true);
        }
    }

    private View.OnClickListener nextClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Moves forward only when the current page validates and has been written into
            // shopInfo.
            if (saveCurrentPage()) {
                shopContainer.scrollToNextPage();
            }
        }
    };

    private View.OnClickListener commitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Commits at once when logged in. Otherwise it asks for login and commits once an
            // account is attached.
            AccountManager accountManager = AccountManager.getInstance();
            if (accountManager.isLoggedIn()) {
                commitShopInfo();
            } else {
                accountManager.requireLogin(new AccountManager.OnAccountAttachListener() {
                    @Override
                    public void onAccountAttach() {
                        commitShopInfo();
                    }
                });
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with RESULT_OK reach the pages; other results are dropped.
        if (resultCode == Activity.RESULT_OK) {
            shopContainer.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The container saves and restores page state itself.
        shopContainer.saveState(outState);
    }

    private void restoreState(Bundle savedInstanceState) {
        shopContainer.restoreState(savedInstanceState);
    }

    @Override
    public void onPageSelected(int page, int count) {
        // The last page shows Commit and every earlier page shows Next. Example: with three pages,
        // page 2 gets Commit and page 1 gets Next.
        indicator.setCurPage(page);
        if (page == shopContainer.getChildCount() - 1) {
            actionBar.setRightText(R.string.commit);
            actionBar.setRigthTextClickListner(commitClickListener);
        } else {
            actionBar.setRightText(R.string.next);
            actionBar.setRigthTextClickListner(nextClickListener);
        }
    }

    private boolean saveCurrentPage() {
        boolean result = true;
        // Validates the visible page and copies its fields into shopInfo. A page that is not an
        // AddshopFormItem counts as invalid, which blocks both Next and single-page commit.
        View view = shopContainer.getChildAt(shopContainer.getCurrentPage());
        if (view instanceof AddshopFormItem) {
            AddshopFormItem form = (AddshopFormItem) view;
            if (form.validate()) {
                form.fillBean(shopInfo);
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    private void saveCurrentPageData() {
        // Copies fields without validating, so the exit check also sees input that has been typed
        // but not saved.
        View view = shopContainer.getChildAt(shopContainer.getCurrentPage());
        if (view instanceof AddshopFormItem) {
            AddshopFormItem form = (AddshopFormItem) view;
            form.fillBean(shopInfo);
        }
    }

    @Override
    public void onScrollStarted() {

    }

    @Override
    public boolean checkAndSaveCurrentPage() {
        boolean result = true;
        // The container calls this through ScrollChecker. It applies the same validate-and-fill
        // rule as saveCurrentPage and returns false for an invalid or non-form page.
        View view = shopContainer.getChildAt(shopContainer.getCurrentPage());
        if (view instanceof AddshopFormItem) {
            AddshopFormItem form = (AddshopFormItem) view;
            if (form.validate()) {
                form.fillBean(shopInfo);
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void onAskNo() {
        // Continues to the next page without any check.
        shopContainer.scrollToNextPage();
    }

    public static void showTimePicker(Context context, final TextView textView, final boolean is24Hour) {
        int hour = 0;
        int minute = 0;

        // Prefills from the view's "HH:MM" text; text without the separator starts at 00:00. Both
        // parts must parse as integers.
        String time = textView.getText().toString();
        if (time.contains(TIME_SEPARATOR)) {
            String[] timeStr = time.split(TIME_SEPARATOR);
            hour = Integer.valueOf(timeStr[0]);
            minute = Integer.valueOf(timeStr[1]);
        }

        TimePickerDialog dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetCallback() {

            @Override
            public void onTimeSet(TimePicker view, int h, int m) {
                // Pads each part to two digits, e.g. 9 and 5 become "09:05".
                String hour = h < 10 ? "0" + String.valueOf(h) : String.valueOf(h);
                String minute = m < 10 ? "0" + String.valueOf(m) : String.valueOf(m);
                textView.setText(hour + TIME_SEPARATOR + minute);
            }
        }, hour, minute, is24Hour);
        dialog.show();
    }

    private void confirmExit() {
        // The current page's input is copied first so unsaved typing counts as a change. An
        // unchanged entry closes at once; otherwise the notice dialog closes the activity only
        // through its confirm button.
        saveCurrentPageData();
        if (!shopInfo.isChanged(temp)) {
            finish();
        } else {
            DialogUtils.showNoticeDialog(AddInfoActivity.this, R.string.addshop_exit_notice,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }, null);
        }
    }

    @Override
    public void onBackPressed() {
        // While the park page reports an open panel, back is ignored here. Otherwise back goes
        // through the exit check instead of the default finish.
        if (parkView == null || !parkView.hasOpenPanel()) {
            confirmExit();
        }
    }
}
