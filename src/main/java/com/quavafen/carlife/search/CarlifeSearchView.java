/*
 * A full-screen search overlay that shows past searches while the box is empty and live
 * suggestions while the user types. Each edit starts a SearchService lookup with this view as the
 * callback; onLoaded swaps the suggestion list in, and onEmpty brings history back. Picking a row
 * or pressing the keyboard's search key saves the term to history, reports it through
 * SearchListener.onSearch and hides the overlay. History is kept in one SharedPreferences string
 * joined by "@&", with the newest term first. Showing the view through setVisibility refreshes
 * history and raises the keyboard; hiding it lowers the keyboard and reports the box text through
 * onDismiss.
 */
package com.quavafen.carlife.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavafen.carlife.bean.ListEntry;
import com.quavafen.carlife.net.SearchService;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.quavafen.R;
import com.quavafen.view.component.SearchEditText;

import java.util.ArrayList;

public class CarlifeSearchView extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, SearchService.SearchResultCallback {

    /**
     * Joins history terms into one stored string, newest first, e.g. "c@&a@&b".
     */
    private static final String HISTORY_SEPARATOR = "@&";
    private SearchEditText searchEdit;
    private View backButton;

    private ListView historyList;
    /**
     * The last list read from preferences; history row clicks index into it, so it must match what
     * historyAdapter shows.
     */
    private String[] historyArray;
    private SearchHistoryAdapter historyAdapter;
    private SharedPreferences sharedPreferences;
    private TextView clearHistoryFooter;
    private SearchListener searchListener;//主搜索监听

    private ListView associateList;
    private SearchSuggestionAdapter associateAdapter;

    public CarlifeSearchView(Context context) {
        super(context);
        initView();
    }

    public CarlifeSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Mode 0 is MODE_PRIVATE; the file name and the key inside it are the same string.
        sharedPreferences = getContext().getSharedPreferences("serach_history", 0);
        inflate(getContext(), R.layout.carlife_searchview, this);
        // Setting a listener, even null, makes the overlay clickable, so taps on its blank areas
        // do not reach the views beneath it.
        setOnClickListener(null);
        searchEdit = (SearchEditText) findViewById(R.id.search_edit);
        searchEdit.setOnEditorActionListener(this);

        backButton = findViewById(R.id.search_back);
        backButton.setOnClickListener(this);

        historyList = (ListView) findViewById(R.id.search_history);
        historyList.setOnItemClickListener(this);

        historyAdapter = new SearchHistoryAdapter(getContext());
        associateList = (ListView) findViewById(R.id.search_associate);
        associateAdapter = new SearchSuggestionAdapter(getContext());
        associateList.setAdapter(associateAdapter);
        associateList.setOnItemClickListener(this);

        searchEdit.addTextChangedListener(textWatcher);

