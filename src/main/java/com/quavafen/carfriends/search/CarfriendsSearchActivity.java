/*
 * Search screen for the car-friends section, switching among a hot-word layout, a history layout
 * and a results layout. SearchDataManager, a single instance released on destroy, loads history
 * and hot words, runs searches, loads more note pages and joins or quits groups; SearchHandler
 * routes each of its answers to a show, append or handle method. Results show notes with an
 * AllResultHeaderView of the first groups (displayMode 0), or every group through
 * GroupResultAdapter (displayMode 1). searchKeyword is the keyword last requested and
 * lastSearchKeyword the one whose results are shown; answers for an older keyword are dropped, and
 * a repeated keyword sends no request.
 */
package com.quavafen.carfriends.search;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.quavafen.base.net.NetErrorHandler;
import com.quavafen.carfriends.CarfriendsLauncher;
import com.quavafen.carfriends.CarfriendsTokenActivity;
import com.quavafen.carfriends.data.GroupInfo;
import com.quavafen.carfriends.data.NoteInfo;
import com.quavafen.carfriends.net.CarfriendsNetController;
import com.quavafen.chaweizhang.R;
import com.quavafen.utils.KeyboardUtils;
import com.quavafen.view.component.CarNoDataView;
import com.quavafen.view.component.LinesLayout;
import com.quavafen.view.component.SearchEditText;

import java.util.ArrayList;
import java.util.HashMap;

public class CarfriendsSearchActivity extends CarfriendsTokenActivity {
    private View backButton;
    /**
     * Package-private fields such as this one are read by the static nested listeners through
     * their activity reference.
     */
    SearchEditText searchEdit;
    private LinesLayout hotwordContainer;
    private ListView historyListView;
    private SearchHistoryAdapter historyAdapter;

    private RelativeLayout removeAllLayout;

    ListView resultListView;

    /**
     * Created on the first result set that has groups and reused for later searches.
     */
    AllResultHeaderView allResultHeader;
    private NoteResultAdapter noteResultAdapter;
    GroupResultAdapter groupResultAdapter;

    private Handler handler;

    private View.OnClickListener hotwordClickListener;
    private AbsListView.OnScrollListener scrollListener;
    private View.OnClickListener joinClickListener;

    SearchDataManager searchDataManager;

    /**
     * Keyword of the search last sent; answers carrying another keyword are ignored.
     */
    String searchKeyword;
    /**
     * Keyword whose results are on screen; set only after an answer is shown, so searching a
     * keyword that failed sends the request again.
     */
    String lastSearchKeyword;

    private final int typeGroup = 0;
    private final int typeNote = 1;

    int pageIndex = 0;

