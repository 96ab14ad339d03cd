/*
 * Shows the user's collected items in a pull-to-refresh list and drives CollectManager to load
 * them. Construction inflates the layout, wires up the list, registers a Handler with the shared
 * manager and starts a fetch. Every result comes back as a Message to that handler, which fills
 * the adapter and switches among the list, the main spinner, the footer spinner, the no-data view
 * and the empty view. loadState keeps loads from overlapping: pull-to-refresh and scrolling start
 * a fetch only when it is idle, and any message that reaches the handler sets it back to idle.
 */
package com.quavafen.mine.collect;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.quavafen.base.net.NetErrorHandler;
import com.quavafen.carlife.list.product.ShopProduct;
import com.quavafen.carlife.list.view.CarlifeListAdapter;
import com.quavafen.quavafen.R;
import com.quavafen.view.component.CarNoDataView;
import com.quavafen.view.component.CarProgressbar;
import com.quavafen.view.component.ItemScrollListView;

import java.util.ArrayList;

/**
 * 收藏控件
 */
public class CollectView extends RelativeLayout {

    /** list view */
    protected ItemScrollListView listView;
    
    /** list adapter */
    protected CarlifeListAdapter adapter;
    
    /** list view scroll listener */
    protected AbsListView.OnScrollListener scrollListener;
    
    /** loading progress bar */
    protected ProgressBar loadingProgress;
    
    /** main loading progress bar */
    protected CarProgressbar mainLoading;
    
    /** no data view */
    protected CarNoDataView noDataView;
    
    /** empty data view */
    protected ViewGroup emptyDataView;
    
    /** idle state */
    protected final int stateIdle=0;
    
    /** refreshing state */
    protected final int stateRefreshing=1;
    
    /** loading more state */
    protected final int stateLoadingMore=2;
    
    /** current load state */
    protected int loadState=stateIdle;
    
    /** has more or not */
    protected boolean hasMore=false;
    
    /** destroyed or not */
    protected boolean destroyed=false;
    
    /** data manager */
    protected CollectManager manager;
    
    /** process handler */
    protected Handler handler;
    
    /** page id */
    protected int pageId=0;
    
    public CollectView(Context context) {
        super(context);
        init(context);
    }
    
    public CollectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CollectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * @see #onInit()
     * @see #initViews(Context)
     * @see #initData(Context)
     * @param context
     */
    protected void init(Context context){
        // onInit is an empty hook that runs before any view exists. initData must follow initViews
        // because it shows and hides views and its handler fills the adapter.
        onInit();
        initViews(context);
        initData(context);
    }
    
    /**
     * on init
     */
    protected void onInit(){
        
    }
    
    /**
     * init views
     */
    protected void initViews(Context context){
        //inflate view content
        LayoutInflater.from(getContext().getApplicationContext()).inflate(R.layout.mine_collect_view_layout, this);
        
        //configure list view
        listView = (ItemScrollListView) findViewById(R.id.main_listview);
        listView.setShowIndicator(false);
        adapter = new CarlifeListAdapter(getContext());
        listView.setAdapter(adapter);
        // Pulling to refresh while another load runs only ends the refresh animation. Otherwise it
        // stamps the last-updated label with the current date and time and fetches page 0.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if(loadState!=stateIdle){
                    if(listView!=null){
                        listView.onRefreshComplete();
                    }
                    return;
                }
                
