/*
 * Lets the user pick a province from a grouped, searchable list and returns it as the activity
 * result. onCreate registers a handler with the shared ProvinceChooseController, shows a loading
 * dialog and asks the controller to load provinces. The handler later passes them to
 * showProvinces, which sorts them by code and builds groups in this order: current location, hot
 * provinces, then one group per first letter of the code. The search, index, scroll, click and
 * location listeners reach the activity through weak references and use its shared groups, adapter
 * and views. onDestroy releases the controller and nulls those fields, and several listeners check
 * for those nulls.
 */
package com.quavafen.carlife.violate.province;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavafen.base.activity.BaseDialogActivity;
import com.quavafen.carlife.view.CityListIndexBar;
import com.quavafen.carlife.violate.data.ProvinceInfo;
import com.quavafen.chaweizhang.R;
import com.quavafen.location.controller.LocationManager;
import com.quavafen.location.controller.LocationResult;
import com.quavafen.view.component.CompActionBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 城市查询选择界面
 *
 */
public class ProvinceChooseActivity extends BaseDialogActivity {

	/**
	 * Extra key under which the chosen ProvinceInfo is placed in the result intent.
	 */
	public static final String KEY_SELECT_PROVINCE = "key_select_province";

	private CompActionBar actionBar;
	private EditText searchView;
	private CityListIndexBar indexBar;
	/**
	 * Package-visible, like the fields below, so the static listener classes can reach them.
	 */
	ListView listView;
	TextView dialogText;

	ProvinceListAdapter adapter;

	// 基本数据，组织成ListView形式
	ProvinceListAdapter.ProvinceGroup currentCityGroup;
	/**
	 * The full, unfiltered group list. filterProvinces builds filtered copies from it, and shows
	 * this list itself when the filter is empty.
	 */
	ArrayList<ProvinceListAdapter.ProvinceGroup> groups;

	int selectedIndex;

	private ProvinceChooseController dataManager;
	private Handler handler;

	private ArrayList<ProvinceInfo> provinces;

	/**
	 * The order of these names sets the order of the hot group.
	 */
	private static final ArrayList<String> PROVINCE_NAMES = new HotProvinceNames();

	/**
	 * Kept in a field so onDestroy can remove this same instance from the search view.
	 */
	private TextWatcher searchWatcher = new SearchTextWatcher(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carlife_province_choose_layout);

		// Pairs with releaseInstance in onDestroy.
		dataManager = ProvinceChooseController.getInstance(getApplicationContext());

		// The handler is registered before initViews calls loadProvinces, so the loaded message
		// has a receiver.
		initHandler();

