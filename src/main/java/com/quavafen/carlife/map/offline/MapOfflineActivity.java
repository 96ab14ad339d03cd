/*
 * Ties two tabs to the offline map manager. The download page's adapter shows the SDK's update
 * elements and, in edit mode, collects checked ones for deletion. The city adapter lists catalogue
 * records and starts downloads. Every manager state change refreshes both adapters and the edit
 * button, and onDestroy removes the listener that onCreate added. Edit mode is the one piece of
 * shared state: it ends whenever the download page is left, after a delete and on back, and the
 * selection is emptied with it.
 */
package com.quavafen.carlife.map.offline;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.quavafen.base.activity.BaseActivity;
import com.quavafen.carlife.CityGroup;
import com.quavafen.quavafen.R;
import com.quavafen.view.component.CompActionBar;

import java.util.ArrayList;

/**
 * 离线地图: page 0 lists the cities downloaded or being downloaded (pause, resume, update, and
 * delete in edit mode), page 1 lists the cities of the offline map catalogue to download (the
 * current city first, then every city; provinces open into their cities).
 */
public class MapOfflineActivity extends BaseActivity implements TabLayout.OnTabSelectedListener,
		OfflineMapManager.OfflineStateListener, OfflineCityExpandableAdapter.PageSwitchCallback {

	private static final int PAGE_DOWNLOAD = 0;
	private static final int PAGE_CITY_LIST = 1;

	private CompActionBar actionBar;
	private TabLayout tabLayout;
	private View downloadPage;
	private ListView downloadListView;
	private TextView downloadEmptyView;
	private TextView deleteButton;
	private ExpandableListView cityListView;

	private OfflineMapManager offlineMapManager;
	private MKOfflineMap offlineMap;
	private OfflineDownloadListAdapter downloadAdapter;
	private OfflineCityExpandableAdapter cityAdapter;
	/**
	 * True while the download list is in edit mode. setEditMode is its only writer and also
	 * empties the selection.
	 */
	private boolean editMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carlife_map_offline_activity);

		offlineMapManager = OfflineMapManager.getInstance(getApplicationContext());
		offlineMap = offlineMapManager.getOfflineMap();

		initViews();
		initLists();
		// Registered only after both adapters exist, since a state callback refreshes them.
		offlineMapManager.addStateListener(this);

		// Opens on the download list when something is downloaded or downloading, otherwise on the
		// city list.
		int page = offlineMap.getAllUpdateInfo() != null ? PAGE_DOWNLOAD : PAGE_CITY_LIST;
		tabLayout.addTab(tabLayout.newTab().setText(R.string.map_offline_tab_download), page == PAGE_DOWNLOAD);
		tabLayout.addTab(tabLayout.newTab().setText(R.string.map_offline_tab_citylist), page == PAGE_CITY_LIST);
		// Called directly as well, so the pages, edit mode and action bar match the chosen page
		// whatever tab callbacks the additions fired.
		showPage(page);
	}

	private void initViews() {
		actionBar = (CompActionBar) findViewById(R.id.actionbar);
		actionBar.setUpDefaultToBack(this);
		actionBar.setTitle(getString(R.string.map_offline_title));
		actionBar.setMenuItemDrawable(0);
		actionBar.setRigthTextClickListner(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setEditMode(!editMode);
			}
		});

		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		tabLayout.addOnTabSelectedListener(this);

		downloadPage = findViewById(R.id.map_offline_download_page);
		downloadListView = (ListView) findViewById(R.id.map_offline_download_list);
		downloadEmptyView = (TextView) findViewById(R.id.map_offline_download_empty);
		// The ListView switches to this text whenever the adapter reports no rows.
		downloadListView.setEmptyView(downloadEmptyView);
		deleteButton = (TextView) findViewById(R.id.map_offline_delete_bt);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteSelected();
			}
		});

		cityListView = (ExpandableListView) findViewById(R.id.map_offline_city_list);
		// Null removes the default expand arrow from the city groups.
		cityListView.setGroupIndicator(null);
	}

	private void initLists() {
		downloadAdapter = new OfflineDownloadListAdapter(this, offlineMap);
		downloadAdapter.setCheckedListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The adapter tags each checkbox with its row's element before setting its state.
				Object tag = buttonView.getTag();
				if (tag instanceof MKOLUpdateElement) {
					MKOLUpdateElement element = (MKOLUpdateElement) tag;
					if (isChecked) {
						// Compares city ids, so a city checked twice is added only once.
						if (!isSelected(element.cityID)) {
							downloadAdapter.getSelectedElements().add(element);
						}
					} else {
						unselect(element.cityID);
					}
				}
				// Recomputed on every change, so delete is enabled exactly while at least one city
				// is checked.
				deleteButton.setEnabled(!downloadAdapter.getSelectedElements().isEmpty());
			}
		});
		downloadListView.setAdapter(downloadAdapter);

		cityAdapter = new OfflineCityExpandableAdapter(this, buildCityGroups());
		cityAdapter.setOfflineMap(offlineMap);
		cityAdapter.setDownloadListener(this);
		cityListView.setAdapter(cityAdapter);
		// The city adapter takes the group and child clicks itself.
		cityListView.setOnGroupClickListener(cityAdapter);
		cityListView.setOnChildClickListener(cityAdapter);
	}

	/**
	 * The current city (when the catalogue has it), then every city of the catalogue.
	 */
	private ArrayList<CityGroup<MKOLSearchRecord>> buildCityGroups() {
		ArrayList<CityGroup<MKOLSearchRecord>> groups = new ArrayList<CityGroup<MKOLSearchRecord>>();
		// When the catalogue has no current city record, only the full group is built. An empty
		// catalogue adds no group at all, which leaves an empty list.
		MKOLSearchRecord current = offlineMapManager.findCurrentCityRecord();
		if (current != null) {
			CityGroup<MKOLSearchRecord> currentGroup = new CityGroup<MKOLSearchRecord>(
					getString(R.string.map_offline_group_current));
			currentGroup.addItem(current);
			groups.add(currentGroup);
		}
		ArrayList<MKOLSearchRecord> cities = offlineMap.getOfflineCityList();
		if (cities != null && !cities.isEmpty()) {
			CityGroup<MKOLSearchRecord> allGroup = new CityGroup<MKOLSearchRecord>(
					getString(R.string.map_offline_group_all));
			allGroup.addItems(cities);
			groups.add(allGroup);
		}
		return groups;
	}

	private void showPage(int page) {
		downloadPage.setVisibility(page == PAGE_DOWNLOAD ? View.VISIBLE : View.GONE);
		cityListView.setVisibility(page == PAGE_CITY_LIST ? View.VISIBLE : View.GONE);
		if (page != PAGE_DOWNLOAD) {
			// Leaving the download page always ends edit mode and drops the selection.
			setEditMode(false);
		}
		// Runs after setEditMode, which updated the button for the selected tab, so the page
		// passed in here decides the final state.
		updateEditButton(page);
	}

	/** Edit (delete) is offered on the download list while it has cities. */
	private void updateEditButton(int page) {
		boolean editable = page == PAGE_DOWNLOAD && downloadAdapter.getCount() > 0;
		// Stays visible in edit mode even with no rows left, so the user can still switch back.
		// For example, page 0 with 2 cities shows the edit text, and page 1 outside edit mode
		// hides the button.
		actionBar.setRightTextVisibility(editable || editMode ? View.VISIBLE : View.GONE);
		actionBar.setRightText(editMode ? R.string.map_offline_edit_done : R.string.map_offline_edit);
	}

	private void setEditMode(boolean edit) {
		editMode = edit;
		downloadAdapter.getSelectedElements().clear();
		downloadAdapter.setEditMode(edit);
		deleteButton.setVisibility(edit ? View.VISIBLE : View.GONE);
		// Disabled on every switch because the selection was just cleared.
		deleteButton.setEnabled(false);
		updateEditButton(tabLayout.getSelectedTabPosition());
	}

	/** Removes the checked cities' offline maps, then leaves edit mode. */
	private void deleteSelected() {
		for (MKOLUpdateElement element : downloadAdapter.getSelectedElements()) {
			// Runs before setEditMode, which clears the selection this loop reads.
			offlineMap.remove(element.cityID);
		}
		setEditMode(false);
		// After the removal both lists read the SDK again, and the edit button hides when no city
		// is left.
		refreshLists();
	}

	private boolean isSelected(int cityID) {
		for (MKOLUpdateElement element : downloadAdapter.getSelectedElements()) {
			if (element.cityID == cityID) {
				return true;
			}
		}
		return false;
	}

	private void unselect(int cityID) {
		for (MKOLUpdateElement element : downloadAdapter.getSelectedElements()) {
			if (element.cityID == cityID) {
				downloadAdapter.getSelectedElements().remove(element);
			}
		}
	}

	private void refreshLists() {
		// Both lists are refreshed first, then the edit button follows the new download count.
		downloadAdapter.refresh();
		cityAdapter.notifyDataSetChanged();
		updateEditButton(tabLayout.getSelectedTabPosition());
	}

	/** A download started, paused, moved on or was removed: both lists show the new state. */
	@Override
	public void onStateChanged(int state, int param) {
		// Both arguments are ignored: any state change refreshes everything unless destroyed is
		// set.
		if (!destroyed) {
			refreshLists();
		}
	}

	@Override
	public void onPageChanged(int page) {
		TabLayout.Tab tab = tabLayout.getTabAt(page);
		if (tab != null) {
			// Selecting the tab runs onTabSelected, which shows the page. Selecting the tab
			// already shown goes to onTabReselected and changes nothing.
			tab.select();
		}
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		showPage(tab.getPosition());
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {
	}

	@Override
	public void onBackPressed() {
		// Back leaves edit mode first, and a second back closes the screen.
		if (editMode) {
			setEditMode(false);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Removed here so the manager stops calling into this screen once it is gone.
		offlineMapManager.removeStateListener(this);
		super.onDestroy();
	}
}