                if(manager!=null){
                    String label = DateUtils.formatDateTime(getContext().getApplicationContext(), System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    loadState=stateLoadingMore;
                    // The view's pageId field is passed as the type argument. Results are matched
                    // back through msg.arg1, which the manager sets to that type.
                    manager.fetchPage(pageId, 0);
                }
            }
        });
        // This must run first because it assigns the scrollListener field that is installed on the
        // next line.
        initScrollListener();
        listView.setOnScrollListener(scrollListener);
        // The adapter also serves as the item click listener.
        listView.setOnItemClickListener(adapter);
        loadingProgress=(ProgressBar)findViewById(R.id.list_loading_progressbar);
        mainLoading=(CarProgressbar)findViewById(R.id.main_loading_progressbar);
        noDataView=(CarNoDataView)findViewById(R.id.no_data_view);
        // Retrying from the no-data view always fetches page 0 and replaces the no-data view with
        // the main spinner.
        noDataView.setRefrshBtClickListner(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(manager!=null){
                    manager.fetchPage(pageId, 0);
                }
                hideNoData();
                showLoading();
            }
        });
        
        emptyDataView=(ViewGroup)findViewById(R.id.empty_data_view);
        // The empty view's refresh button reuses updateListState, which refetches only if the
        // adapter is still empty.
        emptyDataView.findViewById(R.id.empty_refresh).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateListState();
            }
        });
    }
    
    /**
     * init data
     * @param context
     */
    protected void initData(Context context){
        // The manager is obtained with the application context, which the singleton keeps for as
        // long as it lives.
        manager=CollectManager.getInstance(context.getApplicationContext());
        // The handler is registered before the first fetch so that it is in place when that result
        // is dispatched.
        initHandler();
        // The first load marks stateRefreshing, shows the main spinner and hides the list until a
        // result arrives.
        loadState=stateRefreshing;
        manager.fetchPage(pageId, 0);
        showLoading();
        hideList();
    }
    
    /**
     * init scroll listener
     */
    private void initScrollListener() {
        AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Acts only when scrolling stops with the last row visible and nothing is loading.
                if (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                        view.getLastVisiblePosition() == view.getCount() - 1 &&
                        loadState==stateIdle) {
                    // hasMore is set only after a cached page (WHAT_MORE) was shown, so in that
                    // case page 0 is reloaded from the network. Otherwise the manager's stored
                    // next-page id decides between loading that page and showing a toast.
                    if (hasMore){
                        if(manager!=null){
                            loadState=stateLoadingMore;
                            manager.fetchPage(pageId, 0);
                        }
                        
                        // Uses the footer spinner when rows are already on screen, and the main
                        // spinner otherwise.
                        if(hasData()){
                            showMoreLoading();
                        }else {
                            showLoading();
                        }
                    }else{
                        if(manager!=null && manager.hasPage(pageId)){
                            loadState=stateLoadingMore;
                            manager.loadPage(pageId);
                            showMoreLoading();
                        }else{
                            Toast.makeText(getContext().getApplicationContext(), 
                                    R.string.mine_collect_no_more_data_tips, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
              //do nothing
            }
        };
        
        // PauseOnScrollListener pauses ImageLoader during scroll and fling and passes each event
        // on to the inner listener.
        this.scrollListener =
                new PauseOnScrollListener(ImageLoader.getInstance(), true, true, 
                        scrollListener);
    }
    
    /**
     * init handler
     */
    private void initHandler() {
        handler = new Handler(){
            public void handleMessage(Message msg) {
                // loadState is reset for every message that reaches the handler, including types
                // the switch ignores, so that a new load can start.
                loadState=stateIdle;
                // destroyed is set by release, so late results do not touch views that have
                // already been cleared.
                if(destroyed)return;
                switch(msg.what){
                case CollectConstants.CollectMessageWhat.WHAT_SUCCESS:
                    // Results for other types are dropped; arg1 holds the type the manager was
                    // asked for.
                    if(msg.arg1==pageId){
                        appendItems(msg);
                        if(hasData()){
                            showList();
                        }else{
                            hideList();
                            showEmpty();
                        }
                        // A network page clears hasMore, so the next scroll to the bottom uses the
                        // stored next-page id instead of reloading page 0.
                        hasMore=false;
                        hideLoading();
                        hideMoreLoading();
                        hideNoData();
                        
                        if(listView!=null){
                            listView.onRefreshComplete();
                        }
                    }
                    break;
                case CollectConstants.CollectMessageWhat.WHAT_FAILED:
                    // On failure, existing rows stay visible, and only an empty list falls back to
                    // the no-data view. NetErrorHandler receives msg.obj, which is null when no
                    // Volley error was attached.
                    if(msg.arg1==pageId){
                        hideLoading();
                        hideMoreLoading();
                        hideEmpty();
                        if(!hasData()){
                            showNoData();
                        }else{
                            showList();
                        }
                        NetErrorHandler.handleError(getContext(), msg.obj, getContext().getString(R.string.request_data_error_tips));
                        
                        if(listView!=null){
                            listView.onRefreshComplete();
                        }
                    }
                    break;
                case CollectConstants.CollectMessageWhat.WHAT_MORE:
                    if(msg.arg1==pageId){
                        // A cached page is shown at once. hasMore then makes the next bottom
                        // scroll fetch page 0 from the network, and updateListState fetches
                        // straight away if the cache held no rows.
                        appendItems(msg);
                        hideLoading();
                        if(hasData()){
                            hasMore=true;
                        }
                        updateListState();
                    }
                    break;
                case CollectConstants.CollectMessageWhat.WHAT_EMPTY:
                    // With no cache, the main spinner stays up and page 0 is fetched from the
                    // network.
                    if(msg.arg1==pageId){
                        hideLoading();
                        if(manager!=null){
                            loadState=stateLoadingMore;
                            manager.fetchPage(pageId, 0);
                            showLoading();
                        }
                    }
                    break;
                case CollectConstants.CollectMessageWhat.WHAT_SUBMIT_SUCCESS:
                    onRequestDone(msg);
                    break;
                }
            }

        };
        // The handler is registered under Integer.MIN_VALUE, and release removes it with
        // unregisterHandler.
        manager.registerHandlerForWhat(Integer.MIN_VALUE, handler);
    }
    
    /**
     * on request done
     * @param msg
     */
    private void onRequestDone(Message msg) {
        // A successful submit leaves the adapter rows as they are; only the panels are updated,
        // and an empty adapter triggers a reload.
        updateListState();
    }
    
    /**
     * update list state
     */
    private void updateListState(){
        // With rows, the list is shown and any pull-to-refresh indicator is stopped. Without rows,
        // every panel is hidden behind the main spinner while page 0 is fetched.
        if(hasData()){
            showList();
            if(listView!=null){
                listView.setRefreshing(false);
            }
        }else{
            hideNoData();
            hideList();
            hideEmpty();
            if(manager!=null){
                loadState=stateLoadingMore;
                manager.fetchPage(pageId, 0);
            }
            showLoading();
        }
    }
    
    /**
     * append items
     * @param msg
     */
    private void appendItems(Message msg){
        // Messages without a list are ignored, as are all messages after release, when adapter and
        // listView are null.
        if(msg.obj!=null && msg.obj instanceof ArrayList<?> && adapter!=null && listView!=null){
            int event=msg.arg2;
            @SuppressWarnings("unchecked")
            ArrayList<ShopProduct> items=(ArrayList<ShopProduct>)msg.obj;
            // arg2 is the requested page id. A value of 0 replaces the adapter's rows; any other
            // value appends to the list the adapter already holds, or sets it when the adapter has
            // none.
            if(event==0){
                adapter.setItems(items);
            }else{
                ArrayList<ShopProduct> temp=adapter.getItems();
                if(temp!=null){
                    // addAll changes the adapter's own list in place, and notifyDataSetChanged
                    // below redraws it.
                    temp.addAll(items);
                }else{
                    adapter.setItems(items);
                }
            }
            
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * show list
     */
    private void showList(){
        // This and each show or hide helper below check the current visibility first and tolerate
        // a null view after release.
        if(listView!=null && listView.getVisibility()!=VISIBLE){
            listView.setVisibility(VISIBLE);
        }
    }
    
    /**
     * hide list
     */
    private void hideList(){
        if(listView!=null && listView.getVisibility()!=GONE){
            listView.setVisibility(GONE);
        }
    }
    
    /**
     * show loading
     */
    private void showLoading(){
        if(mainLoading!=null && mainLoading.getVisibility()!=VISIBLE){
            mainLoading.setVisibility(VISIBLE);
        }
    }
    
    /**
     * hide loading
     */
    private void hideLoading(){
        if(mainLoading!=null && mainLoading.getVisibility()!=GONE){
            mainLoading.setVisibility(GONE);
        }
    }
    
    /**
     * show more loading
     */
    private void showMoreLoading(){
        if(loadingProgress!=null && loadingProgress.getVisibility()!=VISIBLE){
            loadingProgress.setVisibility(VISIBLE);
        }
    }
    
    /**
     * hide more loading
     */
    private void hideMoreLoading(){
        if(loadingProgress!=null && loadingProgress.getVisibility()!=GONE){
            loadingProgress.setVisibility(GONE);
        }
    }
    
    /**
     * show no data
     */
    private void showNoData(){
        if(noDataView!=null && noDataView.getVisibility()!=VISIBLE){
            noDataView.setVisibility(VISIBLE);
        }
    }
    
    /**
     * hide no data
     */
    private void hideNoData(){
        if(noDataView!=null && noDataView.getVisibility()!=GONE){
            noDataView.setVisibility(GONE);
        }
    }
    
    /**
     * show empty
     */
    private void showEmpty(){
        if(emptyDataView!=null && emptyDataView.getVisibility()!=VISIBLE){
            emptyDataView.setVisibility(VISIBLE);
        }
    }
    
    /**
     * hide empty
     */
    private void hideEmpty(){
        if(emptyDataView!=null && emptyDataView.getVisibility()!=GONE){
            emptyDataView.setVisibility(GONE);
        }
    }
    
    /**
     * has data or not
     * @return
     */
    public boolean hasData(){
        // True only when the adapter holds a non-empty list. The handler relies on it to choose
        // among the list, empty, no-data and loading panels.
        return  adapter!=null && adapter.getItems()!=null && !adapter.getItems().isEmpty();
    }
    
    /**
     * refresh adapter
     */
    public void refreshAdapter(){
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * select/deselect item
     * @param select select or deselect
     */
    public void setItemSelect(boolean select){
        if(adapter != null){
            adapter.selectAll(select);
        }
    }
    
    /**
     * get selected items
     * @return
     */
    public ArrayList<ShopProduct> getSelectItem(){
        // Returns null once the view has been released.
        return adapter!=null ? adapter.getSelectedItems() : null;
    }
    
    /**
     * is all selected or not
     * @return
     */
    public boolean isAllSelected(){
        return adapter!=null ? adapter.isAllSelected() : false;
    }
    
    /**
     * set checked change listener
     * @param listener
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener){
        if(adapter!=null){
            adapter.setCheckedListener(listener);
        }
    }
    
    /**
     * select all
     */
    public void selectAll(){
        if(adapter!=null){
            // The adapter is redrawn after the flag changes so that visible rows reflect it.
            adapter.setCanSelect(true);
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * deselect all
     */
    public void deselectAll(){
        if(adapter!=null){
            adapter.setCanSelect(false);
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * release
     */
    public void release(){
        // destroyed is set first so that the handler ignores results arriving while the fields
        // below are cleared.
        destroyed=true;
        
        if(adapter!=null){
            adapter.release();
            adapter=null;
        }
        
        if(listView!=null){
            // Detaching the adapter and listeners from the list view drops its references to this
            // view's objects.
            listView.setAdapter(null);
            listView.setOnScrollListener(null);
            listView.setOnItemClickListener(null);
            listView=null;
        }
        scrollListener=null;
        
        if(loadingProgress!=null){
            loadingProgress.clearAnimation();
            loadingProgress=null;
        }
        
        if(manager!=null){
            // Only the handler is removed from the manager singleton; the manager outlives this
            // view and is not released here.
            manager.unregisterHandler(handler);
            manager=null;
        }
        handler=null;
        
        mainLoading=null;
        noDataView=null;
        emptyDataView=null;
    }
}
