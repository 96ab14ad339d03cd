package com.quavafen.carlife.violate.province;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 城市查询选择界面
 *
 */
public class ProvinceChooseActivity extends BaseDialogActivity {

	public static final String KEY_SELECT_PROVINCE = "key_select_province";

	private CompActionBar actionBar;
	private EditText searchView;
	private CityListIndexBar indexBar;
	ListView listView;
	TextView dialogText;

	ProvinceListAdapter adapter;

	// 基本数据，组织成ListView形式
	ProvinceListAdapter.ProvinceGroup currentCityGroup;
	ArrayList<ProvinceListAdapter.ProvinceGroup> groups;

	int selectedIndex;

	private ProvinceDataManager dataManager;
	private Handler handler;

	private ArrayList<ProvinceInfo> provinces;

	/**
	 * This list is static and shared by all instances of the activity.
	 */
	private static final ArrayList<String> PROVINCE_NAMES = new HotProvinceNames();

	private TextWatcher searchWatcher = new SearchTextWatcher(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carlife_province_choose_layout);

		// The handler is registered before initViews() calls loadProvinces(), so the load result
		// has somewhere to go.
		dataManager = ProvinceDataManager.getInstance(getApplicationContext());

		initHandler();

		initViews();
	}

	private void initViews() {
		actionBar = (CompActionBar) findViewById(R.id.titlebar);
		actionBar.bindActivity(this);

		searchView = (EditText) findViewById(R.id.search);

		listView = (ListView) findViewById(R.id.list);
		indexBar = (CityListIndexBar) findViewById(R.id.indexbar);
		dialogText = (TextView) findViewById(R.id.dialog);
		indexBar.setTextDialog(dialogText);
		indexBar.setIndexBarListener(new ProvinceIndexListener(this));

		searchView.addTextChangedListener(searchWatcher);
		listView.setOnScrollListener(new ProvinceScrollListener(this));
		listView.setOnItemClickListener(new ProvinceItemClickListener(this));

		groups = new ArrayList<ProvinceListAdapter.ProvinceGroup>();
		adapter = new ProvinceListAdapter(getApplicationContext(), groups);
		listView.setAdapter(adapter);

		setProgressText(getString(R.string.progress_text));

		showLoadingDialog();

		dataManager.loadProvinces();
	}

	/**
	 * Returns early after onDestroy() has nulled the groups or the adapter.
	 */
	final void showProvinces(ArrayList<ProvinceInfo> provinces) {
		if (provinces == null || groups == null || adapter == null) {
			return;
		}

		this.provinces = provinces;

		// This sorts the caller's list in place. The letter grouping below depends on this order,
		// because provinces with the same first letter must be adjacent.
		Collections.sort(this.provinces, new ProvinceInfoComparator());

		groups.clear();

		// 添加当前城市
		currentCityGroup = new ProvinceListAdapter.ProvinceGroup(
				getString(R.string.carlife_violate_province_choose_cur));

		LocationManager manager = LocationManager.getInstance(this);

		LocationResult result = manager.getLastLocation();
		if (result != null) {
			String cityName = result.getProvince();
			ProvinceInfo info = findProvinceByName(cityName);
			if (info != null) {
				currentCityGroup.addProvince(info);
			}
		}

		// The current-location group is always added, even if no province matched.
		groups.add(currentCityGroup);

		manager.requestLocation(new LocationUpdateCallback(this));

		// 添加热门城市
		ProvinceListAdapter.ProvinceGroup hotGroup = new ProvinceListAdapter.ProvinceGroup(
				CityListIndexBar.INDEX_LETTERS[0]);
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
		// Every province must be non-null and have a non-empty pinyin here. Provinces already
		// shown in the current or hot group appear again under their letter.
		for (ProvinceInfo p : this.provinces) {
			String head2 = p.getPinyin().substring(0, 1);
			// head starts as null, so the first province always creates a group before group is
			// used.
			if (!head2.equals(head)) {
				head = head2;
				group = new ProvinceListAdapter.ProvinceGroup(head.toUpperCase());
				groups.add(group);
			}
			group.addProvince(p);
		}

		adapter.setGroups(groups);
	}

	private void initHandler() {
		handler = new ProvinceLoadHandler(this);
		dataManager.registerHandler(handler);

	}

	/**
	 * Matches when the given name contains a province's name, so a longer location string still
	 * finds the shorter stored name.
	 */
	final ProvinceInfo findProvinceByName(String cityName) {
		if (provinces == null || cityName == null || TextUtils.isEmpty(cityName)) {
			return null;
		}

		for (ProvinceInfo p : provinces) {
			if (p == null) {
				continue;
			}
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

		ArrayList<ProvinceListAdapter.ProvinceGroup> filteredGroups = new ArrayList<ProvinceListAdapter.ProvinceGroup>();

		// An empty filter shows the full groups list itself, not a copy.
		if (filter != null && !TextUtils.isEmpty(filter)) {

			filteredGroups.clear();

			for (ProvinceListAdapter.ProvinceGroup group : groups) {
				ProvinceListAdapter.ProvinceGroup filteredGroup = new ProvinceListAdapter.ProvinceGroup(
						group.getTitle());

				for (ProvinceInfo p : group.getProvinces()) {
					// Names are matched as typed, while the filter is uppercased before it is
					// matched against pinyin. One province can match in several groups.
					if (p.getShortName().contains(filter) || p.getName().contains(filter)
							|| p.getPinyin().contains(filter.toUpperCase())) {
						filteredGroup.addProvince(p);
					}
				}

				// Groups with no matching province are dropped from the filtered list.
				if (!filteredGroup.getProvinces().isEmpty()) {
					filteredGroups.add(filteredGroup);
				}
			}
		} else {
			filteredGroups = groups;
		}

		adapter.setGroups(filteredGroups);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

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
			indexBar.setTextDialog((TextView) null);
			indexBar.setIndexBarListener((CityListIndexBar.IndexBarListener) null);
			indexBar = null;
		}

		dialogText = null;

		currentCityGroup = null;
		groups = null;

		provinces = null;

		// The data manager is torn down together with this activity.
		ProvinceDataManager.destroy();
		dataManager = null;

		handler = null;
	}

	private class ProvinceInfoComparator implements Comparator<ProvinceInfo> {

		@Override
		public int compare(ProvinceInfo arg0, ProvinceInfo arg1) {
			return compareByName(arg0, arg1);
		}

		public int compareByName(ProvinceInfo arg0, ProvinceInfo arg1) {
			// The comparison is plain String ordering, which is case-sensitive and goes by code
			// unit.
			return arg0.getPinyin().compareTo(arg1.getPinyin());
		}

	}

}