		initViews();
	}

	private void initViews() {
		actionBar = (CompActionBar) findViewById(R.id.titlebar);
		actionBar.setUpDefaultToBack(this);

		searchView = (EditText) findViewById(R.id.search);

		listView = (ListView) findViewById(R.id.list);
		indexBar = (CityListIndexBar) findViewById(R.id.indexbar);
		dialogText = (TextView) findViewById(R.id.dialog);
		indexBar.setTextView(dialogText);
		indexBar.setOnTouchingLetterChangedListener(new ProvinceIndexListener(this));

		searchView.addTextChangedListener(searchWatcher);
		listView.setOnScrollListener(new ProvinceScrollListener(this));
		listView.setOnItemClickListener(new ProvinceItemClickListener(this));

		groups = new ArrayList<ProvinceListAdapter.ProvinceGroup>();
		adapter = new ProvinceListAdapter(getApplicationContext(), groups);
		listView.setAdapter(adapter);

		setDialogMessage(getString(R.string.progress_text));

		showLoadingDialog();

		dataManager.loadProvinces();
	}

	final void showProvinces(ArrayList<ProvinceInfo> provinces) {
		// Returns early if onDestroy has already nulled groups and adapter.
		if (provinces == null || groups == null || adapter == null) {
			return;
		}

		this.provinces = provinces;

		// Sorts the given list in place by code. The letter grouping below depends on this order.
		Collections.sort(this.provinces, new ProvinceInfoComparator());

		groups.clear();

		// 添加当前城市
		currentCityGroup = new ProvinceListAdapter.ProvinceGroup(
				getString(R.string.carlife_violate_province_choose_cur));

		LocationManager manager = LocationManager.getInstance(this);

		// A last known location fills the current group at once. LocationUpdateCallback may fill
		// it later if it is still empty.
		LocationResult result = manager.getLastLocation();
		if (result != null) {
			String cityName = result.getProvince();
			ProvinceInfo info = findProvinceByName(cityName);
			if (info != null) {
				currentCityGroup.addProvince(info);
			}
		}

		groups.add(currentCityGroup);

		manager.requestLocation(new LocationUpdateCallback(this));

		// 添加热门城市
		ProvinceListAdapter.ProvinceGroup hotGroup = new ProvinceListAdapter.ProvinceGroup(
				CityListIndexBar.indexLetters[0]);
		// Each hot name adds at most one province: the first in code order whose name contains it.
		// Names with no match add nothing.
		for (String provinceName : PROVINCE_NAMES) {
			if (provinceName == null || TextUtils.isEmpty(provinceName)) {
				continue;
			}
			for (ProvinceInfo p : this.provinces) {
				if (p == null) {
					continue;
				}
				if (p.getName().contains(provinceName)) {
					hotGroup.addProvince(p);
					break;
				}
			}
		}
		groups.add(hotGroup);

		// 添加其它城市
		ProvinceListAdapter.ProvinceGroup group = null;
		String head = null;
		for (ProvinceInfo p : this.provinces) {
			// Since the list is sorted by code, each first letter forms one run: codes starting A,
			// A, B give groups A and B. group is set on the first pass, because head starts null
			// and never equals head2.
			String head2 = p.getCode().substring(0, 1);
			if (!head2.equals(head)) {
				head = head2;
				group = new ProvinceListAdapter.ProvinceGroup(head.toUpperCase());
				groups.add(group);
			}
			group.addProvince(p);
		}

		// A province can appear twice: once in the current or hot group and once in its letter
		// group.
		adapter.setGroups(groups);
	}

	private void initHandler() {
		handler = new ProvinceLoadHandler(this);
		dataManager.setHandler(handler);

	}

	final ProvinceInfo findProvinceByName(String cityName) {
		if (provinces == null || cityName == null || TextUtils.isEmpty(cityName)) {
			return null;
		}

		for (ProvinceInfo p : provinces) {
			if (p == null) {
				continue;
			}
			// Matches when the located name contains a province's name, so a longer name from the
			// location service still finds it. The first match in code order wins.
			if (cityName.contains(p.getName())) {
				return p;
			}
		}

		return null;
	}

	final void filterProvinces(String filter) {
		if (groups == null || adapter == null) {
			return;
		}

		// A province matches on its abbreviation, its name, or its code against the upper-cased
		// filter, e.g. "b" matches codes containing "B". Each filtered group keeps its title, and
		// groups left empty are dropped.
		ArrayList<ProvinceListAdapter.ProvinceGroup> filteredGroups = new ArrayList<ProvinceListAdapter.ProvinceGroup>();

		if (filter != null && !TextUtils.isEmpty(filter)) {

			filteredGroups.clear();

			for (ProvinceListAdapter.ProvinceGroup group : groups) {
				ProvinceListAdapter.ProvinceGroup filteredGroup = new ProvinceListAdapter.ProvinceGroup(
						group.getTitle());

				for (ProvinceInfo p : group.getProvinces()) {
					if (p.getAbbreviation().contains(filter) || p.getName().contains(filter)
							|| p.getCode().contains(filter.toUpperCase())) {
						filteredGroup.addProvince(p);
					}
				}

				if (!filteredGroup.getProvinces().isEmpty()) {
					filteredGroups.add(filteredGroup);
				}
			}
		} else {
			// An empty filter shows the unfiltered groups object itself.
			filteredGroups = groups;
		}

		adapter.setGroups(filteredGroups);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Nulling these lets listeners that check adapter, listView, searchView or
		// currentCityGroup return early if they fire after destruction.
		actionBar = null;

		if (searchView != null) {
			searchView.removeTextChangedListener(searchWatcher);
			searchView = null;
		}
		searchWatcher = null;

		if (listView != null) {
			listView.setOnItemClickListener(null);
			listView.setOnScrollListener(null);
			listView.setAdapter(null);
			listView = null;
		}
		adapter = null;

		if (indexBar != null) {
			indexBar.setTextView((TextView) null);
			indexBar.setOnTouchingLetterChangedListener((CityListIndexBar.OnTouchingLetterChangedListener) null);
			indexBar = null;
		}

		dialogText = null;

		currentCityGroup = null;
		groups = null;

		provinces = null;

		// Pairs with getInstance in onCreate.
		ProvinceChooseController.releaseInstance();
		dataManager = null;

		handler = null;
	}

	private class ProvinceInfoComparator implements Comparator<ProvinceInfo> {

		@Override
		public int compare(ProvinceInfo arg0, ProvinceInfo arg1) {
			return compareByName(arg0, arg1);
		}

		public int compareByName(ProvinceInfo arg0, ProvinceInfo arg1) {
			// Orders by code, not by name, using case-sensitive String.compareTo. showProvinces
			// relies on this order for its grouping.
			return arg0.getCode().compareTo(arg1.getCode());
		}

	}

	/**
	 * Filters the list by the search text as it is typed.
	 */
	private static class SearchTextWatcher implements TextWatcher {

		private final WeakReference<ProvinceChooseActivity> activityRef;

		SearchTextWatcher(ProvinceChooseActivity activity) {
			activityRef = new WeakReference<ProvinceChooseActivity>(activity);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			ProvinceChooseActivity activity = activityRef.get();
			if (activity != null) {
				// Trimming means a filter of only spaces counts as empty and restores the full
				// list.
				activity.filterProvinces(s.toString().trim());
			}
		}
	}

	/**
	 * Jumps the list to the group of the touched index letter.
	 */
	private static class ProvinceIndexListener implements CityListIndexBar.OnTouchingLetterChangedListener {

		private final WeakReference<ProvinceChooseActivity> activityRef;

		ProvinceIndexListener(ProvinceChooseActivity activity) {
			activityRef = new WeakReference<ProvinceChooseActivity>(activity);
		}

		@Override
		public void onTouchingLetterChanged(String s) {
			ProvinceChooseActivity activity = activityRef.get();
			if (activity == null || activity.adapter == null || activity.listView == null) {
				return;
			}
			int position = activity.adapter.getPositionForTitle(s);
			// A negative position means the letter has no group in the list on display, so the
			// list does not move.
			if (position >= 0) {
				activity.listView.setSelection(position);
			}
		}
	}

	/**
	 * Hides the soft keyboard of the search field once the list is scrolled.
	 */
	private static class ProvinceScrollListener implements AbsListView.OnScrollListener {

		private final WeakReference<ProvinceChooseActivity> activityRef;

		ProvinceScrollListener(ProvinceChooseActivity activity) {
			activityRef = new WeakReference<ProvinceChooseActivity>(activity);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			ProvinceChooseActivity activity = activityRef.get();
			if (activity == null || activity.searchView == null
					|| scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				return;
			}
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(activity.searchView.getWindowToken(), 0);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}

	/**
	 * A tapped province is handed back to the caller under KEY_SELECT_PROVINCE.
	 */
	private static class ProvinceItemClickListener implements AdapterView.OnItemClickListener {

		private final WeakReference<ProvinceChooseActivity> activityRef;

		ProvinceItemClickListener(ProvinceChooseActivity activity) {
			activityRef = new WeakReference<ProvinceChooseActivity>(activity);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ProvinceChooseActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			Object item = parent.getItemAtPosition(position);
			// Taps that do not land on a ProvinceInfo, such as group headers, are ignored.
			if (item instanceof ProvinceInfo) {
				Intent data = new Intent();
				data.putExtra(KEY_SELECT_PROVINCE, (ProvinceInfo) item);
				activity.setResult(RESULT_OK, data);
				activity.finish();
			}
		}
	}

	/**
	 * Adds the located province to the current-location group when a fix arrives.
	 */
	private static class LocationUpdateCallback implements LocationManager.LocationListener {

		private final WeakReference<ProvinceChooseActivity> activityRef;

		LocationUpdateCallback(ProvinceChooseActivity activity) {
			activityRef = new WeakReference<ProvinceChooseActivity>(activity);
		}

		@Override
		public void onLocationUpdated(final LocationResult result) {
			final ProvinceChooseActivity activity = activityRef.get();
			if (activity == null || result == null) {
				return;
			}
			// Posted to the UI thread because it changes the group and the adapter.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (activity.currentCityGroup == null || activity.adapter == null) {
						return;
					}
					ProvinceInfo info = activity.findProvinceByName(result.getProvince());
					// Adds only while the group is empty, so a province already set from the last
					// known location is not added twice.
					if (info != null && activity.currentCityGroup.getProvinces().isEmpty()) {
						activity.currentCityGroup.addProvince(info);
						activity.adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	/**
	 * Receives the provinces loaded by the controller (message 32007).
	 */
	private static class ProvinceLoadHandler extends Handler {

		private final WeakReference<ProvinceChooseActivity> activityRef;

		ProvinceLoadHandler(ProvinceChooseActivity activity) {
			activityRef = new WeakReference<ProvinceChooseActivity>(activity);
		}

		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			ProvinceChooseActivity activity = activityRef.get();
			// The message is dropped once the activity is gone or marked destroyed, so the list is
			// not rebuilt on a closed screen.
			if (activity == null || activity.destroyed) {
				return;
			}
			if (msg.what == 32007) {
				activity.hideLoadingDialog();
				// showProvinces returns at once if msg.obj is null.
				activity.showProvinces((ArrayList<ProvinceInfo>) msg.obj);
			}
		}
	}

}
