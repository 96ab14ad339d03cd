/*
 * Featured tab screen: a note list with a banner and group header, a full-screen loading spinner,
 * a small spinner for further pages, and a no-data view with a retry button. Inflation wires the
 * list and its listeners, hands a FeaturedMainHandler to the shared FeaturedDataLoader and starts
 * the first load. The loader answers with messages, and their what field tells the handler whether
 * to bind data and how to switch between spinner, list and no-data view. The callbacks share three
 * flags: loadState gates loadIfNeeded, isLoadPending keeps one page request in flight, and
 * isDestroyed makes messages arriving after destroy do nothing.
 */
package com.quavafen.carfriends.featured;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quavafen.carfriends.BaseCarFriendsView;
import com.quavafen.carfriends.CarfriendsLauncher;
import com.quavafen.carfriends.data.BannerInfo;
import com.quavafen.carfriends.data.GroupInfo;
import com.quavafen.carfriends.data.NoteInfo;
import com.quavafen.carfriends.net.CarfriendsNetController;
import com.quavafen.base.net.NetErrorHandler;
import com.quavafen.chaweizhang.R;
import com.quavafen.view.component.CarNoDataView;
import com.quavafen.view.component.CarProgressbar;
import com.quavafen.view.component.ItemScrollListView;

import java.util.ArrayList;
import java.util.HashMap;

public class FeaturedMainView extends BaseCarFriendsView {
    
    FeaturedDataLoader loader;
    FeaturedHeaderView headerView;
    ItemScrollListView listView;
    private NoteListAdapter adapter;
    private AbsListView.OnScrollListener scrollListener;
    private ProgressBar loadingBar;
    private CarNoDataView noDataView;
    private CarProgressbar mainProgress;
    private Handler handler;
    /**
     * Load states: init lets loadIfNeeded load. Ready is set once the first request is sent and
     * again after a successful load. Loading marks a full reload in progress.
     */
    private final int stateInit = 0;
    private final int stateReady = 1;
    private final int stateLoading = 2;
    int loadState = stateInit;
    /**
     * True from loadMore until its success or failure message arrives.
     */
    boolean isLoadPending = false;
    
    boolean isDestroyed = false;
    public FeaturedMainView(Context context) {
        super(context);
    }
    
    public FeaturedMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public FeaturedMainView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Context context = getContext().getApplicationContext();
        listView = (ItemScrollListView) findViewById(R.id.main_listview);
        // Pull gestures are off; further pages are requested from the last-item callback instead.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);

        adapter = new NoteListAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnLastItemVisibleListener(new ListScrollListener(this));

        initImageScrollListener();
        listView.setOnScrollListener(scrollListener);

        listView.setOnItemClickListener(new ListStateListener(this));

        loadingBar = (ProgressBar) findViewById(R.id.list_loading_progressbar);
        mainProgress = (CarProgressbar) findViewById(R.id.main_loading_progressbar);
        noDataView = (CarNoDataView) findViewById(R.id.no_data_view);
        noDataView.setRefrshBtClickListner(new NoDataRetryListener(this));

