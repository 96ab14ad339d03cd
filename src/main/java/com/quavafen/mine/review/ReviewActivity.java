/*
 * Screen listing review entries, loading pages through a ReviewController obtained with
 * getInstance and reacting to its results on a Handler. onCreate builds the views, fetches the
 * controller, registers the handler and asks for cached page 0. Pull-to-refresh and reaching the
 * list's end start a request only while loadState is idle; the retry button starts one
 * unconditionally. Every handler message resets loadState, merges data into the adapter through
 * applyMessageData and chooses which of the list, the full-screen spinner, the footer spinner, the
 * retry view and the empty view are shown. Tapping a row's top section opens the merchant detail
 * screen and the bottom section the review detail screen.
 */
package com.quavafen.mine.review;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.quavafen.base.activity.BaseDialogActivity;
import com.quavafen.base.net.NetErrorHandler;
import com.quavafen.carlife.comments.CommentInfoBean;
import com.quavafen.carlife.detail.CarlifeDetailActivity;
import com.quavafen.mine.review.detail.ReviewDetailActivity;
import com.quavafen.quavafen.R;
import com.quavafen.utils.AppUtils;
import com.quavafen.view.component.CarNoDataView;
import com.quavafen.view.component.CarProgressbar;
import com.quavafen.view.component.CompActionBar;
import com.quavafen.view.component.ItemScrollListView;

import java.util.ArrayList;

public class ReviewActivity extends BaseDialogActivity {
    private CompActionBar titleBar;
    private ItemScrollListView listView;
    private CommentAdapter adapter;
    private AbsListView.OnScrollListener scrollListener;

    private ProgressBar listLoadingProgress;
    private CarProgressbar loadingProgress;
    private CarNoDataView noDataView;
    private ViewGroup emptyDataView;

    private ReviewController dataManager;
    private Handler handler;