        clearHistoryFooter = new TextView(getContext());
        clearHistoryFooter.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(50f)));
        clearHistoryFooter.setGravity(Gravity.CENTER);
        clearHistoryFooter.setTextColor(getResources().getColor(R.color.dock_text_color));
        clearHistoryFooter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        clearHistoryFooter.setText(R.string.clear_search_history);
        clearHistoryFooter.setOnClickListener(this);
        // The footer is added before setAdapter, which older Android releases require for footers.
        historyList.addFooterView(clearHistoryFooter);

        historyList.setAdapter(historyAdapter);
    }

    /**
     * Hides the history list when nothing is stored, and gives the adapter the same array that row
     * clicks index into.
     */
    private void refreshHistory() {
        historyArray = getHistorys();
        if (historyArray == null) {
            historyList.setVisibility(View.GONE);
        } else {
            historyList.setVisibility(View.VISIBLE);
        }
        historyAdapter.setItems(historyArray);
        historyAdapter.notifyDataSetChanged();
    }
    
    public void setSeachEntity(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    /**
     * Returns null, not an empty array, when nothing is stored; "a@&b" gives ["a","b"].
     */
    private String[] getHistorys() {
        String history = sharedPreferences.getString("serach_history", "");
        return !history.isEmpty() ? history.split(HISTORY_SEPARATOR) : null;
    }

    /**
     * Empty terms are dropped; commit writes synchronously, so the next getHistorys call sees the
     * new string.
     */
    private void saveHistory(String history) {
        if (TextUtils.isEmpty(history)) {
            return;
        }
        String oldHistory = sharedPreferences.getString("serach_history", "");
        String newHistory;
        if (!oldHistory.isEmpty()) {
            newHistory = mergeHistory(oldHistory, history);
        } else {
            newHistory = history;
        }
        sharedPreferences.edit().putString("serach_history", newHistory).commit();
    }

    /**
     * Worked example: with old "a@&b" and term "b", b matches and moves to the front, and the loop
     * yields "b@&a@&"; split drops the trailing empty piece, so it reads back as ["b","a"]. A new
     * term "c" is simply prepended, giving "c@&a@&b".
     */
    private String mergeHistory(String oldHistory, String history) {
        String[] oldArray = oldHistory.split(HISTORY_SEPARATOR);
        ArrayList<String> newArray = new ArrayList<String>();
        boolean contain = false;
        for (String old : oldArray) {
            if (old.equals(history)) {
                contain = true;
                newArray.add(0, old);
            } else {
                newArray.add(old);
            }
        }
        String newHistory = "";
        if (contain) {
            for (int i = 0; i < newArray.size(); i++) {
                newHistory += newArray.get(i);
                if (i < newArray.size()) {
                    newHistory += HISTORY_SEPARATOR;
                }
            }
        } else {
            newHistory = history + HISTORY_SEPARATOR + oldHistory;
        }
        return newHistory;
    }

    /**
     * Clears every key in this preferences file, not only the history key.
     */
    private void clearHistory() {
        sharedPreferences.edit().clear().commit();
    }

    /**
     * Resets the panel to its history state before the listener runs, so reopening starts from
     * history rather than old suggestions.
     */
    private void performSearch(String history) {
        if(historyList.getVisibility() != VISIBLE){
            historyList.setVisibility(VISIBLE);

        }

        if(associateList.getVisibility() != GONE){
            associateList.setVisibility(GONE);
        }
        if (searchListener != null) {
            searchListener.onSearch(history);
        }
    }
    
    @Override
    public void onClick(View v) {
        if (v == clearHistoryFooter) {
            clearHistory();
            refreshHistory();
        } else if (backButton == v) {
            // Goes through the overridden setVisibility, so the keyboard is hidden and onDismiss
            // fires.
            setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == historyList) {
            // Position indexes historyArray as last refreshed; saving moves the chosen term to the
            // front.
            saveHistory(historyArray[position]);
            performSearch(historyArray[position]);
        } else if (parent == associateList) {
            ListEntry entry = associateAdapter.getSuggestion(position);
            saveHistory(entry.getName());
            performSearch(entry.getName());
        }
        // Both branches end by hiding the overlay, which also calls onDismiss after onSearch.
        setVisibility(View.GONE);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is consumed; returning false for other actions leaves default IME
        // handling in place. The listener gets onSearch before the term is saved, and onDismiss
        // after.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            performSearch(v.getText().toString());
            saveHistory(v.getText().toString());
            setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    @Override
    public void setVisibility(int visibility) {
        if(visibility == View.VISIBLE){
            searchEdit.setFocusable(true);
            searchEdit.requestFocus();
            refreshHistory();
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard state rather than forcing it open.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }else{
            // Any value other than VISIBLE, including INVISIBLE, hides the keyboard and reports
            // the current text through onDismiss.
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
            if (searchListener != null) {
                searchListener.onDismiss(searchEdit.getText().toString());
            }
        }
        super.setVisibility(visibility);
    }

    @Override
    public void onLoaded(ArrayList<ListEntry> suggestions, int requestId) {
        // An empty result changes nothing and leaves whichever list was showing; requestId is not
        // read. History becomes INVISIBLE, so it keeps its layout space.
        if(!suggestions.isEmpty()){
            associateList.setVisibility(VISIBLE);
            historyList.setVisibility(INVISIBLE);
            associateAdapter.setSuggestions(suggestions);
            associateAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onEmpty() {
        // History comes back only when it has rows, so an empty store leaves the panel blank.
        if(historyList.getVisibility() != VISIBLE && historyAdapter.getCount()!= 0) {
            historyList.setVisibility(VISIBLE);
        }
        associateList.setVisibility(INVISIBLE);
    }

    /**
     * Offers the given keywords in the suggestion list, each as a suggestion of its own.
     */
    public void setKeywords(ArrayList<String> keywords) {
        // Goes through onLoaded, so an empty keyword list leaves the panel as it is.
        ArrayList<ListEntry> entries = new ArrayList<ListEntry>();
        for (String keyword : keywords) {
            ListEntry entry = new ListEntry();
            entry.setFirst(keyword);
            entries.add(entry);
        }
        onLoaded(entries, entries.size());
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every non-empty edit starts a fresh lookup; clearing the box shows history again.
            if (TextUtils.isEmpty(s)) {
                onEmpty();
            } else {
                new SearchService().search(s.toString(), CarlifeSearchView.this);
            }
        }
    };

    /**
     * onSearch gets the chosen term; onDismiss gets whatever text is in the box when the overlay
     * hides.
     */
    public interface SearchListener {
        // 查询
        void onSearch(String keyword);
        // 隐藏
        void onDismiss(String preKeyword);
    }
}
