/*
 * Shows a two-level car picker: a brand list grouped by first letter with a hot group on top, and
 * a sliding panel listing the series and models of the tapped brand. Both levels are fetched
 * through the shared CarsListManager with one callback that branches on type 0 (brands) or type 1
 * (series of a brand id). Series results are cached per brand id, so tapping the same brand again
 * reuses them. Typing in the search box rebuilds a filtered copy of the grouped list. Tapping a
 * model returns it to the caller, submits it to the account, or saves it locally and uploads it,
 * depending on the intent extra and login state.
 */
package com.quavafen.carlife.carchoose;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavafen.account.bean.UserCarInfo;
import com.quavafen.account.net.AccountManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.assist.AssistDataManager;
import com.quavafen.base.activity.BaseDialogActivity;
import com.quavafen.base.net.NetErrorHandler;
import com.quavafen.carlife.CityGroup;
import com.quavafen.carlife.bean.CarsListItemInfo;
import com.quavafen.carlife.view.CityListIndexBar;
import com.quavafen.carlife.violate.carmanage.CarManager;
import com.quavafen.quavafen.R;
import com.quavafen.utils.LogUtils;
import com.quavafen.view.component.CarNoDataView;
import com.quavafen.view.component.CarProgressbar;
import com.quavafen.view.component.CompActionBar;
import com.quavafen.view.component.SlideLayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 选择车辆型号列表
 */
public class CarChooseListActivity extends BaseDialogActivity {

	/**
	 * Tag for the error logs written by the upload callbacks in selectCar.
	 */
	private static final String TAG = CarChooseListActivity.class.toString();
	/**
	 * Boolean intent extra; when true the action bar shows a skip button that just finishes the
	 * activity.
	 */
	public static final String EXTRA_CAN_SKIP = "canskip";

	/**
	 * Boolean intent extra; when true a tapped model is handed back to the caller through
	 * setResult instead of being saved.
	 */
	public static final String EXTRA_NEED_RETURN_DATA = "need_return_data";

	private boolean canSkip = false;

	private boolean needReturnData = false;
	private CompActionBar actionBar;
	private EditText searchEdit;
	private ListView cityListView;
	/**
	 * Last state reported by onScrollStateChanged; onScroll only updates the letter overlay while
	 * this is not idle.
	 */
	private int scrollState;
	private CityListIndexBar indexBar;
	private TextView dialogText;
	private CarStyleListAdapter adapter;
	private Handler handler;
	private CarProgressbar progressBar;
	private CarNoDataView noDataView;
	private SlideLayer slideLayer;
	private View maskView;
	private ListView secondaryListView;
	private CarStyleListAdapter secondaryAdapter;
	private CarProgressbar secondaryProgressBar;
	private CarNoDataView secondaryNoDataView;
	private CarsListManager loader;
	private CarsListManager.CarsListCallback loadCallback;

