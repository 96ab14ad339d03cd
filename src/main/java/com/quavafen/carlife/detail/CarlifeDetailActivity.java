/*
 * Loads and shows one car-life detail item, chosen by a type and id read from the launching
 * intent. onCreate inflates the container, builds the shared load callback, starts the load
 * through ServiceDetailController and registers a handler with ReviewController. A successful load
 * hides the progress bar, binds the bean and adds a content view built by DetailContentFactory. A
 * failed load swaps in a centered CarNoDataView whose retry button reloads. A message with what
 * 51001 also triggers a reload, and onDestroy undoes the handler registration, the share API, the
 * web view and the velocity tracker.
 */
package com.quavafen.carlife.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.quavafen.base.activity.BaseActivity;
import com.quavafen.base.net.BaseNetController;
import com.quavafen.carlife.detail.controller.BaseDetailController;
import com.quavafen.carlife.detail.controller.ServiceDetailController;
import com.quavafen.carlife.detail.data.ShopDetailBean;
import com.quavafen.carlife.detail.view.CarlifeDetailContainer;
import com.quavafen.carlife.detail.view.CarlifeDetailContentBase;
import com.quavafen.carlife.detail.view.DetailContentFactory;
import com.quavafen.util.display.StatusBarUtils;
import com.quavafen.mine.review.ReviewController;
import com.quavafen.quavafen.R;
import com.quavafen.view.component.CarNoDataView;
import com.umeng.socialize.UMShareAPI;

/**
 * 汽车生活详情页
 */
public class CarlifeDetailActivity extends BaseActivity {
    public static final String GROUP_MERCHANT_ID_EXTRA = "group_merchantid";

    /**
     * Read with getInt in readIntent and passed to the loader, the container binding and the
     * content factory.
     */
    public static final String DETAIL_TYPE_EXTRA = "detail_type";

    /**
     * Read with getLong in readIntent and passed to the loader, the container and the content
     * factory.
     */
    public static final String DETAIL_ID_EXTRA = "detail_id";

    /**
     * Root view: it hosts the progress bar, the action bar and whichever of detailView or
     * noDataView is currently attached.
     */
    private CarlifeDetailContainer container;

    /**
     * Null until the first successful load, and cleared again by a failure or a reload.
     */
    private CarlifeDetailContentBase<?> detailView;

    /**
     * Created once in readIntent and reused by reload, so every reload asks for the same type and
     * id.
     */
    private BaseDetailController detailLoader;

    private BaseNetController.ResultListener loadCallback;

    private int detailType;

    private long detailId;
    /**
     * Attached only after a failed load; showDetail and reload remove it and set it back to null.
     */
    private CarNoDataView noDataView;


    /**
     * 点评
     */
    private ReviewController reviewCenter;

    /**
     * Kept in a field so onDestroy can pass the same instance to removeHandler.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBar(this);

        context = this;
        // Inflated without a parent because setContentView below makes it the window's root.
        container = (CarlifeDetailContainer) getLayoutInflater()
                .inflate(R.layout.carlife_detail_container, null);
        container.setActivity(this);

        setContentView(container);

        // createLoadCallback must run before readIntent, which hands loadCallback to the
        // controller's constructor; in the reverse order the controller would receive null.
        createLoadCallback();
        readIntent();
        listenForRefresh();
    }

    private void showDetail(ShopDetailBean bean) {
        container.setProgressBarVisibility(View.GONE);
        // The container binds the bean itself, and a separate content view for the same bean is
        // created and added below.
        container.bindDetail(bean, detailType);
        detailView = DetailContentFactory.create(this, bean, detailType, detailId);
        detailView.setActivity( this);
        // Drops a leftover failure view, so a success after a retry shows only the content.
        if (noDataView != null) {
            container.removeView(noDataView);
            noDataView = null;
        }
        container.addView(detailView);
    }

    private void readIntent() {
        // Without extras the activity finishes and no loader is created; onCreate still goes on to
        // listenForRefresh.
        if (getIntent() == null || getIntent().getExtras() == null) {
            finish();
            return;
        }
        // Missing keys read as 0 through Bundle's defaults.
        detailType = getIntent().getExtras().getInt(DETAIL_TYPE_EXTRA);
        detailId = getIntent().getExtras().getLong(DETAIL_ID_EXTRA);

        detailLoader = new ServiceDetailController(loadCallback);
        if (container != null) {
            container.setProductId(detailId);
        }
        // The result comes back asynchronously through loadCallback's onSuccess or onFail.
        detailLoader.loadDetail(detailType, detailId);
    }

    private void createLoadCallback() {
        loadCallback = new BaseNetController.ResultListener() {
            @Override
            public void onSuccess(Object... obj) {
                // A null or empty result is ignored, and the progress bar stays visible.
                if (obj != null && obj.length > 0) {
                    // Alpha 0 makes the action bar transparent over the content; onFail sets 255
                    // so the bar stays opaque above the no-data view.
                    container.setActionBarAlpha( 0);
                    // Only the first element is used, and it must be a ShopDetailBean or the cast
                    // throws.
                    ShopDetailBean bean = (ShopDetailBean) obj[0];
                    showDetail(bean);
                }
            }
            @Override
            public void onFail() {
                container.setProgressBarVisibility(View.GONE);
                container.setActionBarAlpha(255);
                // Set up here and released in onDestroy through releaseVelocityTracker.
                container.ensureVelocityTracker();
                 noDataView = new CarNoDataView( context );
                noDataView.setRefrshBtClickListner( retryListener );
                // RelativeLayout params with CENTER_IN_PARENT place the placeholder in the middle
                // of the container.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                // Removes stale content, so the failure view never sits on top of an older detail.
                if (detailView != null) {
                    container.removeView(detailView);
                    detailView = null;
                }
                container.addView(noDataView, lp);
            }
        };

    }


    private void listenForRefresh() {
        reviewCenter = ReviewController.getInstance(getApplicationContext());
        // The no-argument Handler binds to the looper of the thread running onCreate, which is the
        // main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Only what 51001 is handled; the same value is registered below, so the two
                    // must stay equal.
                    case 51001:
                        reload();
                        break;
                }
            }
        };
        reviewCenter.addHandlerForWhat(51001, handler);
    }

    /**
     * 重新加载详情
     */
    private void reload() {
        // Content is removed with removeContentView, while the failure view is removed with plain
        // removeView.
        if (detailView != null) {
            container.removeContentView(detailView);
            detailView = null;
        }
        if (noDataView != null) {
            container.removeView(noDataView);
            noDataView = null;
        }
        container.setProgressBarVisibility( View.VISIBLE);
        // Reuses the loader made in readIntent; the result again arrives through loadCallback.
        detailLoader.loadDetail(detailType, detailId);
    }

    /**
     * Assigned in onCreate before any load starts, because onFail uses it to build the no-data
     * view.
     */
    private Context context;
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // reload also sets the progress bar visible, so this call repeats that step.
            container.setProgressBarVisibility( View.VISIBLE );
            reload();
        }
    };



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to UMShareAPI so that share flows started from this page
        // receive them.
        UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
        if (reviewCenter != null) {
            // Unregisters the handler so the shared ReviewController stops delivering to a
            // destroyed activity.
            reviewCenter.removeHandler(handler);
            reviewCenter = null;
        }
        if (null != detailView) {
            // Only a content view that exists is told to destroy its web view.
            detailView.destroyWebView();
        }

        if (container != null) {
            container.releaseVelocityTracker();
        }

        handler = null;
    }
}
