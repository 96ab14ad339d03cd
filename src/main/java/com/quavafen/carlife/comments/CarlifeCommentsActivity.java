/*
 * Shows a paged list of reviews for a shop or product and lets the user open the review-writing
 * screen from a bottom tab. onCreate shows a blocking progress dialog, builds the data callback,
 * reads the intent extras and fires the first request. The callback renders the first batch into
 * the list and appends later batches. Scrolling to the last row while idle asks the data
 * controller for the next page, shown with the bottom progress bar, until the controller's page id
 * becomes -1. A handler registered with ReviewController for message 51001 clears the list and
 * reloads from page 0, and onDestroy removes it.
 */
package com.quavafen.carlife.comments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;

import com.quavafen.base.activity.BaseActivity;
import com.quavafen.base.view.MainTabContainer;
import com.quavafen.base.view.MainTabView;
import com.quavafen.carlife.comment.CommentActivity;
import com.quavafen.mine.review.ReviewController;
import com.quavafen.quavafen.R;
import com.quavafen.utils.AppUtils;
import com.quavafen.view.component.CompActionBar;

import java.util.ArrayList;

public class CarlifeCommentsActivity extends BaseActivity implements MainTabContainer.OnTabClickListener {

    private CarlifeCommentsListView listView;

    /**
     * Filled from the intent; both ids default to -1 when the extra is absent and are passed
     * unchanged to every request and to the review screen.
     */
    private long shopId;
    private long productId;
    private int detailType;
    /**
     * A non-empty value switches the tab label and adds extra fields to the intent sent to
     * CommentActivity.
     */
    private String serverName;
    public static final String EXTRA_DETAIL_TYPE = "detail_type";
    public static final String EXTRA_SHOP_ID = "comment_shop_id";
    public static final String EXTRA_PRODUCT_ID = "comment_product_id";