	/**
	 * Brand last tapped in the main list; its id decides which series responses may update the
	 * panel, and its name becomes the brand name of a saved car.
	 */
	private CarsListItemInfo selectedCar;
	/**
	 * Grouped brand list backing the main adapter; after loading, index 0 holds the hot group
	 * followed by one group per first letter.
	 */
	private ArrayList<CityGroup<CarsListItemInfo>> sections;
	/**
	 * Brand list as received, sorted in place by its first-letter string.
	 */
	private ArrayList<CarsListItemInfo> allCars;
	/**
	 * Series groups per brand id, created on the first series response and kept until onDestroy.
	 */
	private HashMap<Long, ArrayList<CityGroup<CarsListItemInfo>>> carsCache;
	/**
	 * Brand names from a resource array; a brand joins the hot group only on an exact name match.
	 */
	private List<String> hotBrands;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carlist_choose_layout);

		// Extras must be read before initViews, which checks canSkip.
		loadIntentExtras();

		initViews();
		initHandler();
		// The callback has to exist before the fetch below, which receives it.
		initLoadCallback();
		// Starts the brand-list load (id 0, type 0); the progress bar stays visible until the
		// callback hides it.
		loader = CarsListManager.getInstance();
		// 类型 0：品牌列表
		loader.fetchCars(0, 0, loadCallback);
	}

	private void loadIntentExtras() {
		Intent intent = getIntent();
		// Without an intent both flags keep their false defaults.
		if (intent != null) {
			canSkip = intent.getBooleanExtra(EXTRA_CAN_SKIP, false);
			needReturnData = intent.getBooleanExtra(EXTRA_NEED_RETURN_DATA, false);
		}
		hotBrands = Arrays.asList(getResources().getStringArray(R.array.hot_car_brand));
	}

	private void initViews() {

		noDataView = (CarNoDataView) findViewById(R.id.carchoose_no_data_view);
		progressBar = (CarProgressbar) findViewById(R.id.carchoose_progressbar);

		actionBar = (CompActionBar) findViewById(R.id.actionbar);
		actionBar.setUpDefaultToBack(this);

		searchEdit = (EditText) findViewById(R.id.carchoose_search);
		cityListView = (ListView) findViewById(R.id.carchoose_citylist);

		indexBar = (CityListIndexBar) findViewById(R.id.carchoose_indexbar);
		dialogText = (TextView) findViewById(R.id.carchoose_dialog);

		indexBar.setTextView(dialogText);
		indexBar.setOnTouchingLetterChangedListener(new CityListIndexBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// -1 means no group starts with that letter, so the list stays where it is.
				if (position != -1) {
					cityListView.setSelection(position);
				}
			}
		});

		searchEdit.addTextChangedListener(searchWatcher);

		initItemClickListener();
		initScrollListener();
		// The adapter holds this same list object, so groups added later in the load callback
		// appear after notifyDataSetChanged.
		sections = new ArrayList<CityGroup<CarsListItemInfo>>();
		adapter = new CarStyleListAdapter(this, sections);
		cityListView.setAdapter(adapter);
		cityListView.setOnScrollListener(scrollListener);
		cityListView.setOnItemClickListener(itemClickListener);

		if (canSkip) {
            actionBar.setRightTextVisibility(View.VISIBLE);
            actionBar.setRightText(R.string.skip);
            actionBar.setRigthTextClickListner(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		// Retry after a failed brand load: hides the error view, shows progress and fetches type 0
		// again.
		noDataView.setRefrshBtClickListner(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				noDataView.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				loader.fetchCars(0, 0, loadCallback);
			}
		});

        slideLayer = (SlideLayer) findViewById(R.id.slideLayer);
        slideLayer.setCanTrigger(false);

        initSecondaryClickListener();
		secondaryListView = (ListView) slideLayer.findViewById(R.id.level2_ListView);
		secondaryListView.setOnItemClickListener(secondaryClickListener);
		// Created with no groups; they are set on a cache hit or when a matching series response
		// arrives.
		secondaryAdapter = new CarStyleListAdapter(getApplicationContext(), null);
		secondaryListView.setAdapter(secondaryAdapter);
		secondaryProgressBar = (CarProgressbar) slideLayer.findViewById(R.id.level2_progressbar);
		secondaryNoDataView = (CarNoDataView) slideLayer.findViewById(R.id.level2_no_data_view);
		secondaryNoDataView.setRefrshBtClickListner(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retries the series load for the last tapped brand; does nothing if no brand has
				// been tapped yet.
				if (selectedCar != null) {
					// 类型 1：该品牌的系列
					loader.fetchCars(selectedCar.getId(), 1, loadCallback);
					secondaryNoDataView.setVisibility(View.GONE);
					secondaryProgressBar.setVisibility(View.VISIBLE);
					secondaryListView.setVisibility(View.GONE);
				}

			}
		});

		// Semi-transparent overlay added as a child of the slide layer; it is shown when a brand
		// tap opens the panel.
		maskView = new FrameLayout(getApplicationContext());
		maskView.setBackgroundColor(Color.parseColor("#99000000"));
		maskView.setVisibility(View.GONE);
		slideLayer.addView(maskView);

		slideLayer.setSlideListener(new SlideLayer.OnSlideListener() {

			@Override
			public void onSlideStateChanged(int state) {
				// Any slide state other than 0 hides the overlay.
				if (state != 0) {
					maskView.setVisibility(View.GONE);
				}
			}
		});
	}

	private void initLoadCallback() {
		loadCallback = new CarsListManager.CarsListCallback() {

			@Override
			public void onSuccess(long id, int type, ArrayList<CarsListItemInfo> list) {
				// Responses arriving after onDestroy are dropped, since the views have been nulled
				// by then.
				if (destroyed) {
					return;
				}
				progressBar.setVisibility(View.GONE);
				// 加载品牌列表数据
				if (type == 0) {
					// Sorting first lets the loop form groups in one pass: a new group starts
					// whenever the first character changes, ignoring case. For sorted letter
					// strings an, ax, by it builds A [an, ax] and B [by], then puts the hot group
					// in front.
					allCars = list;
					Collections.sort(allCars, new LetterComparator());
					CityGroup<CarsListItemInfo> groupHot = new CityGroup<CarsListItemInfo>(getString(R.string.hot));
					String currentSection = null;
					CityGroup<CarsListItemInfo> sectionCity = null;
					for (CarsListItemInfo car : allCars) {
						if (hotBrands.contains(car.getCname())) {
							groupHot.addItem(car);
						}
						// Takes the first character of the letter string, so each item needs a
						// non-empty one.
						String firstChar = car.getFletter().substring(0, 1);
						if (!firstChar.equalsIgnoreCase(currentSection)) {
							currentSection = firstChar;
							sectionCity = new CityGroup<CarsListItemInfo>(currentSection.toUpperCase());
							sections.add(sectionCity);
						}
						sectionCity.addItem(car);
					}
					// Hot brands also stay in their letter group, so they appear twice; the hot
					// group is inserted even when it has no items.
					sections.add(0, groupHot);
					adapter.notifyDataSetChanged();
				}
				// 加载该品牌的系列数据
				else if (type == 1) {
					// Each series becomes a group titled with its name, holding its models sorted
					// by first-letter string.
					ArrayList<CityGroup<CarsListItemInfo>> items = new ArrayList<CityGroup<CarsListItemInfo>>();
					for (CarsListItemInfo car : list) {
						CityGroup<CarsListItemInfo> carSeries = new CityGroup<CarsListItemInfo>(car.getCname());
						items.add(carSeries);
						Collections.sort(car.getCars(), new LetterComparator());
						carSeries.addItems(car.getCars());
					}
					if (carsCache == null) {
						carsCache = new HashMap<Long, ArrayList<CityGroup<CarsListItemInfo>>>();
					}
					// Every response is cached, including one for a brand the user has since moved
					// away from.
					carsCache.put(id, items);

					// Only the currently selected brand (or no selection) updates the panel, so a
					// slow reply for an earlier tap does not replace what is on screen.
					if (selectedCar == null || selectedCar.getId() == id) {
						if (secondaryAdapter != null) {
							secondaryAdapter.setGroups(items);
						}
						secondaryListView.setVisibility(View.VISIBLE);
						secondaryProgressBar.setVisibility(View.GONE);
						secondaryNoDataView.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onError(long id, int type) {
				if (destroyed) {
					return;
				}
				if (type == 0) {
					progressBar.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
				} else if (type == 1) {
					// Same filter as in onSuccess: an error for a brand that is no longer selected
					// leaves the panel untouched.
					if (selectedCar == null || selectedCar.getId() == id) {
						secondaryListView.setVisibility(View.GONE);
						secondaryProgressBar.setVisibility(View.GONE);
						secondaryNoDataView.setVisibility(View.VISIBLE);
					}
				}

			}
		};
	}

	private AbsListView.OnScrollListener scrollListener;

	private void initScrollListener() {
		scrollListener = new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int state) {
				scrollState = state;
				// Hides the letter overlay once scrolling stops.
				if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					dialogText.setVisibility(View.INVISIBLE);
				}
			}

			// Finds the group holding the first visible position using running totals of item
			// counts. With counts hot 3 and A 2, position 4 fails the first group (0..3), then
			// before 3 and after 5 match A; position 3 still matches the first group because both
			// bounds are inclusive.
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					int topIndex = view.getFirstVisiblePosition();
					int before = 0;
					int after = 0;
					for (CityGroup<CarsListItemInfo> carGroup : sections) {
						after += carGroup.getItemCount();
						if (topIndex <= after && topIndex >= before) {
							dialogText.setVisibility(View.VISIBLE);
							dialogText.setText(carGroup.getTitle());
							break;
						}
						before += carGroup.getItemCount();
					}

					return;
				}

			}
		};
	}

	private AdapterView.OnItemClickListener itemClickListener;

	private void initItemClickListener() {
		itemClickListener = new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Anything that is not a CarsListItemInfo is ignored.
				Object item = adapter.getItem(position);
				if (item instanceof CarsListItemInfo) {
					selectedCar = (CarsListItemInfo) item;
					long carId = ((CarsListItemInfo) selectedCar).getId();
					// A cached brand is shown at once; otherwise a type 1 fetch starts and the
					// panel shows its progress bar until the callback answers.
					ArrayList<CityGroup<CarsListItemInfo>> items = getCachedCars(carId);
					if (items != null) {
						secondaryAdapter.setGroups(items);
						secondaryListView.setVisibility(View.VISIBLE);
						secondaryProgressBar.setVisibility(View.GONE);
						secondaryNoDataView.setVisibility(View.GONE);
					} else {
						loader.fetchCars(carId, 1, loadCallback);
						secondaryListView.setVisibility(View.GONE);
						secondaryProgressBar.setVisibility(View.VISIBLE);
						secondaryNoDataView.setVisibility(View.GONE);
					}
					// Opens the panel only if it is closed, showing the mask at the same time.
					if (!slideLayer.isOpen()) {
                        maskView.setVisibility(View.VISIBLE);
                        slideLayer.toggle();
                    }
				}
			}
		};
	}
	private AdapterView.OnItemClickListener secondaryClickListener ;
	private void initSecondaryClickListener(){
		secondaryClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = secondaryAdapter.getItem(position);
				if (item instanceof CarsListItemInfo) {
					final CarsListItemInfo car = (CarsListItemInfo) item;
					// When the caller wants data back, a confirm dialog returns the model under
					// the extra "car" with RESULT_OK; nothing is saved here.
					if (needReturnData) {
						AlertDialog.Builder builder = new AlertDialog.Builder(CarChooseListActivity.this);
						builder.setTitle(R.string.mine_info_activity_updatacar_dialog_title);
						builder.setMessage(R.string.mine_info_activity_updatacar_dialog_message);
						builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();

								Intent intent = new Intent();
								intent.putExtra("car",car);
								setResult(Activity.RESULT_OK,intent);
								finish();

							}
						});

						builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						});
						builder.create().show();

					} else {
						// Otherwise the model is stored for the user and the activity closes, as
						// selectCar decides.
						selectCar(car);
					}

				}
			}
		} ;
	}

	private void initHandler() {
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if (destroyed) {
					return;
				}
				// One message code shows a success toast and finishes; the other passes msg.obj to
				// NetErrorHandler. Both hide the loading dialog first.
				switch (msg.what) {
				case 11016:
					hideLoadingDialog();
					Toast.makeText(getApplicationContext(), R.string.mine_info_activity_update_success,
							Toast.LENGTH_SHORT).show();
                    finish();
					break;

				case 11017:

					hideLoadingDialog();
					NetErrorHandler.handleError(getApplicationContext(), msg.obj);
					break;

				default:
					break;
				}
			}

		};
		// Registers for type 5 messages; onDestroy unregisters this same handler.
		AccountManager.getInstance().registerHandlerForType(5, handler);
	}

	/**
	 * Built as a field initializer, so it exists before initViews attaches it and can be removed
	 * by the same reference in onDestroy.
	 */
	private TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Refilters on every text change.
			filterCars(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * An empty keyword restores the full grouped list by passing sections itself. Otherwise it
	 * builds new groups with the same titles holding only matching cars and drops groups left
	 * empty; for keyword x, A [an, ax] becomes A [ax], and a group with no match is left out.
	 */
	private void filterCars(String keyword) {
		ArrayList<CityGroup<CarsListItemInfo>> arrayList = new ArrayList<CityGroup<CarsListItemInfo>>();
		if (TextUtils.isEmpty(keyword)) {
			arrayList = sections;
		} else {
			arrayList.clear();
			for (CityGroup<CarsListItemInfo> group : sections) {
				CityGroup<CarsListItemInfo> arr = new CityGroup<CarsListItemInfo>(group.getTitle());
				for (CarsListItemInfo car : group.getItems()) {
					// Case-sensitive substring match against either the letter string or the name.
					if (car.getFletter().contains(keyword) || car.getCname().contains(keyword)) {
						arr.addItem(car);
					}
				}

				if (!arr.getItems().isEmpty()) {
					arrayList.add(arr);
				}
			}
		}
		adapter.setGroups(arrayList);

        // Closes an open series panel, since the list beneath it has changed.
        if (slideLayer != null && slideLayer.isOpen()) {
            slideLayer.toggle();
        }
	}

	@SuppressWarnings("unchecked")
	private class LetterComparator implements Comparator {

		public int compare(Object arg0, Object arg1) {
			CarsListItemInfo city1 = (CarsListItemInfo) arg0;
			CarsListItemInfo city2 = (CarsListItemInfo) arg1;
			return compareLetters(city1, city2);
		}

		/**
		 * 按字母排序
		 */
		public int compareLetters(CarsListItemInfo city1, CarsListItemInfo city2) {
			String letter1 = city1.getFletter();
			String letter2 = city2.getFletter();
			// Lowercasing both sides keeps this order in step with the case-insensitive grouping
			// in onSuccess.
			return letter1.toLowerCase().compareTo(letter2.toLowerCase());
		}
	}

	/**
	 * Logged-in users get the model submitted to their account: operation 1 adds a car when none
	 * is current, 3 updates the current one and keeps its user car id. That branch does not finish
	 * the activity; finishing happens in the handler's success case. Logged-out users get the
	 * model saved locally and uploaded, and the activity finishes at once without waiting for the
	 * upload, whose callbacks only log.
	 */
	private void selectCar(CarsListItemInfo car) {
		AccountManager mgr = AccountManager.getInstance();
		if (mgr.isLoggedIn()) {
			UserCarInfo uci = mgr.getCurrentCar();
			// 已有车辆则更新，否则新增
			int operation = 3;
			UserCarInfo car1 = new UserCarInfo();
			if (uci == null) {
				operation = 1;
			} else {
				car1.setUserCarId(uci.getUserCarId());
			}
			car1.setSmallType(car.getId());
			car1.setName(car.getCname());
			car1.setIcon(car.getImgurl());

			// The brand name comes from the last brand tapped in the main list and stays unset if
			// there is none.
			if (selectedCar != null) {
				car1.setBrandName(selectedCar.getCname());
			}

			car1.setSmallTypeName(car.getCname());

			mgr.submitCarInfo(car1, operation);
		} else {
			if (car != null) {
				UserCarInfo localCar = new UserCarInfo();
				localCar.setSmallType(car.getId());
				localCar.setName(car.getCname());
				localCar.setIcon(car.getImgurl());
				if (selectedCar != null) {
					localCar.setBrandName(selectedCar.getCname());
				}
				localCar.setSmallTypeName(car.getCname());
				AssistDataManager.getInstance().saveCarInfo(localCar);
				// Upload result only goes to the log; neither callback changes what the user sees.
				CarManager.getInstance().uploadCarModel(String.valueOf(car.getId()), car.getCname(), car.getImgurl(),
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject arg0) {
								LogUtils.error(TAG, arg0.toString());
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError arg0) {
								if (arg0 != null) {
									LogUtils.error(TAG, arg0.getMessage());
								}
							}
						});
			}
			hideLoadingDialog();
			finish();
		}
	}

	/**
	 * Scans the cache entries and compares each Long key with the primitive id by value through
	 * unboxing; returns null when the cache was never created or the id is absent.
	 */
	public ArrayList<CityGroup<CarsListItemInfo>> getCachedCars(long id) {
		if (carsCache != null) {
			Iterator<Map.Entry<Long, ArrayList<CityGroup<CarsListItemInfo>>>> iter = carsCache.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Long, ArrayList<CityGroup<CarsListItemInfo>>> entry = (Map.Entry<Long, ArrayList<CityGroup<CarsListItemInfo>>>) iter
						.next();
				if (entry.getKey() == id) {
					return entry.getValue();
				}
			}
		}
		return null;
	}

	@Override
	public void onBackPressed() {
		// Back first closes the series panel and leaves the activity only when the panel is
		// already closed.
		if (slideLayer != null && slideLayer.isOpen()) {
			slideLayer.toggle();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		AssistDataManager.reset();

		// Unregisters the handler registered in initHandler before the reference is dropped.
		AccountManager.getInstance().unregisterHandler(handler);
		handler = null;

		if (actionBar != null) {
			actionBar.setRigthTextClickListner(null);
			actionBar = null;
		}

		if (searchEdit != null) {
			searchEdit.removeTextChangedListener(searchWatcher);
			searchEdit = null;
		}
		searchWatcher = null;

		if (cityListView != null) {
			cityListView.setAdapter(null);
			cityListView.setOnItemClickListener(null);
			cityListView.setOnScrollListener(null);
			cityListView = null;
		}

		scrollListener = null;
		itemClickListener = null;

		if (adapter != null) {
			adapter.release();
			adapter = null;
		}

		if (indexBar != null) {
			indexBar.setTextView(null);
			indexBar.setOnTouchingLetterChangedListener(null);
			indexBar = null;
		}

		dialogText = null;

		if (progressBar != null) {
			progressBar.clearAnimation();
			progressBar = null;
		}

		if (noDataView != null) {
			noDataView.setRefrshBtClickListner(null);
			noDataView = null;
		}

		if (slideLayer != null) {
			slideLayer.setSlideListener(null);
			slideLayer.removeAllViews();
			slideLayer = null;
		}

		maskView = null;

		if (secondaryListView != null) {
			secondaryListView.setAdapter(null);
			secondaryListView.setOnItemClickListener(null);
			secondaryListView = null;
		}

		if (secondaryProgressBar != null) {
			secondaryProgressBar.clearAnimation();
			secondaryProgressBar = null;
		}

		if (secondaryNoDataView != null) {
			secondaryNoDataView.setRefrshBtClickListner(null);
			secondaryNoDataView = null;
		}

		if (sections != null) {
            sections.clear();
            sections = null;
        }

		if (allCars != null) {
            allCars.clear();
            allCars = null;
        }

		// Each cached series list is cleared before the map itself is cleared and dropped.
		if (carsCache != null) {
			Set<Long> keys = carsCache.keySet();

			Iterator<Long> it = keys.iterator();
			while (it.hasNext()) {
				ArrayList<CityGroup<CarsListItemInfo>> cars = carsCache.get(it.next());
				if (cars != null) {
					cars.clear();
				}
			}

			carsCache.clear();
			carsCache = null;
		}
		selectedCar = null;
		hotBrands = null;
		loader = null;
		loadCallback = null;
		// Releases the shared loader obtained in onCreate, after the local reference and callback
		// have been dropped.
		CarsListManager.releaseInstance();
	}
}
