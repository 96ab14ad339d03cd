/*
 * Shows a searchable, letter-indexed expandable list of car brands, lets the user pick several,
 * and returns them to the caller. onCreate wires the views and then calls initData, which starts
 * an asynchronous fetch through the shared CarsListManager. onSuccess sorts the result by first
 * letter, builds one group per letter plus a hot group on top, and preselects brands passed in the
 * launch intent. The text watcher hands the adapter a filtered copy of the groups, and the index
 * bar and scroll callbacks jump to or display group titles. The confirm button turns the adapter's
 * selection into Car4SBrandBean objects and sets them as the activity result.
 */
package com.quavafen.carlife.carchoose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.quavafen.base.activity.BaseDialogActivity;
import com.quavafen.carlife.CityGroup;
import com.quavafen.carlife.bean.CarsListItemInfo;
import com.quavafen.carlife.edit.bean.Car4SBrandBean;
import com.quavafen.carlife.view.CityListIndexBar;
import com.quavafen.quavafen.R;
import com.quavafen.view.component.CarNoDataView;
import com.quavafen.view.component.CarProgressbar;
import com.quavafen.view.component.CompActionBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 品牌选择页面
 * 
 */
public class CarBrandChooseListActivity extends BaseDialogActivity implements AbsListView.OnScrollListener,
		CarBrandListAdapter.OnSelectionChangedListener, CarsListManager.CarsListCallback {

	/**
	 * Result extra key under which the confirm button returns the chosen brands as a parcelable
	 * list.
	 */
	public static final String CHOOSED_BRANDS_EXTRA = "choosed_brands";
	/**
	 * Launch extra key read in initData, naming brands or cars to preselect once the list loads.
	 */
	public static final String ALREADY_CHOOSED_BRANDS_EXTRA = "already_choosed_brands";

	private CarNoDataView mNoDataView;
    private CarProgressbar mProgressBar;
    private CompActionBar mActionBar;
    private ExpandableListView mCarListView;
    private EditText mSearchView;
    private CityListIndexBar mIndexBar;
    private TextView mDialogText;
    private CarBrandListAdapter mCarBrandAdapter;
    private TextView mAlreadyChosenNameView;

	/**
	 * The same list object is given to the adapter, so onSuccess fills it in place and then only
	 * needs notifyDataSetChanged.
	 */
	private ArrayList<CityGroup<CarsListItemInfo>> mCarsGroupList;
	private ArrayList<CarsListItemInfo> mCarsList;
	private ArrayList<Car4SBrandBean> mAlreadyChosenBrands;
	private CarsListManager mCarsManager;
	/**
	 * Request id passed to fetchCars when retrying from the no-data view.
	 */
	private long mLastRequestId;
	
	/**
	 * Brand names from resources; cars whose name matches one also go into the hot group.
	 */
	private List<String> mHotList;

	/**
	 * Last scroll state, so onScroll shows the group title only while the list is moving.
	 */
	private int scrollState;

	private TextWatcher watcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String str = s.toString();
			// Each change refilters from the full group list, so deleting characters brings
			// earlier matches back.
			filterCarsData(str);
		}

		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
		}

		public void afterTextChanged(Editable arg0) {

		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carlist_choose_brand_layout);
		
		initViews();
		
		// initViews must run first, because initData sets the adapter on mCarListView.
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mAlreadyChosenBrands = intent.getParcelableArrayListExtra(ALREADY_CHOOSED_BRANDS_EXTRA);
		}
		mHotList = Arrays.asList(getResources().getStringArray(R.array.hot_car_brand));
		mCarsList = new ArrayList<>();
		mCarsGroupList = new ArrayList<>();
		mCarsManager = CarsListManager.getInstance();
		// The result arrives through onSuccess or onError on this activity.
		mCarsManager.fetchCars(0, 0, this);
		// The adapter gets mCarsGroupList while it is still empty; onSuccess fills it.
		mCarBrandAdapter = new CarBrandListAdapter(this, mCarsGroupList);
		mCarBrandAdapter.setListener(this);
		mCarListView.setAdapter(mCarBrandAdapter);
	}


	private void initViews() {
		mNoDataView = (CarNoDataView) findViewById(R.id.carchoose_no_data_view);
		mProgressBar = (CarProgressbar) findViewById(R.id.carchoose_progressbar);
		mAlreadyChosenNameView = (TextView) findViewById(R.id.carchoose_already_choose_name);
		mActionBar = (CompActionBar) findViewById(R.id.actionbar);
		mActionBar.setUpDefaultToBack(this);
		mSearchView = (EditText) findViewById(R.id.carchoose_search);

		mCarListView = (ExpandableListView) findViewById(R.id.carchoose_brandlist);
		mCarListView.setGroupIndicator(null);
		// AbsListView keeps a single scroll listener, so the later call that registers this
		// activity replaces this one.
		mCarListView
				.setOnScrollListener(new PauseOnScrollListener(
						ImageLoader.getInstance(), false, true));

		mIndexBar = (CityListIndexBar) findViewById(R.id.carchoose_indexbar);
		mDialogText = (TextView) findViewById(R.id.carchoose_dialog);
		mIndexBar.setTextView(mDialogText);
		mIndexBar.setOnTouchingLetterChangedListener(new CityListIndexBar.OnTouchingLetterChangedListener() {
			public void onTouchingLetterChanged(String s) {
				// A result of -1 means no group starts with the touched letter, and the list stays
				// where it is.
				int p = mCarBrandAdapter.getPositionForSection(s.charAt(0));
				if (p != -1)
					mCarListView.setSelection(p);
			}
		});
				mSearchView.addTextChangedListener(watcher);

		mCarListView.setDividerHeight(0);
		mCarListView.setOnScrollListener(this);
		
		mNoDataView.setRefrshBtClickListner(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNoDataView.setVisibility(View.GONE);
				// Hides the empty view and asks the manager again, with the result coming back
				// through the same callbacks.
				mCarsManager.fetchCars(mLastRequestId,0,CarBrandChooseListActivity.this);
			}
		});

		mActionBar.setRightText(R.string.confirm);
		mActionBar.setRightTextVisibility(View.VISIBLE);
		mActionBar.setRigthTextClickListner(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the adapter returns null, no result is set and the caller receives the
				// default canceled result.
				if (mCarBrandAdapter.getSelectedCars() != null) {
					Intent intent = new Intent();
					ArrayList<Car4SBrandBean> choosedBrandArray = new ArrayList<>();
					for(CarsListItemInfo info:mCarBrandAdapter.getSelectedCars()){
						Car4SBrandBean brandBean = new Car4SBrandBean();
						brandBean.url = info.getImgurl();
						brandBean.id =info.getId();
						brandBean.name = info.getCname();
						choosedBrandArray.add(brandBean);
					}
					intent.putParcelableArrayListExtra(CHOOSED_BRANDS_EXTRA, choosedBrandArray);
					setResult(Activity.RESULT_OK, intent);
				}
				finish();
			}
		});
	}


	private void filterCarsData(String filter) {
		ArrayList<CityGroup<CarsListItemInfo>> filterGroups = new ArrayList<>();
		// An empty query shows all groups. Otherwise a new group is built per letter holding cars
		// whose first-letter field or name contains the text, and groups left empty are dropped.
		if (TextUtils.isEmpty(filter)) {
			filterGroups = mCarsGroupList;
		} else {
			filterGroups.clear();
			CityGroup<CarsListItemInfo> groupItem;
			for (CityGroup<CarsListItemInfo> group : mCarsGroupList) {
				groupItem = new CityGroup<CarsListItemInfo>(group.getTitle());
				List<CarsListItemInfo> info = group.getItems();
				for(CarsListItemInfo c:info){
					// contains is case-sensitive, so matching depends on the exact case of the
					// typed text.
					if (c.getFletter().contains(filter)||c.getCname().contains(filter)) {
							groupItem.addItem(c);
					}
				}
				if (!groupItem.getItems().isEmpty()) {
					filterGroups.add(groupItem);
				} 			 
			}
		}
		mCarBrandAdapter.setGroups(filterGroups);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
			this.scrollState = scrollState;
			if (scrollState == SCROLL_STATE_IDLE) {
				mDialogText.setVisibility(View.INVISIBLE);
			}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Sums the group sizes to find the group covering the first visible position. With sizes 3
		// and 5 the ranges are 0–3 and 3–8, so position 3 is matched by the first group because
		// both bounds are inclusive.
		if (scrollState != SCROLL_STATE_IDLE) {
			// show the title of the group that contains the first visible row
			int firstItem = view.getFirstVisiblePosition();
			int lastItem = 0;
			for (CityGroup<?> group : mCarsGroupList) {
				lastItem += group.getItemCount();
				if (firstItem <= lastItem && firstItem >= lastItem - group.getItemCount()) {
					mDialogText.setVisibility(View.VISIBLE);
					mDialogText.setText(group.getTitle());
					break;
				}
			}
		}
	}

	@Override
	public void onSuccess(long requestId, int requestType, ArrayList<CarsListItemInfo> carsList) {
		mProgressBar.setVisibility(View.GONE);
		mCarsList = carsList;
		// Sorting by the lower-cased first-letter field keeps cars with the same first character
		// next to each other. A new group then starts only when that character changes.
		Collections.sort(mCarsList, new BrandPinyinComparator());
		String lastFirstLetter = null, firstLetter;
		CityGroup<CarsListItemInfo> group = null;
		CityGroup<CarsListItemInfo> hotgroup = new CityGroup<CarsListItemInfo>(getString(R.string.hot));
		ArrayList<CarsListItemInfo> selectedCars = new ArrayList<>();
		for (int i = 0; i < mCarsList.size(); i++) {
			CarsListItemInfo car = mCarsList.get(i);
			if(mHotList.contains(car.getCname()))
			{
				hotgroup.addItem(car);
			}
			firstLetter = car.getFletter().substring(0, 1);
			if (!firstLetter.equals(lastFirstLetter)) {
				// The group title is the upper-cased first character.
				group = new CityGroup<CarsListItemInfo>(firstLetter.toUpperCase());
				mCarsGroupList.add(group);
				lastFirstLetter = firstLetter;
			}
			group.addItem(car);
			// Each already-chosen id is checked against the brand itself and, when it differs,
			// against each entry in getCars. A preselected id can therefore be a brand or one of
			// its cars.
			if(mAlreadyChosenBrands != null && !mAlreadyChosenBrands.isEmpty()){
				for(int j = 0 ; j < mAlreadyChosenBrands.size() ; j ++){
					Car4SBrandBean brand = mAlreadyChosenBrands.get(j);
					if(car.getId() == brand.id){
						selectedCars.add(car);
					}else{
						if(car.getCars() != null){
							for(int k = 0 ; k < car.getCars().size() ;k++){
								CarsListItemInfo carInfo = (CarsListItemInfo) car.getCars().get(k);
								if(carInfo.getId() == brand.id){
									selectedCars.add(carInfo);
								}
							}
						}
						
					}
					
				}
				
			}
		}
		mCarBrandAdapter.setSelectedCars(selectedCars);
		// The hot group goes in at index 0 after the letter groups are built, so it is shown
		// first. Its cars also stay in their letter groups.
		mCarsGroupList.add(0, hotgroup);
		mCarBrandAdapter.notifyDataSetChanged();
	}

	@Override
	public void onError(long requestId, int errCode) {
		// On failure the no-data view is shown; its refresh button retries the fetch.
		mProgressBar.setVisibility(View.GONE);
		mNoDataView.setVisibility(View.VISIBLE);
	}

	/**
	 * Compares lower-cased first-letter fields, so upper and lower case sort together.
	 */
	private class BrandPinyinComparator implements Comparator {
		public int compare(Object arg0, Object arg1) {
			CarsListItemInfo ci0 = (CarsListItemInfo) arg0;
			CarsListItemInfo ci1 = (CarsListItemInfo) arg1;
			return compareByLetter(ci0, ci1);
		}

		public int compareByLetter(CarsListItemInfo p0, CarsListItemInfo ci1) {
			return p0.getFletter().toLowerCase().compareTo(ci1.getFletter().toLowerCase());
		}

	}
	@Override
	public void onSelectionChanged(String alreadyChoosedName) {
		mAlreadyChosenNameView.setText(alreadyChoosedName);
	}
}
