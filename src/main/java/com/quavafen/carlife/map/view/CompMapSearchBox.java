/*
 * Builds a search box from an inflated layout, combining an input field, a suggestion list and a
 * search-history list. Typing sends SDK suggestion requests scoped to cityName. Results are kept
 * only if their city contains cityName, then shown in the tips list, while empty input shows the
 * history held by the SearchHistory controller. Picking a tip or history entry fills the input and
 * reports the keyword through SearchKeyCallback, and an IME search action reports a submit.
 * suppressSuggest makes one programmatic text change skip the suggestion request. Suggestions need
 * setCityName and history needs setSearchHistoryController before they appear.
 */
package com.quavafen.carlife.map.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.quavafen.carlife.map.marker.SearchHistory;
import com.quavafen.carlife.search.SearchHistoryAdapter;
import com.quavafen.quavafen.R;
import com.quavafen.util.display.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class CompMapSearchBox extends LinearLayout implements MapSearchTipListItem.TipClickListener{
	/**
	 * Null after release; the text watcher checks this before each request.
	 */
	private SuggestionSearch suggestionSearch;
	/**
	 * Stays null until a non-empty name is set, and while it is null no suggestion is requested.
	 */
	private String cityName;
	private ListView historyListView;
	private MapSearchTipAdapter tipAdapter;
	private SearchHistoryAdapter historyAdapter;
	private TextView clearHistoryView;
	private EditText searchInput = null;
	private ListView tipsListView;
	/**
	 * A one-shot flag. It is set just before a programmatic setText, and the next onTextChanged
	 * takes the else branch and resets it to false.
	 */
	private boolean suppressSuggest = false;
	private SearchKeyCallback searchKeyCallback;
	private SearchHistory historyController;
	
	public CompMapSearchBox(Context context) {
		this(context, null);
	}

	public CompMapSearchBox(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CompMapSearchBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	/**
	 * Null or empty input is ignored, so the earlier city is kept.
	 */
	public void setCityName(String city) {
		if (city != null && !city.equals("")) {
			this.cityName = city;
		}
	}
	
	/**
	 * Must be called after construction, because historyListView is found in initViews. Each call
	 * builds a new adapter from the controller's current entries.
	 */
	public void setSearchHistoryController(SearchHistory controller) {
		this.historyController = controller;
		historyAdapter = new SearchHistoryAdapter(getContext());
		historyListView.setAdapter(historyAdapter);
		historyAdapter.setItems(historyController.getEntries());
		historyAdapter.notifyDataSetChanged();
	}

	public String getCityName() {
		return cityName;
	}

	
	public void setSearchKeyCallBack(SearchKeyCallback keyCallback) {
	    searchKeyCallback = keyCallback;
	}
	
	/**
	 * Destroys the suggestion search and detaches the history adapter; the tips adapter stays
	 * attached.
	 */
	public void release() {
	    if (suggestionSearch != null) {
	    	suggestionSearch.destroy();
	    	suggestionSearch = null;
	    }
	    historyListView.setAdapter(null);
	    historyAdapter = null;
	}
	
	
	// *****************Initialize ***********************
	private void initView(Context context) {
		// Inflation must come first, because initViews finds its children in the inflated layout.
		LayoutInflater.from(context).inflate(R.layout.map_search_box, this);
		initSuggestionSearch();
		initViews();
	}

	private void initSuggestionSearch() {
		suggestionSearch = SuggestionSearch.newInstance();
		suggestionSearch.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
			@Override
			public void onGetSuggestionResult(SuggestionResult result) {
				// A null or empty result leaves the tips list exactly as it was.
				if ((result != null)
						&& (result.getAllSuggestions() != null)
						&& !result.getAllSuggestions().isEmpty()) {
					// The list is shown before filtering and hidden again below if nothing passes.
					tipsListView.setVisibility(VISIBLE);
					tipAdapter.clearSuggestions();
					tipAdapter.setKeyword(searchInput.getText().toString());
					List<SuggestionResult.SuggestionInfo> filtersResult = new ArrayList<SuggestionResult.SuggestionInfo>();
					for (SuggestionResult.SuggestionInfo info : result
							.getAllSuggestions()) {
						if (!TextUtils.isEmpty(info.key)
								&& !TextUtils.isEmpty(info.city)) {
							// Keeps only entries whose city contains cityName. For example, with
							// cityName "Shanghai", a suggestion in "Shanghai City" is kept and one
							// in another city is dropped.
							if (info.city.contains(cityName)) {
								filtersResult.add(info);
							}
						}
					}

					// The input may have been cleared while the request was in flight, so the tips
					// are hidden rather than shown for stale text.
					if (filtersResult.isEmpty()
							|| searchInput.getText().toString().isEmpty()) {
						tipsListView.setVisibility(GONE);
					} else {
						tipAdapter.addSuggestions(filtersResult);
						tipAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	private void initViews() {
		tipsListView = (ListView) findViewById(R.id.map_location_search_auto_tips_list);
		tipAdapter = new MapSearchTipAdapter(getContext(), this);
		tipsListView.setAdapter(tipAdapter);
		tipsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tips are cleared before the text is set, and suppressSuggest stops the new
				// text from sending another request.
				String keyword = tipAdapter.getSuggestion(position).key;
				tipAdapter.clearSuggestions();
				tipAdapter.notifyDataSetChanged();

				notifyKeywordSelected(keyword);
	
				suppressSuggest = true;
				searchInput.setText(keyword);
				searchInput.setSelection(keyword.length());
				hideKeyboard(getContext());
			}
		});
		
		tipsListView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard(getContext());
				// Returning false lets the list still scroll and handle item clicks after the
				// keyboard is hidden.
				return false;
			}
		});

		searchInput = (EditText) findViewById(R.id.map_location_search_input_edittext);
		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// The else branch covers empty text, a suppressed change and a missing city. Only
				// empty text brings history back.
				if (s != null && !s.toString().isEmpty()
						&& !suppressSuggest && cityName != null) {
					hideHistory();
					String keyword = s.toString().trim();
					if (suggestionSearch != null) {
						suggestionSearch.requestSuggestion(
								new SuggestionSearchOption().keyword(keyword).city(cityName));
						tipsListView.setAdapter(tipAdapter);
					}
				} else {
					hideTips();
					suppressSuggest = false;
					if (s == null || s.toString().isEmpty()) {
						showHistory();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean result = false;
				// A null event returns false and leaves the action to default handling, as does
				// any event other than key-down.
				if ((event != null)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					if ((actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
							|| actionId == EditorInfo.IME_ACTION_GO
							|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED || event
							.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
						String keyword = searchInput.getText().toString();
						if (keyword != null) {
							keyword = keyword.trim();
						}
						if (!TextUtils.isEmpty(keyword)) {
						    if (searchKeyCallback != null) {
						        // Passes null as the result list together with the trimmed
						        // keyword.
						        searchKeyCallback.onSearchSubmitted(null, keyword);
						    }
							hideTips();
							hideKeyboard(getContext());
						}
						// The key is consumed even when the trimmed keyword is empty, so nothing
						// is submitted.
						result = true;
					}
				}
				return result;
			}
		});
		searchInput.setOnFocusChangeListener(createFocusListener());

		historyListView = (ListView) findViewById(R.id.search_history);
		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The position indexes the controller's entries directly. Since
						// suppressSuggest is not set, the setText below requests suggestions and
						// hides the history.
						String key = (String) historyController.getEntries().get(
								position);
						notifyKeywordSelected(key);

						searchInput.setText(key);
						searchInput.setSelection(key.length());
					}
				});

		// The clear-history footer is built in code: 50 dp tall, centred text.
		clearHistoryView = new TextView(getContext());
		clearHistoryView.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, DensityUtils.dip2px(50)));
		clearHistoryView.setGravity(Gravity.CENTER);
		clearHistoryView.setTextColor(getResources().getColor(R.color.dock_text_color));
		clearHistoryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		clearHistoryView.setText(R.string.clear_search_history);
		clearHistoryView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clears the stored entries and hides the list. showHistory keeps it
						// hidden while the controller has no entries.
						historyController.clearAll();
						historyListView.setVisibility(View.GONE);
						historyAdapter.notifyDataSetChanged();
					}
				});
		historyListView.addFooterView(clearHistoryView);
	}

	/**
	 * Needs a controller with at least one entry, and does nothing if the list is already visible.
	 */
	private void showHistory() {
		if (historyListView.getVisibility() != VISIBLE
				&& historyController != null
				&& !historyController.getEntries().isEmpty()) {
			historyListView.setVisibility(VISIBLE);
		}
	}

	private void hideHistory() {
		if (historyListView.getVisibility() != GONE) {
			historyListView.setVisibility(GONE);
		}
	}

	private OnFocusChangeListener createFocusListener() {
		return new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText edit = (EditText) v;
				// Only gaining focus with empty text shows history; losing focus hides nothing.
				if (hasFocus && edit.getText().toString().isEmpty()) {
					showHistory();
				}
			}
		};
	}
	
	public void hideTips() {
		tipsListView.setVisibility(GONE);
		tipAdapter.clearSuggestions();
		tipAdapter.notifyDataSetChanged();
	}
	
    // At least one shown return true.
    public boolean dismissIfShowing() {
        // If either list is visible, collapse hides both tips and history and dismisses the
        // keyboard.
        boolean isShown = false;
        if (tipsListView.getVisibility() == View.VISIBLE
                || historyListView.getVisibility() == View.VISIBLE) {
            isShown = true;
            collapse();
        }
        return isShown;
    }
    
    public BaseAdapter getHistoryAdapter() {
		return historyAdapter;
	}

	private void notifyKeywordSelected(String keyword) {
		if (searchKeyCallback != null) {
		    Log.w("mapsearch2", "=========keyword=" + keyword);
			searchKeyCallback.onKeywordSelected(keyword);
		}
	}
	
   /**
    * After hiding the keyboard, focus is requested on this layout and then cleared from the input.
    */
   public void hideKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        requestFocus();
        requestFocusFromTouch();
        searchInput.clearFocus();
    }
   
   public void collapse() {
       hideKeyboard(getContext());
       hideTips();
       hideHistory();
   }
   
   public interface SearchKeyCallback {
       void onSearchSubmitted(ArrayList<SuggestionResult.SuggestionInfo> searchResult, String key);

       void onKeywordSelected(String keyword);

       void registerSensor();
   }

    @Override
    public void setSearchText(String keyword) {
        searchInput.setText(keyword);
        searchInput.setSelection(keyword.length());
    }
}