    public static final String EXTRA_SERVER_NAME = "server_name";
    /**
     * Holds the paging state; it is created in loadIntentArgs with dataCallback, so that callback
     * must already exist.
     */
    private CommentsDataController dataController;
    private CommentsDataController.CommentsCallback dataCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carlife_comments_container);

        ProgressDialog pd = createProgressDialog();
        // Must run before loadIntentArgs, which passes dataCallback to the CommentsDataController
        // constructor; in the other order the controller would hold null and no result would reach
        // the screen.
        createDataCallback(pd);
        setupActionBar(this);

        loadIntentArgs();
        setupTabs();

        initReviewManager();
    }

    private ProgressDialog createProgressDialog() {
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.progress_text));
        pd.show();
        return pd;
    }

    private void setupActionBar(Activity activity) {
        CompActionBar actionBar = (CompActionBar) findViewById(R.id.actionbar);
        actionBar.setMenuItemDrawable(0);
        actionBar.setUpDefaultToBack(activity);
    }

    private void showComments(ArrayList<CommentInfoBean> comments) {
        // Runs only for the first result; listView stays null until then, which is how
        // onCommentsLoaded tells the first batch from later pages.
        listView = (CarlifeCommentsListView) findViewById(R.id.carlife_commentlist_content);
        listView.setComments(this, comments);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a scroll that has come to rest counts, and a page id of -1 taken from the
                // last response stops further requests.
                if (scrollState == SCROLL_STATE_IDLE
                        && dataController.getPageId() != -1) {
                    // 滑动到最底部
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        setLoadingVisible(true);
                        // reload repeats the stored shop, product and type with the page id set by
                        // the last response, so this fetches the next page.
                        dataController.reload();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {

            }
        });
    }

    private void setupTabs() {
        MainTabContainer tabs = (MainTabContainer) findViewById(R.id.carlife_commentlist_dock);
        // Detail type 13 hides the whole dock; any other type gets a single tab whose label
        // depends on serverName.
        if (this.detailType != 13) {
            tabs.setTabClickListner(this);
            tabs.setSelectedMode(false);
            MainTabView mtv = new MainTabView(this);
            mtv.setTyep(1);
            tabs.addView(mtv);

            if (serverName != null && !serverName.isEmpty()) {
                mtv.setIconAndTextRes(R.drawable.carlife_detail_comment_selector,
                        R.string.carlife_detail_broke);
            } else {
                mtv.setIconAndTextRes(R.drawable.carlife_detail_comment_selector,
                        R.string.carlife_detail_comment);
            }
        } else {
            tabs.setVisibility(View.GONE);
        }
    }

    /**
     * comments may be null when parsing failed; the first call then installs an empty adapter, and
     * later calls append nothing.
     */
    private void onCommentsLoaded(ArrayList<CommentInfoBean> comments) {
        if (listView == null) {
            showComments(comments);
        } else {
            setLoadingVisible(false);
            listView.appendComments(comments);
        }
    }

    private void setLoadingVisible(boolean flag) {
        ProgressBar bar = (ProgressBar) findViewById(R.id.carlife_commentlist_progress);
        if (flag) {
            bar.setVisibility(View.VISIBLE);
        } else {
            bar.setVisibility(View.GONE);
        }
    }

    private void loadIntentArgs() {
        this.dataController = new CommentsDataController(dataCallback);
        
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults are type 0, ids -1 and a null name; without an intent no request is made
            // and the progress dialog is never dismissed.
            this.detailType = intent.getIntExtra(EXTRA_DETAIL_TYPE, 0);
            this.shopId = intent.getLongExtra(EXTRA_SHOP_ID, -1);
            this.productId = intent.getLongExtra(EXTRA_PRODUCT_ID, -1);
            this.serverName = intent.getStringExtra(EXTRA_SERVER_NAME);
            
            dataController.requestComments(shopId, productId, detailType);
        }
    }

    /**
     * The same dialog is dismissed on every success or failure, including later page loads after
     * it is already gone.
     */
    private void createDataCallback(final ProgressDialog dlg) {
        dataCallback = new CommentsDataController.CommentsCallback() {
            
            @Override
            public void onSuccess(ArrayList<CommentInfoBean> comments) {
                onCommentsLoaded(comments);
                dlg.dismiss();
            }
            
            @Override
            public void onFailure() {
                // A failed page load also hides the bottom progress bar; the page id is left
                // unchanged, so the next scroll to the bottom asks for the same page again.
                dlg.dismiss();
                setLoadingVisible(false);
            }
        };
    }
    @Override
    public void onTabClick(int tag) {
        switch (tag) {
            case 1:
                // Only tag 1 opens the review screen; the product id and service name are added
                // only when serverName is non-empty.
                Intent intent = new Intent(this, CommentActivity.class);
                intent.putExtra("service_type", this.detailType);
                intent.putExtra("merchantid", this.shopId);
                if (serverName != null && !serverName.isEmpty()) {
                    intent.putExtra("comment_with_broke", true);
                    intent.putExtra("broke_serviec_name", serverName);
                    intent.putExtra("productid", productId);
                }
                AppUtils.startActivitySafely(this, intent);
                break;
        
            default:
                break;
        }
        
    }

    private ReviewController reviewManager;
    private Handler handler;

    /**
     * The no-argument Handler binds to the thread running onCreate, so reloads triggered by
     * ReviewController run on the UI thread.
     */
    private void initReviewManager() {
        reviewManager = ReviewController.getInstance(getApplicationContext());
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 点评更新后重新加载
                    case 51001:
                        reloadComments();
                        break;
                }
            }
        };
        reviewManager.addHandlerForWhat(51001, handler);
    }

    /**
     * Empties the adapter's rows and resets paging to 0 before asking again; the response is then
     * appended to the emptied list because listView already exists.
     */
    private void reloadComments() {
        if (listView != null) {
            listView.clearComments();
        }
        dataController.setPageId(0);
        dataController.requestComments(shopId, productId, detailType);
    }

    @Override
    protected void onDestroy() {
        // Removing the handler stops ReviewController from delivering reload messages to this
        // destroyed screen.
        super.onDestroy();
        if (reviewManager != null) {
            reviewManager.removeHandler(handler);
            reviewManager = null;
        }
        handler = null;
    }
}