        // The loader is a shared instance built on the application context. It is handed the
        // handler before loadData so it has somewhere to report.
        loader = FeaturedDataLoader.getInstance(context);
        initHandler();
        loader.setHandler(handler);
        // The state is ready, not init, so a loadIfNeeded call during this first load does not
        // start a second one.
        loadState = stateReady;
        loader.loadData();
        showLoading();
        hideList();
    }

    private void initImageScrollListener() {
        ImageScrollListener iil = new ImageScrollListener(this); 
        // The wrapper pauses image loading while the list is scrolled or flung, and passes each
        // scroll event on to iil.
        scrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true, iil);
    }
    
    private void initHandler() {
        handler = new FeaturedMainHandler(this);
    }
    
    final void onMessageEmpty(Message msg) {
        
    }
    
    final void handleMessage(Message msg, boolean isActive) {
        if (msg == null) {
            return;
        }
        
        // arg1 carries the operation code. Only codes 1, 6 and 7 are handled, and others are
        // ignored. When isActive is false, which the handler passes for a failed operation,
        // nothing changes.
        switch (msg.arg1) {
        //delete note
        case 1:
            if (isActive) {
                if (adapter != null) {
                    // For code 1, msg.obj must be the Long id of the removed note. A note that is
                    // not in the list leaves everything unchanged.
                    long noteId = (Long) msg.obj;
                    NoteInfo existInfo =  adapter.findNote(noteId);
                    if (existInfo != null) {
                        adapter.getData().remove(existInfo);
                        adapter.notifyDataSetChanged();
                        updateContentState();
                    }
                }
            }
            break;
        case 6:
        case 7:
            if (isActive) {
                updateContentState();
            }
            break;
        }
    }
    
    /**
     * Called after content shrinks. If anything is left, the list stays and its refresh is marked
     * complete; otherwise the screen goes back to full-screen loading.
     */
    final void updateContentState() {
        if (hasContent()) {
            showList();
            if (listView != null) {
                listView.onRefreshComplete();
            }
        } else {
            //no content left, so load everything again
            hideNoData();
            hideList();
            if (loader != null) {
                loadState = stateLoading;
                loader.reloadData();
            }
            showLoading();
        }
    }
    
    /**
     * Appends a page of notes to the adapter's list in place, or makes it the list when there is
     * none yet. A null, non-list or empty answer changes nothing.
     */
    protected void handleNotesAppend(Message msg) {
        //Filter illegal data
        if (msg.obj != null && msg.obj instanceof ArrayList && adapter != null) {
            ArrayList<NoteInfo> notes = (ArrayList<NoteInfo>) msg.obj;
            if (notes != null && !notes.isEmpty()) {
                //append note list
                ArrayList<NoteInfo> cacheInfos = (ArrayList<NoteInfo>) adapter.getData();
                if (cacheInfos == null) {
                    adapter.setData(notes);
                } else {
                    cacheInfos.addAll(notes);
                    adapter.setData(cacheInfos);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }
    
    final void handleBannerGroupData(Message msg) {
        //Filter illegal data
        if (msg.obj != null && msg.obj instanceof HashMap && adapter != null && listView != null) {
            //Parse data
            HashMap<String, Object> mapData = (HashMap<String, Object>) msg.obj;
            Object objBanners = mapData.get("key_bannerinfos_data");
            ArrayList<BannerInfo> banners = null;
            ArrayList<GroupInfo> groups = null;
            if (objBanners != null && objBanners instanceof ArrayList) {
                banners =  (ArrayList<BannerInfo> ) objBanners;
            }
            Object objGroups = mapData.get("key_groupinfos_data");
            if (objGroups != null && objGroups instanceof ArrayList) {
                groups =  (ArrayList<GroupInfo> ) objGroups;
            }

            //Add head view
            listView.setAdapter((ListAdapter) null);
            listView.removeHeaderView(headerView);
            // The header is added when either list is present, even an empty one. The header's
            // children then hide themselves.
            if (banners != null || groups != null) {
                // An existing header is reused. refresh releases it and sets it to null, so the
                // next load inflates a new one.
                if (headerView == null) {
                    headerView = (FeaturedHeaderView) LayoutInflater.from(getContext().getApplicationContext()).inflate(R.layout.carfriends_featured_main_headerview, null);
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            AbsListView.LayoutParams.WRAP_CONTENT);
                    headerView.setLayoutParams(lp);
                }
                listView.addHeaderView(headerView);
                headerView.setData(banners, groups);
            }

            //Add note list
            Object objData = mapData.get("key_noteinfos_data");
            
            ArrayList<NoteInfo> notes = null;
            if (objData != null && objData instanceof ArrayList) {
                notes = (ArrayList<NoteInfo>)objData;
            }
            // Notes are replaced, not appended. They are null when the map holds no note list.
            adapter.setData(notes);
            listView.setAdapter(adapter);
        }
    }
    
    final void showList() {
        if (listView != null && listView.getVisibility() != View.VISIBLE) {
            listView.setVisibility(View.VISIBLE);
        }
    }
    
    private void hideList() {
        if (listView != null && listView.getVisibility() != View.GONE) {
            listView.setVisibility(View.GONE);
        }
    }
    
    final void showLoading() {
        if (mainProgress != null && mainProgress.getVisibility() != View.VISIBLE) {
            mainProgress.setVisibility(View.VISIBLE);
        }
    }
    
    final void hideLoading() {
        if (mainProgress != null && mainProgress.getVisibility() != View.GONE) {
            mainProgress.setVisibility(View.GONE);
        }
    }

    final void showProgressBar() {
        if (loadingBar != null && loadingBar.getVisibility() != View.VISIBLE) {
            loadingBar.setVisibility(View.VISIBLE);
        }
    }
    
    final void hideProgressBar() {
        if (loadingBar != null && loadingBar.getVisibility() != View.GONE) {
            loadingBar.setVisibility(View.GONE);
        }
    }
    
    final void showNoData() {
        if (noDataView != null && noDataView.getVisibility() != View.VISIBLE) {
            noDataView.setVisibility(View.VISIBLE);
        }
    }
    
    final void hideNoData() {
        if (noDataView != null && noDataView.getVisibility() != View.GONE) {
            noDataView.setVisibility(View.GONE);
        }
    }

    //return whether we already have content
    public boolean hasContent() {
        //Whether we have banner or group
        return (headerView != null && headerView.hasData()) 
                //Whether we have note
                || (adapter != null && adapter.hasData());
    }
    
    @Override
    public void refresh() {
        // Does nothing once destroy has cleared the loader. Unlike updateContentState, it also
        // releases the header, clears the notes and hides the page spinner and no-data view before
        // reloading.
        if (loader != null) {
            if (listView != null) {
                listView.removeHeaderView(headerView);
            }
            if (headerView != null) {
                headerView.release();
                headerView = null;
            }
            if (adapter != null) {
                adapter.setData((ArrayList<NoteInfo>) null);
                adapter.notifyDataSetChanged();
            }
            hideList();
            hideProgressBar();
            hideNoData();
            if (loader != null) {
                loadState = stateLoading;
                loader.reloadData();
            }
            showLoading();
        }
    }
    
    @Override
    public void destroy() {
        // Set first, so the handler drops any message that arrives after this point. The last-item
        // listener checks this flag too.
        isDestroyed = true;

        loader = null;
        handler = null;
        
        //Destroy listview and it's adapter data
        if (listView != null) {
            listView.setAdapter((ListAdapter) null);
            listView.setOnScrollListener((AbsListView.OnScrollListener) null);
            listView = null;
        }
        
        //Destroy progressbars
        if (mainProgress != null) {
            mainProgress.setVisibility(View.GONE);
            mainProgress = null;
        }
        
        scrollListener = null;

        adapter = null;
        
        //Destroy progressbars
        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
            loadingBar = null;
        }



        //Destroy nodata view
        noDataView = null;
        
        //Destroy head view
        if (headerView != null) {
            headerView.release();
            headerView = null;
        }
        
        FeaturedDataLoader.destroyInstance();
    }

    @Override
    public void loadIfNeeded() {
        // Loads only from the init state with nothing shown, for example after a failed first load
        // has reset the state to init. A request already sent, or a successful load, blocks it.
        if (loadState == stateInit
                && loader != null && !hasContent()) {
            loadState = stateLoading;

            loader.reloadData();
            hideNoData();
            hideProgressBar();
            showLoading();
        }
    }

    @Override
    public void onIdle() {
        //Do nothing
    }
    
    @Override
    public void resume() {
        super.resume();
        if (headerView != null) {
            headerView.resume();
        }
    }

    @Override
    public void pause() {
        if (headerView != null) {
            headerView.pause();
        }
    }

    /**
     * Loads the next page of notes when the last row shows, unless one is already loading or
     * there is none.
     */
    static class ListScrollListener implements PullToRefreshBase.OnLastItemVisibleListener {

        private final FeaturedMainView view;

        ListScrollListener(FeaturedMainView view) {
            this.view = view;
        }

        @Override
        public void onLastItemVisible() {
            // The handler clears this flag on MSG_MORE_SUCCESS or MSG_MORE_FAILED. Until then, the
            // last row staying visible sends no new request.
            if (!view.isDestroyed && !view.isLoadPending && view.loader != null && view.loader.hasMore()) {
                view.isLoadPending = true;
                view.loader.loadMore();
                view.showProgressBar();
            }
        }
    }

    /**
     * Scrolling needs nothing beyond the picture pause that wraps this listener.
     */
    static class ImageScrollListener implements AbsListView.OnScrollListener {

        private final FeaturedMainView view;

        ImageScrollListener(FeaturedMainView view) {
            this.view = view;
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                view.onIdle();
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    /**
     * A tapped note row opens the note.
     */
    static class ListStateListener implements AdapterView.OnItemClickListener {

        private final FeaturedMainView view;

        ListStateListener(FeaturedMainView view) {
            this.view = view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            // Positions include header rows, so a tap on the header yields a non-note item and is
            // ignored.
            Object item = parent.getItemAtPosition(position);
            if (item instanceof NoteInfo) {
                CarfriendsLauncher.openNote(view.getContext(), ((NoteInfo) item).getId());
            }
        }
    }

    /**
     * The retry button of the failure view loads everything again.
     */
    static class NoDataRetryListener implements View.OnClickListener {

        private final FeaturedMainView view;

        NoDataRetryListener(FeaturedMainView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            view.refresh();
        }
    }

    /**
     * Answers of FeaturedDataLoader and the operations of the other car-friends screens.
     */
    static class FeaturedMainHandler extends Handler {

        private final FeaturedMainView view;

        /**
         * Built without a Looper argument, so messages run on the thread that inflated the view.
         */
        FeaturedMainHandler(FeaturedMainView view) {
            this.view = view;
        }

        @Override
        public void handleMessage(Message msg) {
            if (view.isDestroyed) {
                return;
            }
            switch (msg.what) {
                case CarfriendsNetController.MSG_LOAD_SUCCESS:
                    // Success moves the state to ready, so loadIfNeeded will not load again.
                    view.loadState = view.stateReady;
                    view.handleBannerGroupData(msg);
                    view.hideLoading();
                    view.hideProgressBar();
                    // With neither header data nor notes, the no-data view with its retry button
                    // is shown instead.
                    if (view.hasContent()) {
                        view.hideNoData();
                        view.showList();
                    } else {
                        view.showNoData();
                    }
                    break;
                case CarfriendsNetController.MSG_LOAD_FAILED:
                    // Back to the initial state, so the page tries again when it is next shown.
                    view.loadState = view.stateInit;
                    view.hideLoading();
                    if (view.hasContent()) {
                        view.showList();
                    } else {
                        view.hideList();
                        view.showNoData();
                    }
                    NetErrorHandler.handleError(view.getContext().getApplicationContext(), msg.obj);
                    break;
                case CarfriendsNetController.MSG_MORE_SUCCESS:
                    // Cleared first, so the next last-row callback can request another page.
                    view.isLoadPending = false;
                    view.handleNotesAppend(msg);
                    view.hideProgressBar();
                    if (view.listView != null) {
                        view.listView.onRefreshComplete();
                    }
                    break;
                case CarfriendsNetController.MSG_MORE_FAILED:
                    view.isLoadPending = false;
                    view.hideProgressBar();
                    NetErrorHandler.handleError(view.getContext().getApplicationContext(), msg.obj);
                    break;
                case CarfriendsNetController.MSG_OPERATE_SUCCESS:
                    // Operation results from other screens go to handleMessage, with the flag
                    // telling success from failure.
                    view.handleMessage(msg, true);
                    break;
                case CarfriendsNetController.MSG_OPERATE_FAILED:
                    view.handleMessage(msg, false);
                    break;
                default:
                    view.onMessageEmpty(msg);
                    break;
            }
        }
    }
}