    private final int loadState = 0;
    private final int loadMoreState = 1;
    /**
     * searchResultLayout当前的显示类型<br/>
     * 0:全部结果<br/>
     * 1: 圈子结果
     */
    int displayMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.carfriends_search_layout);

        // Listeners are built before initViews, which attaches them; the handler is built before
        // initSearchDataManager, which hands it over; and the manager must exist before history
        // and hot words are loaded.
        initHotwordListener();
        initScrollListener();
        initJoinListener();
        initViews();
        initHandler();
        initSearchDataManager();
        searchDataManager.loadHistory();
        searchDataManager.loadHotwords();

        // The hot-word spinner stays until the hot-word success or failure message hides it.
        setViewVisible(R.id.hotword_loading_progressbar);

        KeyboardUtils.hideKeyboard(this);
    }

    private void initHotwordListener() {
        hotwordClickListener = new HotwordClickListener(this);
    }

    private void initScrollListener() {
        ImageLoadListener imageLoadListener = new ImageLoadListener(this);
        // PauseOnScrollListener pauses image loading while the list scrolls or flings and forwards
        // scroll events to ImageLoadListener, which loads more notes.
        scrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true, imageLoadListener);
    }

    private void initJoinListener() {
        joinClickListener = new GroupJoinClickListener(this);
    }

    private void initViews() {
        backButton = findViewById(R.id.search_back);
        backButton.setOnClickListener(new BackClickListener(this));

        searchEdit = (SearchEditText) findViewById(R.id.search_edit);
        searchEdit.setOnClickListener(new SearchEditClickListener(this));
        searchEdit.setOnEditorActionListener(new EditorActionListener(this));

        hotwordContainer = (LinesLayout) findViewById(R.id.hotword_container);
        int padding = getResources().getDimensionPixelSize(R.dimen.carfriends_search_hotwords_itemandline_padding);
        hotwordContainer.setItemPadding(padding);
        hotwordContainer.setLinePadding(padding);

        historyListView = (ListView) findViewById(R.id.search_history);
        historyAdapter = new SearchHistoryAdapter(getApplicationContext());
        historyListView.setAdapter(historyAdapter);
        historyListView.setOnItemClickListener(new HistoryItemClickListener(this));

        removeAllLayout = (RelativeLayout) findViewById(R.id.remove_all_layout);
        removeAllLayout.setOnClickListener(new RemoveAllClickListener(this));

        CarNoDataView noDataView = (CarNoDataView) findViewById(R.id.result_no_data_view);
        noDataView.setRefrshBtClickListner(new NoDataRetryListener(this));

        ViewGroup emptyView = (ViewGroup) findViewById(R.id.result_empty_data_view);
        View refreshView = emptyView.findViewById(R.id.empty_refresh);
        refreshView.setOnClickListener(new EmptyRefreshClickListener(this));

        resultListView = (ListView) findViewById(R.id.result_listview);
        resultListView.setOnItemClickListener(new ResultItemClickListener(this));
        resultListView.setOnScrollListener(scrollListener);
        noteResultAdapter = new NoteResultAdapter(getApplicationContext());
        groupResultAdapter = new GroupResultAdapter(getApplicationContext());
        groupResultAdapter.setJoinClickListener(joinClickListener);
    }

    /**
     * Puts the word into the search field with the cursor at its end, then searches exactly as if
     * it had been typed.
     */
    private void fillKeyword(String target) {
        if (searchEdit != null) {
            searchEdit.setText(target);
            if (target != null) {
                searchEdit.setSelection(target.length());
            }
        }
        KeyboardUtils.hideKeyboard(this);
        performSearch();
    }

    /**
     * The trimmed field text is searched; empty text only shows a toast. The results layout is
     * shown either way, but a request goes out only when the text differs from lastSearchKeyword.
     * Example: after "abc" was shown, searching "abc " trims to "abc" and just redisplays the
     * current results.
     */
    final void performSearch() {
        if (searchDataManager != null) {
            String target = null;
            if (searchEdit != null) {
                Editable editable = searchEdit.getText();
                if (editable != null) {
                    target = editable.toString().trim();
                }
            }
            if (target == null || TextUtils.isEmpty(target)) {
                Toast.makeText(getApplicationContext(), R.string.carfriends_search_keyword_empty_tips, Toast.LENGTH_SHORT)
                        .show();
            } else {
                setViewHidden(R.id.search_hotword_layout);
                setViewHidden(R.id.search_history_layout);
                setViewVisible(R.id.search_result_layout);
                if (lastSearchKeyword == null || !lastSearchKeyword.equals(target)) {
                    // searchKeyword is set before the request so showSearchResults can match the
                    // answer to it.
                    searchKeyword = target;
                    searchDataManager.search(target);
                    // Every result view is hidden except the full-screen spinner until the answer
                    // arrives.
                    setViewHidden(R.id.result_empty_data_view);
                    setViewHidden(R.id.result_no_data_view);
                    setViewHidden(R.id.result_listview);
                    setViewHidden(R.id.result_list_loading_progressbar);
                    setViewVisible(R.id.result_loading_progressbar);
                }
            }
        }
    }

    private void initSearchDataManager() {
        searchDataManager = SearchDataManager.getInstance(getApplicationContext());
        searchDataManager.setHandler(handler);
    }

    private void initHandler() {
        handler = new SearchHandler(this);
    }

    /**
     * Called when a join or quit starts. The group is looked up in the group adapter by the id in
     * obj, and the loading dialog appears only when it is found. arg1 6 and 7 are the same kinds
     * that handleJoinQuitResult treats as join and quit, so that method hides the dialog for the
     * same groups.
     */
    private void handleGroupResult(Message msg) {
        if (msg != null) {
            GroupInfo item = null;
            switch (msg.arg1) {
                case 6: {
                    long gid = (Long) msg.obj;
                    if (groupResultAdapter != null) {
                        item = groupResultAdapter.findGroup(1, gid);
                    }
                    if (item != null) {
                        showLoadingDialog();
                    }
                    break;
                }
                case 7: {
                    long gid = (Long) msg.obj;
                    if (groupResultAdapter != null) {
                        item = groupResultAdapter.findGroup(2, gid);
                    }
                    if (item != null) {
                        showLoadingDialog();
                    }
                    break;
                }
            }
        }
    }

    /**
     * arg1 1 removes the note with the id in obj from the note results, on success only. arg1 6
     * (join) and 7 (quit) set the group's join state to 1 or 0 on success, redraw the group list
     * when it is shown and rebind the header rows. For a group found in the results, the dialog is
     * hidden and a toast with its name reports success or failure.
     */
    final void handleJoinQuitResult(Message msg, boolean success) {
        if (msg != null) {
            long targetId;
            switch (msg.arg1) {
                case 1: {
                    if (success && noteResultAdapter != null) {
                        targetId = (Long) msg.obj;
                        NoteInfo noteInfo = noteResultAdapter.findNote(targetId);
                        if (noteInfo != null) {
                            noteResultAdapter.getData().remove(noteInfo);
                            noteResultAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                case 6: {
                    targetId = (Long) msg.obj;
                    GroupInfo joinGroup = null;
                    if (groupResultAdapter != null) {
                        joinGroup = groupResultAdapter.findGroup(0, targetId);
                        if (joinGroup != null && success) {
                            joinGroup.setJoinState(1);
                            // The adapter only needs a redraw in group mode; the header rows are
                            // rebound through refreshGroup either way.
                            if (displayMode == 1) {
                                groupResultAdapter.notifyDataSetChanged();
                            }
                            if (allResultHeader != null) {
                                allResultHeader.refreshGroup(joinGroup.getId());
                            }
                        }
                    }

                    if (joinGroup != null) {
                        hideLoadingDialog();
                        Context context = getApplicationContext();
                        String joinTips = success ? context.getString(R.string.carfriends_join_group_success)
                                : context.getString(R.string.carfriends_join_group_fail);
                        Toast.makeText(context, String.format(joinTips, joinGroup.getName()), Toast.LENGTH_SHORT).show();
                    }

                    break;
                }
                case 7: {
                    targetId = (Long) msg.obj;
                    GroupInfo quitGroup = null;
                    if (groupResultAdapter != null) {
                        quitGroup = groupResultAdapter.findGroup(0, targetId);
                        if (quitGroup != null && success) {
                            quitGroup.setJoinState(0);
                            if (displayMode == 1) {
                                groupResultAdapter.notifyDataSetChanged();
                            }
                            if (allResultHeader != null) {
                                allResultHeader.refreshGroup(quitGroup.getId());
                            }
                        }
                    }

                    if (quitGroup != null) {
                        hideLoadingDialog();
                        Context context = getApplicationContext();
                        String quitTips = success ? context.getString(R.string.carfriends_quit_group_success)
                                : context.getString(R.string.carfriends_quit_group_fail);
                        Toast.makeText(context, String.format(quitTips, quitGroup.getName()),
                                Toast.LENGTH_SHORT).show();
                    }

                    break;
                }
            }
        }
    }

    /**
     * Any obj that is not a list clears the history adapter with null.
     */
    private void showHistory(Message msg) {
        ArrayList<String> keywords = null;
        if (msg.obj != null && msg.obj instanceof ArrayList) {
            keywords = (ArrayList<String>) msg.obj;
        }
        historyAdapter.setData(keywords);
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * The answer is shown only when its keyword matches searchKeyword, or when no search was
     * recorded. The adapter is detached before the header is removed and added again, because
     * older ListView versions accept addHeaderView only before setAdapter.
     */
    private void showSearchResults(Message msg) {
        if (msg.obj != null && msg.obj instanceof HashMap
                && noteResultAdapter != null && groupResultAdapter != null
                && resultListView != null) {
            HashMap<String, ?> hashMap = (HashMap<String, ?>) msg.obj;
            String responseKey = String.valueOf(hashMap.get("key_search_key_word"));
            if (searchKeyword == null || searchKeyword.equals(responseKey)) {
                Object obj = hashMap.get("key_groupinfos_data");
                ArrayList<GroupInfo> groupInfos = null;
                if (obj != null && obj instanceof ArrayList) {
                    groupInfos = (ArrayList<GroupInfo>) obj;
                }
                resultListView.setAdapter(null);
                if (allResultHeader != null) {
                    resultListView.removeHeaderView(allResultHeader);
                }
                // Without groups no header is added, and the group adapter keeps its previous
                // data.
                if (groupInfos != null && !groupInfos.isEmpty()) {
                    groupResultAdapter.setData(groupInfos);
                    if (allResultHeader == null) {
                        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                        allResultHeader = (AllResultHeaderView) inflater.inflate(
                                R.layout.carfriends_search_all_result_headerview, null);
                        AbsListView.LayoutParams headerLayoutParams = new AbsListView.LayoutParams(
                                AbsListView.LayoutParams.MATCH_PARENT,
                                AbsListView.LayoutParams.WRAP_CONTENT);
                        allResultHeader.setLayoutParams(headerLayoutParams);
                        allResultHeader.setJoinClickListener(joinClickListener);
                        allResultHeader.setTotalCountClickListener(new AllResultHeaderListener(this));
                    }
                    resultListView.addHeaderView(allResultHeader);
                    allResultHeader.setGroups(groupInfos);
                }
                obj = hashMap.get("key_noteinfos_data");
                ArrayList<NoteInfo> noteInfos = null;
                if (obj != null && obj instanceof ArrayList) {
                    noteInfos = (ArrayList<NoteInfo>) obj;
                }
                noteResultAdapter.setData(noteInfos);
                resultListView.setAdapter(noteResultAdapter);
                // The empty view appears when no notes came back, even if the header shows groups.
                if (noteResultAdapter.isEmpty()) {
                    setViewVisible(R.id.result_empty_data_view);
                }
                // A new result set always starts in the all-results mode.
                displayMode = 0;

                lastSearchKeyword = responseKey;
            }
        }
    }

    /**
     * The new page is added to the adapter's current list in place; when the adapter has no list
     * yet, the page becomes its data. Example: 20 shown notes plus a page of 20 give 40 rows.
     */
    final void appendNoteResults(Message msg) {
        if (msg.obj != null && msg.obj instanceof HashMap
                && noteResultAdapter != null && groupResultAdapter != null
                && resultListView != null) {
            HashMap<String, ?> hashMap = (HashMap<String, ?>) msg.obj;
            String responseKey = String.valueOf(hashMap.get("key_search_key_word"));
            if (searchKeyword == null || searchKeyword.equals(responseKey)) {
                Object obj = hashMap.get("key_noteinfos_data");
                ArrayList<NoteInfo> noteInfos = null;
                if (obj != null && obj instanceof ArrayList) {
                    noteInfos = (ArrayList<NoteInfo>) obj;
                }
                ArrayList<NoteInfo> list = noteResultAdapter.getData();
                if (list != null) {
                    if (noteInfos != null) {
                        list.addAll(noteInfos);
                    }
                    noteInfos = list;
                }
                noteResultAdapter.setData(noteInfos);
                noteResultAdapter.notifyDataSetChanged();
                displayMode = 0;

                lastSearchKeyword = responseKey;
            }
        }
    }

    /**
     * An empty array keeps the hot words already shown. Null or empty words are skipped, and each
     * word is stored as its view's tag for HotwordClickListener.
     */
    final void showHotwords(Message msg) {
        if (hotwordContainer != null && msg.obj != null && msg.obj instanceof String[]) {
            String[] words = (String[]) msg.obj;
            if (words.length != 0) {
                hotwordContainer.removeAllViews();
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                Resources resources = getResources();
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        resources.getDimensionPixelSize(R.dimen.carfriends_search_hotwords_item_height));
                for (String word : words) {
                    if (word != null && !TextUtils.isEmpty(word)) {
                        TextView hotword = (TextView) inflater.inflate(R.layout.carfriends_search_hotword_item, null);
                        hotword.setText(word);
                        hotword.setTag(word);
                        hotword.setOnClickListener(hotwordClickListener);
                        hotwordContainer.addView(hotword, layoutParams);
                    }
                }
            }
        }
    }

    // Re-issues the pending requests and repeats the current search, if any
    @Override
    public void retryRequest() {
        if (searchDataManager != null) {
            searchDataManager.retryFailedRequests();
            // Unlike performSearch this ignores lastSearchKeyword, so the current keyword is
            // always sent again.
            if (searchKeyword != null && !TextUtils.isEmpty(searchKeyword)) {
                searchDataManager.search(searchKeyword);
                setViewHidden(R.id.result_empty_data_view);
                setViewHidden(R.id.result_no_data_view);
                setViewHidden(R.id.result_listview);
                setViewHidden(R.id.result_list_loading_progressbar);
                setViewVisible(R.id.result_loading_progressbar);
            }
        }
    }

    /**
     * Only GONE views are made visible; an INVISIBLE view is left as it is.
     */
    private void setViewVisible(int id) {
        View view = findViewById(id);
        if (view != null && view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only VISIBLE views are set to GONE; an INVISIBLE view is left as it is.
     */
    private void setViewHidden(int id) {
        View view = findViewById(id);
        if (view != null && view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }
    }

    private boolean isViewVisible(int id) {
        View view = findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onBackPressed() {
        // Back steps through the screens: the group list returns to all results, all results
        // return to hot words, history returns to hot words, and only otherwise does the screen
        // close.
        if (isViewVisible(R.id.search_result_layout)) {
            if (displayMode == 0) {
                setViewHidden(R.id.search_result_layout);
                setViewVisible(R.id.search_hotword_layout);
                return;
            }
            if (displayMode == 1 && resultListView != null) {
                resultListView.setAdapter(null);
                resultListView.addHeaderView(allResultHeader);
                resultListView.setAdapter(noteResultAdapter);
                displayMode = 0;
                return;
            }
        }
        if (isViewVisible(R.id.search_history_layout)) {
            setViewHidden(R.id.search_history_layout);
            setViewVisible(R.id.search_hotword_layout);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Nulling the manager and releasing its instance means the next search screen gets a fresh
        // one.
        handler = null;

        searchDataManager = null;
        SearchDataManager.releaseInstance();
    }

    /**
     * A tapped hot word is searched.
     */
    static class HotwordClickListener implements View.OnClickListener {

        private final CarfriendsSearchActivity activity;

        HotwordClickListener(CarfriendsSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof String) {
                activity.fillKeyword((String) tag);
            }
        }
    }

    /**
     * When the note results stop at their last row, the next page of notes loads, one page at a
     * time.
     */
    static class ImageLoadListener implements AbsListView.OnScrollListener {

        private final CarfriendsSearchActivity activity;

        ImageLoadListener(CarfriendsSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // More notes load only when scrolling stops in all-results mode, more pages exist, the
            // last row (header included in getCount) is visible and no load is running. The footer
            // spinner serves as the running flag and is hidden by the more-success or more-failed
            // message.
            if (scrollState == SCROLL_STATE_IDLE && activity.displayMode == 0
                    && activity.searchDataManager != null && activity.searchDataManager.hasMoreNotes()
                    && view.getLastVisiblePosition() >= view.getCount() - 1
                    && !activity.isViewVisible(R.id.result_list_loading_progressbar)) {
                activity.searchDataManager.loadMoreNotes();
                activity.setViewVisible(R.id.result_list_loading_progressbar);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    /**
     * The join button of a found group joins it, for a signed-in user.
     */
    static class GroupJoinClickListener implements View.OnClickListener {

        private final CarfriendsSearchActivity activity;

        GroupJoinClickListener(CarfriendsSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            // Untagged views, a destroyed screen and a failed checkToken all leave the tap without
            // effect.
            if (!(tag instanceof GroupInfo) || activity.searchDataManager == null || !activity.checkToken()) {
                return;
            }
            activity.searchDataManager.joinOrQuit((GroupInfo) tag);
        }
    }

    /**
     * The on-screen back arrow behaves exactly like the system back key.
     */
    static class BackClickListener implements View.OnClickListener {

        private final CarfriendsSearchActivity activity;

        BackClickListener(CarfriendsSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.onBackPressed();
        }
    }

    /**
     * A tap on the search field shows the keywords searched before, if any.
     */
    static class SearchEditClickListener implements View.OnClickListener {

        private final CarfriendsSearchActivity activity;

        SearchEditClickListener(CarfriendsSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // With an empty history the tap changes nothing.
            if (activity.historyAdapter != null && activity.historyAdapter.getCount() > 0) {
                activity.setViewHidden(R.id.search_hotword_layout);
                activity.setViewHidden(R.id.search_result_layout);
                activity.setViewVisible(R.id.search_history_layout);
            }
        }
    }

    /**
     * The keyboard's search (or enter) key searches the field's text.
     */
    static class EditorActionListener implements TextView.OnEditorActionListener {

        private final CarfriendsSearchActivity activity;

        EditorActionListener(CarfriendsSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Either the keyboard's search action or a hardware Enter key-down triggers the
            // search; returning true consumes the event.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN)) {
                KeyboardUtils.hideKeyboard(activity);
                activity.performSearch();
                return true;
            }
            return false;
        }
    }

    /**
     * A tapped keyword of the history is searched again.
     */
    static class HistoryItemClickListener implements AdapterView.OnItemClickListener {

        private final CarfriendsSearchActivity activity;

        HistoryItemClickListener(CarfriendsSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItemAtPosition takes list headers into account, so the position maps to the right
            // keyword.
            Object item = parent.getItemAtPosition(position);
            if (item instanceof String) {
                activity.fillKeyword((String) item);
            }
        }
    }

    /**
     * Clears the history and goes back to the hot words.
     */
    static class RemoveAllClickListener implements View.OnClickListener {

        private final CarfriendsSearchActivity activity;

        RemoveAllClickListener(CarfriendsSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (activity.searchDataManager != null) {
                activity.searchDataManager.clearHistory();
            }
            activity.setViewHidden(R.id.search_history_layout);
            activity.setViewVisible(R.id.search_hotword_layout);
        }
    }

    /**
     * Retry button of the no-data view shown after a failed search.
     */
    static class NoDataRetryListener implements View.OnClickListener {

        private final CarfriendsSearchActivity activity;

        NoDataRetryListener(CarfriendsSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.retryRequest();
        }
    }

    /**
     * The refresh button of the empty-results view retries in the same way as the no-data view.
     */
    static class EmptyRefreshClickListener extends NoDataRetryListener {

        EmptyRefreshClickListener(CarfriendsSearchActivity activity) {
            super(activity);
        }
    }

    /**
     * A tapped note opens the note, a tapped group its notes.
     */
    static class ResultItemClickListener implements AdapterView.OnItemClickListener {

        private final CarfriendsSearchActivity activity;

        ResultItemClickListener(CarfriendsSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Notes come from the all-results list; groups only from the group list of mode 1,
            // since the header rows handle their own taps.
            Object item = parent.getItemAtPosition(position);
            if (item instanceof NoteInfo) {
                CarfriendsLauncher.openNote(activity, ((NoteInfo) item).getId());
            } else if (item instanceof GroupInfo) {
                CarfriendsLauncher.openGroup(activity, ((GroupInfo) item).getId());
            }
        }
    }

    /**
     * The total line under the first groups shows every group found (display mode 1).
     */
    static class AllResultHeaderListener implements View.OnClickListener {

        private final CarfriendsSearchActivity activity;

        AllResultHeaderListener(CarfriendsSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            ListView listView = activity.resultListView;
            if (listView == null || activity.groupResultAdapter == null) {
                return;
            }
            // The header is removed while no adapter is set. Back in mode 1 puts the header and
            // the note adapter back.
            listView.setAdapter(null);
            if (activity.allResultHeader != null) {
                listView.removeHeaderView(activity.allResultHeader);
            }
            listView.setAdapter(activity.groupResultAdapter);
            activity.groupResultAdapter.notifyDataSetChanged();
            // The empty view may still be showing from a search with no notes, so it is hidden
            // over the group list.
            activity.setViewHidden(R.id.result_empty_data_view);
            activity.displayMode = 1;
        }
    }

    /**
     * Answers of SearchDataManager and the operations of the car-friends screens.
     */
    static class SearchHandler extends Handler {

        private final CarfriendsSearchActivity activity;

        SearchHandler(CarfriendsSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Answers that arrive after the screen was destroyed are dropped.
            if (activity.destroyed) {
                return;
            }
            switch (msg.what) {
                case CarfriendsNetController.MSG_HISTORY:
                    activity.showHistory(msg);
                    break;
                case CarfriendsNetController.MSG_HOTWORDS_SUCCESS:
                    activity.setViewHidden(R.id.hotword_loading_progressbar);
                    activity.showHotwords(msg);
                    break;
                case CarfriendsNetController.MSG_HOTWORDS_FAILED:
                    activity.setViewHidden(R.id.hotword_loading_progressbar);
                    break;
                case CarfriendsNetController.MSG_LOAD_SUCCESS:
                    activity.setViewHidden(R.id.result_loading_progressbar);
                    // The list is made visible before it is filled, so an empty result still shows
                    // the empty view over it.
                    activity.setViewVisible(R.id.result_listview);
                    activity.showSearchResults(msg);
                    break;
                case CarfriendsNetController.MSG_LOAD_FAILED:
                    activity.setViewHidden(R.id.result_loading_progressbar);
                    // The no-data view offers a retry that calls retryRequest.
                    activity.setViewVisible(R.id.result_no_data_view);
                    NetErrorHandler.handleError(activity.getApplicationContext(), msg.obj);
                    break;
                case CarfriendsNetController.MSG_MORE_SUCCESS:
                    activity.setViewHidden(R.id.result_list_loading_progressbar);
                    activity.appendNoteResults(msg);
                    break;
                case CarfriendsNetController.MSG_MORE_FAILED:
                    activity.setViewHidden(R.id.result_list_loading_progressbar);
                    NetErrorHandler.handleError(activity.getApplicationContext(), msg.obj);
                    break;
                case CarfriendsNetController.MSG_OPERATE_START:
                    activity.handleGroupResult(msg);
                    break;
                case CarfriendsNetController.MSG_OPERATE_SUCCESS:
                    activity.handleJoinQuitResult(msg, true);
                    break;
                case CarfriendsNetController.MSG_OPERATE_FAILED:
                    activity.handleJoinQuitResult(msg, false);
                    break;
            }
        }
    }
}
