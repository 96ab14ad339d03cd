/*
 * Lists one shop's services in a pull-to-refresh list that loads further pages as the user
 * scrolls. onCreate reads the shop id and type, then asks ProductPageController for the first page
 * with this activity as the callback. onLoaded appends each page, or replaces the whole list after
 * a pull-to-refresh or a review message with what 51001. Tapping a row opens that service's
 * comments, and each row's button and the bottom tab open CommentActivity, which asks for login
 * first when the user is not logged in.
 */
package com.quavafen.carlife.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quavafen.account.net.AccountManager;
import com.quavafen.base.activity.BaseDialogActivity;
import com.quavafen.base.view.MainTabContainer;
import com.quavafen.base.view.MainTabView;
import com.quavafen.carlife.comment.CommentActivity;
import com.quavafen.carlife.comments.CarlifeCommentsActivity;
import com.quavafen.carlife.detail.controller.ProductPageController;
import com.quavafen.carlife.list.product.ShopProduct;
import com.quavafen.mine.review.ReviewController;
import com.quavafen.quavafen.R;
import com.quavafen.utils.AppUtils;
import com.quavafen.view.component.CompActionBar;
import com.quavafen.view.component.ItemScrollListView;

import java.util.ArrayList;

/**
 * Acts as its own scroll listener, to trigger paging, and its own PageCallback, to receive pages.
 */