    /**
     * Request states: idle allows a new request, loading marks the first cached load, refreshing
     * marks any later request; handleMessage returns every state to idle.
     */
    private final int STATE_IDLE = 0;
    private final int STATE_LOADING = 1;
    private final int STATE_REFRESHING = 2;
    private int loadState = STATE_IDLE;
    /**
     * Set true by a non-empty load-more result and false by a full load success; at the list's end
     * it decides between reloading page 0 and fetching the next page.
     */
    private boolean hasMore = false;
    private View.OnClickListener itemClickListener;
    private View.OnClickListener detailClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_review_main_activity_layout);

        initViews();
        // initViews ran first with dataManager still null, which is why its listeners null-check
        // it; initHandler needs it set because it registers with the controller.
        dataManager = ReviewController.getInstance(getApplicationContext());
        initHandler();
        // Marked loading before the first request so a pull made before the reply arrives starts
        // nothing; the list stays hidden behind the full-screen spinner until the handler decides
        // what to show.
        loadState = STATE_LOADING;
        dataManager.loadCachedPage(0);
        showLoading();
        hideList();
    }

    private void initViews() {
        titleBar = (CompActionBar) findViewById(R.id.list_titlebar);
        titleBar.setTitle(getString(R.string.mine_review_main_title));
        titleBar.setUpDefaultToBack(this);
        titleBar.setRightTextVisibility(View.VISIBLE);
        titleBar.setMenuItemDrawable(0);

        initItemClickListener();
        initDetailClickListener();
        listView = (ItemScrollListView) findViewById(R.id.listview);
        listView.setShowIndicator(false);
        adapter = new CommentAdapter(getApplicationContext());
        adapter.setItemClickListener(itemClickListener);
        adapter.setDetailClickListener(detailClickListener);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull while a request is pending starts no request; only listView.onRefreshComplete() runs.
                if (loadState != STATE_IDLE) {
                    if (listView != null) {
                        listView.onRefreshComplete();
                    }
                } else if (dataManager != null) {
                    // Stamps the pull header with the current date and time in abbreviated form
                    // before starting a reload of page 0.
                    String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    loadState = STATE_REFRESHING;
                    dataManager.loadPage(0);
                }
            }
        });
        initScrollListener();
        listView.setOnScrollListener(scrollListener);
        listLoadingProgress = (ProgressBar) findViewById(R.id.list_loading_progressbar);
        loadingProgress = (CarProgressbar) findViewById(R.id.main_loading_progressbar);

        noDataView = (CarNoDataView) findViewById(R.id.no_data_view);
        noDataView.setRefrshBtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry button reloads page 0 and swaps the no-data view for the full-screen
                // spinner.
                if (dataManager != null) {
                    dataManager.loadPage(0);
                }
                hideNoData();
                showLoading();
            }
        });

        emptyDataView = (ViewGroup) findViewById(R.id.empty_data_view);
        ImageView emptyImageView = (ImageView) findViewById(R.id.empty_image);
        // Loads the empty-state picture with disk caching and a 300 ms fade-in; it is seen only
        // once emptyDataView is made visible.
        ImageLoader.getInstance().displayImage(
                "https://img.example/app/data_empty.png",
                emptyImageView,
                new DisplayImageOptions.Builder().cacheOnDisk(true)
                        .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300)).build());
    }

    private void initItemClickListener() {
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entry comes from the clicked section's tag, set by CommentAdapter.bindView;
                // a view with any other tag opens nothing.
                CommentInfoBean bean = null;
                Object tag = view.getTag();
                if (tag != null && tag instanceof CommentInfoBean) {
                    bean = (CommentInfoBean) tag;
                }

                if (bean != null) {
                    // NEW_TASK is required because the activity is started from the application
                    // context rather than from this activity.
                    Intent intent = new Intent(getApplicationContext(), CarlifeDetailActivity.class);
                    int shopType = bean.getServiceType();
                    long id = bean.getMerchantId();
                    intent.putExtra("detail_type", shopType);
                    // type 13 opens by its own id and passes the merchant id separately
                    if (shopType == 13) {
                        id = bean.getBusied();
                        intent.putExtra("group_merchantid", bean.getMerchantId());
                    }
                    intent.putExtra("detail_id", id);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppUtils.startActivitySafely(getApplicationContext(), intent);
                }
            }
        };
    }

    private void initDetailClickListener() {
        detailClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommentInfoBean bean = null;
                Object tag = view.getTag();
                if (tag != null && tag instanceof CommentInfoBean) {
                    bean = (CommentInfoBean) tag;
                }

                if (bean != null) {
                    Intent reviewIntent = new Intent();
                    reviewIntent.setClass(getApplicationContext(), ReviewDetailActivity.class);
                    reviewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The whole entry is placed in the intent under COMMENT_INFO_KEY for the
                    // detail screen.
                    reviewIntent.putExtra(ReviewConstants.ReviewKeys.COMMENT_INFO_KEY, bean);
                    AppUtils.startActivitySafely(getApplicationContext(), reviewIntent);
                }
            }
        };
    }

    private void initScrollListener() {
        AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Acts only when scrolling has stopped with the last row visible and no request is
                // pending.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (loadState == STATE_IDLE) {
                        // With hasMore set the whole list is reloaded from page 0, under the
                        // footer spinner if rows exist or the full-screen spinner if not;
                        // otherwise the next page is fetched when the controller has a page id,
                        // and a no-more-data toast is shown when it has none.
                        if (hasMore) {
                            if (dataManager != null) {
                                loadState = STATE_REFRESHING;
                                dataManager.loadPage(0);
                            }
                            if (hasData()) {
                                showListLoading();
                            } else {
                                showLoading();
                            }
                        } else {
                            if (dataManager != null && dataManager.hasPageId()) {
                                loadState = STATE_REFRESHING;
                                dataManager.loadNextPage();
                                showListLoading();
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.mine_collect_no_more_data_tips, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        };
        // Wraps the listener so image loading pauses while the list scrolls or flings; scroll
        // events still reach the inner listener.
        scrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true, onScrollListener);
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Any reply ends the pending request, so loadState is reset before the destroyed
                // check; cases that immediately start another request set it again.
                loadState = STATE_IDLE;
                if (destroyed) {
                    return;
                }

                switch (msg.what) {
                    // A full load replaces or extends the list, then shows either the list or the
                    // empty view, clears hasMore and stops both spinners and the pull header.
                    case ReviewConstants.MessageCodes.MSG_LOAD_SUCCESS:
                        applyMessageData(msg);

                        if (hasData()) {
                            showList();
                        } else {
                            hideList();
                            showEmptyView();
                        }
                        hasMore = false;

                        hideLoading();
                        hideListLoading();
                        hideNoData();
                        if (listView != null) {
                            listView.onRefreshComplete();
                        }
                        break;
                    // A failure keeps existing rows on screen and shows the retry view only when
                    // there are none; the error object in msg.obj goes to NetErrorHandler with a
                    // fallback message.
                    case ReviewConstants.MessageCodes.MSG_LOAD_FAILED:
                        hideLoading();
                        hideListLoading();
                        hideEmptyView();
                        if (!hasData()) {
                            showNoData();
                        } else {
                            showList();
                        }
                        NetErrorHandler.handleError(getApplicationContext(), msg.obj, getString(R.string.request_data_error_tips));
                        if (listView != null) {
                            listView.onRefreshComplete();
                        }
                        break;
                    // Appended rows set hasMore only if the adapter now holds data; refreshList
                    // then shows the list or, when still empty, reloads page 0.
                    case ReviewConstants.MessageCodes.MSG_LOAD_MORE_SUCCESS:
                        applyMessageData(msg);
                        hideLoading();
                        if (hasData()) {
                            hasMore = true;
                        }
                        refreshList();
                        break;
                    // An empty next page falls back to a full reload of page 0 behind the
                    // full-screen spinner.
                    case ReviewConstants.MessageCodes.MSG_LOAD_MORE_EMPTY:
                        hideLoading();
                        if (dataManager != null) {
                            loadState = STATE_REFRESHING;
                            dataManager.loadPage(0);
                            showLoading();
                        }
                        break;
                    case ReviewConstants.MessageCodes.MSG_DELETE_COMMENT:
                        if (adapter != null) {
                            // Only delete operations remove a row: the entry is looked up by
                            // review id in the adapter's own list and removed in place;
                            // refreshList then runs for every operation type and reloads page 0 if
                            // the list is now empty.
                            if (msg.arg1 == ReviewConstants.ReviewTypes.TYPE_DELETE) {
                                // the deleted review's id is the second element
                                ArrayList<Long> ids = (ArrayList<Long>) msg.obj;
                                long reviewId = ids.get(1);

                                CommentInfoBean delComment = adapter.findCommentById(reviewId);
                                if (delComment != null) {
                                    adapter.getComments().remove(delComment);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            refreshList();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // Registered with the controller so its results reach this handler; onDestroy removes it
        // again.
        dataManager.addHandler(handler);
    }

    private void refreshList() {
        if (hasData()) {
            showList();
            if (listView != null) {
                listView.setRefreshing(false);
            }
        } else {
            hideNoData();
            hideList();
            hideEmptyView();
            if (dataManager != null) {
                loadState = STATE_REFRESHING;
                dataManager.loadPage(0);
            }
            showLoading();
        }
    }

    /**
     * msg.arg1 selects the merge: 0 replaces the adapter's list with the message's list, any other
     * value appends to it, or adopts the message's list if the adapter has none yet. For example
     * 10 rows plus an appended page of 10 gives 20 rows. A message whose obj is not an ArrayList,
     * or one arriving before the adapter and list exist, changes nothing.
     */
    private void applyMessageData(Message msg) {
        if (msg.obj != null && msg.obj instanceof ArrayList
                && adapter != null && listView != null) {
            int type = msg.arg1;
            ArrayList<CommentInfoBean> list = (ArrayList<CommentInfoBean>) msg.obj;
            if (type == 0) {
                adapter.setComments(list);
            } else {
                ArrayList<CommentInfoBean> currentList = adapter.getComments();
                if (currentList != null) {
                    currentList.addAll(list);
                } else {
                    adapter.setComments(list);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void showList() {
        // These show and hide helpers change visibility only when it differs and skip views that
        // were not found.
        if (listView != null && listView.getVisibility() != View.VISIBLE) {
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void hideList() {
        if (listView != null && listView.getVisibility() != View.GONE) {
            listView.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        if (loadingProgress != null && loadingProgress.getVisibility() != View.VISIBLE) {
            loadingProgress.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (loadingProgress != null && loadingProgress.getVisibility() != View.GONE) {
            loadingProgress.setVisibility(View.GONE);
        }
    }

    private void showListLoading() {
        if (listLoadingProgress != null && listLoadingProgress.getVisibility() != View.VISIBLE) {
            listLoadingProgress.setVisibility(View.VISIBLE);
        }
    }

    private void hideListLoading() {
        if (listLoadingProgress != null && listLoadingProgress.getVisibility() != View.GONE) {
            listLoadingProgress.setVisibility(View.GONE);
        }
    }

    private void showNoData() {
        if (noDataView != null && noDataView.getVisibility() != View.VISIBLE) {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    private void hideNoData() {
        if (noDataView != null && noDataView.getVisibility() != View.GONE) {
            noDataView.setVisibility(View.GONE);
        }
    }

    private void showEmptyView() {
        if (emptyDataView != null && emptyDataView.getVisibility() != View.VISIBLE) {
            emptyDataView.setVisibility(View.VISIBLE);
        }
    }

    private void hideEmptyView() {
        if (emptyDataView != null && emptyDataView.getVisibility() != View.GONE) {
            emptyDataView.setVisibility(View.GONE);
        }
    }

    public boolean hasData() {
        return adapter != null && adapter.hasComments();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dataManager != null) {
            // The handler is removed before the controller reference is dropped so no further
            // results are posted to this screen; the controller instance is then destroyed as
            // well.
            dataManager.removeHandler(handler);
            dataManager = null;
        }
        handler = null;

        ReviewController.destroyInstance();
    }
}