public class ShopServerActivity extends BaseDialogActivity implements AbsListView.OnScrollListener,
        ProductPageController.PageCallback {

    /**
     * Read with getLongExtra, defaulting to 0, and sent to the presenter and both comment screens.
     */
    public static final String SHOP_ID_EXTRA = "shop_id";

    /**
     * Read with getIntExtra, defaulting to 0, and forwarded as detail_type or service_type.
     */
    public static final String SHOP_TYPE_EXTRA = "shop_type";

    /** listview */
    private ItemScrollListView listView;

    /** 服务列表适配器 */
    private ShopServiceAdapter adapter;

    /**
     * Backing list for the adapter; onLoaded appends to it and a refresh clears it first.
     */
    private ArrayList<ShopProduct> services;

    private CompActionBar actionBar;

    private MainTabContainer tabContainer;

    private ProgressBar progressBar;

    /**
     * Replaced by a fresh controller on every refresh, so its paging state (pageId3) starts over.
     */
    private ProductPageController presenter;

    /** 当前商家id */
    private long shopId;

    private int shopType;

    /** 下拉刷新标志 */
    private boolean refreshing;

    private Context context;

    /** 评论回复回调 */
    private ReviewController reviewCenter;

    private Handler handler;

    /**
     * 服务列表适配器
     */
    private class ShopServiceAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        /**
         * Adapter reads services when called, so the list must exist before the ListView first
         * asks for a count.
         */
        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public int getCount() {
            return services.size();
        }

        public ShopProduct getItemAt(int position) {
            return services.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns 0 for every row; onItemClick looks up the item by position, not by id.
            return 0;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens the comment list for one service, passing the shop id and type together with
            // the service's name and id.
            ShopProduct ele = (ShopProduct) parent.getItemAtPosition(position);
            Intent commentDetail = new Intent(ShopServerActivity.this,
                    CarlifeCommentsActivity.class);
            commentDetail.putExtra("comment_shop_id", shopId);
            commentDetail.putExtra("detail_type", shopType);
            commentDetail.putExtra("server_name", ele.getName());
            commentDetail.putExtra("comment_product_id", ele.getId());
            startActivity(commentDetail);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ViewHolder pattern: child views are looked up once per inflated row and reused when
            // the row is recycled.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.carlife_detail_server_line_item, parent, false);
                convertView.setTag(holder);

                holder.name = (TextView) convertView.findViewById(R.id.server_name);
                holder.rating = (RatingBar) convertView.findViewById(R.id.server_star);
                holder.price = (TextView) convertView.findViewById(R.id.server_price);
                holder.commentCount = (TextView) convertView.findViewById(R.id.server_comment_num);

                holder.commitButton = (Button)convertView.findViewById(R.id.server_commit_server);
                // The same listener serves every row, and the product comes from the button's tag.
                holder.commitButton.setOnClickListener( commentClickListener );
                convertView.findViewById(R.id.server_item_sprate_line).setVisibility(View.GONE);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ShopProduct ele = getItemAt(position);

            // The tag is reset on every bind, so a recycled button always refers to the row it
            // currently shows.
            holder.commitButton.setTag( ele );
            holder.rating.setRating(ele.getStar());
            // Text after the first "/" is drawn at 0.78 size in gray; for "120/hour", indexPrice
            // is 3, so both spans cover positions 4 to 8, the word "hour".
            int indexPrice = ele.getPrice().indexOf("/");
            if (indexPrice != -1) {
                SpannableString tempStr = new SpannableString(ele.getPrice());
                tempStr.setSpan(new RelativeSizeSpan((float)0.78), indexPrice + 1,
                                ele.getPrice().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFF707070);
                tempStr.setSpan(colorSpan, indexPrice + 1,
                        ele.getPrice().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.price.setText(tempStr);
            } else {
                holder.price.setText(ele.getPrice());
            }

            holder.name.setText(ele.getName());
            // The comment count is inserted into a localized format string.
            holder.commentCount.setText(String.format(
                    getString(R.string.detail_shop_server_comment_num), ele.getCommentNum()));

            return convertView;
        }
    }

    static class ViewHolder {
        TextView name;

        TextView price;

        TextView commentCount;

        RatingBar rating;

        Button commitButton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carlife_shop_serverlist_layout);

        listView = (ItemScrollListView) findViewById(R.id.carlife_shopserver_list);
        tabContainer = (MainTabContainer) findViewById(R.id.carlife_shopserver_dock);
        actionBar = (CompActionBar) findViewById(R.id.actionbar);
        progressBar = (ProgressBar) findViewById(R.id.carlife_shopserver_progress);

        // bottom
        MainTabView tabView = new MainTabView(this);
        tabContainer.addView(tabView);
        tabView.setTyep(0);
        tabView.setIconAndTextRes(R.drawable.carlife_detail_comment_selector,
                R.string.carlife_detail_broke);
        tabView.setOnClickListener(commentClickListener);

        tabContainer.setSelectedMode(false);

        // action bar
        actionBar.setMenuItemDrawable(0);
        actionBar.setUpDefaultToBack(this);

        // Message text for the loading dialog shown below.
        setDialogMessage( getString( R.string.progress_text ));

        // list view
        adapter = new ShopServiceAdapter();
        // Assigned before setAdapter, because the list calls getCount as soon as it has an
        // adapter.
        services = new ArrayList<ShopProduct>();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        // The adapter also serves as the row click listener.
        listView.setOnItemClickListener(adapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshList();
            }
        });

        presenter = new ProductPageController();
        context = this;
        shopId = getIntent().getLongExtra(SHOP_ID_EXTRA, 0);
        shopType = getIntent().getIntExtra(SHOP_TYPE_EXTRA, 0);
        // Requests the first page; the result arrives through onLoaded or onError.
        presenter.loadProducts(shopId, this);

        showLoadingDialog();

        registerReviewHandler();
    }

    @Override
    public void onLoaded(ArrayList<ShopProduct> appendShops) {
        // Hides both indicators: the dialog from the first load and the footer progress bar from
        // paging.
        hideLoadingDialog();
        progressBar.setVisibility(View.GONE);
        // After a refresh the old rows are cleared first, so the new first page replaces the list
        // rather than being appended.
        if (refreshing) {
            services.clear();
            refreshing = false;
        }
        services.addAll(appendShops);
        adapter.notifyDataSetChanged();
        // Ends any pull-to-refresh animation, whether or not one was running.
        listView.onRefreshComplete();
    }

    @Override
    public void onError() {
        // The list is left unchanged, and refreshing stays as it was.
        hideLoadingDialog();
        progressBar.setVisibility(View.GONE);
        listView.onRefreshComplete();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滚动到底部且还有更多数据时加载下一页
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && presenter.pageId3 != -1) {
            // True when the last visible position is the last row; for example, with 20 rows, a
            // last visible position of 19.
            boolean reachBottom = view.getLastVisiblePosition() == (view.getCount() - 1);
            // A visible progress bar means a page request is in flight; this check stops the same
            // page from being requested twice.
            if (reachBottom && progressBar.getVisibility() == View.GONE) {
                presenter.loadProducts(shopId, this);
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private void refreshList() {
        refreshing = true;
        // A new controller makes loading start again from the first page.
        presenter = new ProductPageController();
        presenter.loadProducts(shopId, this);
    }

    private View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick( final View v) {
            // Logged-in users go straight to CommentActivity; otherwise the same intent is built
            // and started once login attaches an account.
            if( AccountManager.getInstance().isLoggedIn() ) {
                Intent commentIntent = new Intent(ShopServerActivity.this,
                        CommentActivity.class);
                commentIntent.putExtra("service_type", shopType);
                commentIntent.putExtra( "merchantid", shopId );
                commentIntent.putExtra( "comment_with_broke", true );
                // Only the row buttons carry a ShopProduct tag, so only they add the service name
                // and product id.
                if( v.getTag() instanceof ShopProduct ) {
                    ShopProduct shopProudct = (ShopProduct)v.getTag();
                    commentIntent.putExtra("broke_serviec_name",
                                           shopProudct.getName());
                    commentIntent.putExtra( "productid",shopProudct.getId() );
                }
                AppUtils.startActivitySafely(ShopServerActivity.this, commentIntent);
            } else {
                AccountManager.getInstance().requireLogin( new AccountManager.OnAccountAttachListener() {
                    @Override
                    public void onAccountAttach() {
                        Intent commentIntent = new Intent(ShopServerActivity.this,
                                                          CommentActivity.class);
                        commentIntent.putExtra("service_type", shopType);
                        commentIntent.putExtra( "merchantid", shopId );
                        commentIntent.putExtra( "comment_with_broke", true );
                        if( v.getTag() instanceof ShopProduct ) {
                            ShopProduct shopProudct = (ShopProduct)v.getTag();
                            commentIntent.putExtra("broke_serviec_name",
                                                   shopProudct.getName());
                            commentIntent.putExtra( "productid",shopProudct.getId() );
                        }
                        AppUtils.startActivitySafely(ShopServerActivity.this, commentIntent);
                    }
                } );
            }
        }
    };

    private void registerReviewHandler() {
        reviewCenter = ReviewController.getInstance(getApplicationContext());

        // Created on the main thread in onCreate, so refreshList runs there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Must stay equal to the value passed to addHandlerForWhat below.
                    case 51001:
                        refreshList();
                        break;
                }
            }
        };

        reviewCenter.addHandlerForWhat(51001, handler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (reviewCenter != null) {
            // Unregisters the handler so the shared ReviewController stops posting to this
            // activity.
            reviewCenter.removeHandler(handler);
            reviewCenter = null;
        }
        handler = null;
    }
}
