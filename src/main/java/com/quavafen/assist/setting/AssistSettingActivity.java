/*
 * Settings screen where the user picks a car and two phone book entries, one for the insurance row
 * and one for the road help row. Tapping a phone row records a type in currentType, starts an
 * AssistNetController fetch and opens a dialog whose list PhoneBookAdapter fills when onSuccess
 * arrives. A picked entry is saved through AssistDataManager under key 18 or 11. When logged out
 * the row label changes at once; when logged in, a loading dialog waits for a message on the
 * Handler registered with AccountManager, which reloads the labels from the user's phone book
 * list. The car row opens another activity and is redrawn on every resume.
 */
package com.quavafen.assist.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.account.bean.UserCarInfo;
import com.quavafen.account.net.AccountManager;
import com.quavafen.assist.AssistDataManager;
import com.quavafen.assist.AssistNetController;
import com.quavafen.assist.phonebook.PhoneBookInfo;
import com.quavafen.base.activity.BaseDialogActivity;
import com.quavafen.base.net.NetErrorHandler;
import com.quavafen.carlife.carchoose.CarChooseListActivity;
import com.quavafen.quavafen.R;
import com.quavafen.utils.AppUtils;
import com.quavafen.view.component.CompActionBar;
import com.quavafen.util.display.DensityUtils;

import java.util.ArrayList;

public class AssistSettingActivity extends BaseDialogActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AssistNetController.PhoneBookListCallback {

	private CompActionBar actionBar;
	/**
	 * Right-hand labels of the three rows; they keep their layout text until a stored or fetched
	 * choice is written into them.
	 */
	private TextView mineCarChoose, insuranceChoose, roadhelpChoose;
	/**
	 * Inflated once and reused as the content of chooseDialog for both phone rows, so the list and
	 * progress bar are shared between them.
	 */
	private View chooseListLayout;
	private ListView chooseListView;
	private ProgressBar progressBar;
	private PhoneBookAdapter adapter;
	private Dialog chooseDialog;
	/**
	 * 2 while the insurance dialog is open, 3 while the road help one is; set by showChooseDialog
	 * and read by onItemClick to pick the storage key.
	 */
	private int currentType;
	private AssistNetController phoneBookLoader;
	private AssistDataManager assistManager;
	private DisplayImageOptions imageOptions;
	private ImageLoader imageLoader;
	private AccountManager accountManager;
	private Handler messageHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assist_setting_layout);
		initViews();
		// initViews must run first, because initData writes into the labels it looks up.
		initData();
	}

	private void initViews() {
		actionBar = (CompActionBar) findViewById(R.id.actionBar);
		actionBar.setUpDefaultToBack(this);

		findViewById(R.id.assist_setting_mine_car).setOnClickListener(this);
		findViewById(R.id.assist_setting_insurance).setOnClickListener(this);
		findViewById(R.id.assist_setting_roadhelp).setOnClickListener(this);

		mineCarChoose = (TextView) findViewById(R.id.assist_setting_mine_car_choose);
		insuranceChoose = (TextView) findViewById(R.id.assist_setting_insurance_choose);
		roadhelpChoose = (TextView) findViewById(R.id.assist_setting_roadhelp_choose);

		chooseListLayout = LayoutInflater.from(this).inflate(
				R.layout.assist_setting_choose_list_layout, null);
		chooseListView = (ListView) chooseListLayout
				.findViewById(R.id.assist_setting_choose_list);
		progressBar = (ProgressBar) chooseListLayout
				.findViewById(R.id.assist_setting_choose_list_progress);
		adapter = new PhoneBookAdapter(this);
		chooseListView.setAdapter(adapter);
		chooseListView.setOnItemClickListener(this);

		// Built once here and only shown and dismissed later; the cancel button just closes it.
		chooseDialog = new AlertDialog.Builder(this).setView(chooseListLayout)
				.setNegativeButton(R.string.cancel, null).create();

	}

	private void initData() {
		accountManager = AccountManager.getInstance();

		phoneBookLoader = new AssistNetController();
		assistManager = AssistDataManager.getInstance();
		imageLoader = ImageLoader.getInstance();
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.carfriends_create_car_default)
				.showImageForEmptyUri(R.drawable.carfriends_create_car_default)
				.showImageOnLoading(R.drawable.carfriends_create_car_default).cacheInMemory(true)
				.cacheOnDisk(true).build();

		// Restores earlier choices: key 18 feeds the insurance label and key 11 the road help
		// label; a null result leaves the layout text.
		PhoneBookInfo phoneBookInfo = assistManager.getPhoneBook(18);
		if (phoneBookInfo != null) {
			insuranceChoose.setText(phoneBookInfo.title);
		}
		phoneBookInfo = assistManager.getPhoneBook(11);
		if (phoneBookInfo != null) {
			roadhelpChoose.setText(phoneBookInfo.title);
		}
		// Runs after accountManager is set, because the handler is only created when the user is
		// already logged in.
		initMessageHandler();
	}

	/**
	 * Called from onResume, so a car picked in CarChooseListActivity shows up on return; with no
	 * car info the row is left as it was.
	 */
	private void refreshMineCar() {
		UserCarInfo carInfo = assistManager.getCarInfo();
		if (carInfo != null) {
			// Loads the car icon as a 27dp square drawable on the left of the label, using the
			// shared default image while loading, on failure or for an empty URI.
			com.nostra13.universalimageloader.core.imageaware.LeftDrawableAware impl = new com.nostra13.universalimageloader.core.imageaware.LeftDrawableAware(
					mineCarChoose, DensityUtils.dip2px(27.0F),
					DensityUtils.dip2px(27.0F));
			imageLoader.displayImage(carInfo.getIcon(), impl,
					imageOptions);
			StringBuffer sb = new StringBuffer();
			// Label reads brand name, a space, then the car name.
			sb.append(carInfo.getBrandName()).append(" ").append(carInfo.getName());
			mineCarChoose.setText(sb.toString());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.assist_setting_mine_car:
			Intent i = new Intent();
			i.setClass(this, CarChooseListActivity.class);
			// Started as a new task through AppUtils.startActivitySafely; the result is not
			// returned here, only picked up by refreshMineCar in onResume.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AppUtils.startActivitySafely(this, i);
			break;
		case R.id.assist_setting_insurance:
			showChooseDialog(2);
			break;
		case R.id.assist_setting_roadhelp:
			showChooseDialog(3);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshMineCar();
	}

	private void showChooseDialog(int type) {
		// Stored before the fetch so onItemClick knows which row the list belongs to.
		currentType = type;
		phoneBookLoader.fetchPhoneBookList(type, this);
		// List hidden and progress shown until onSuccess or onFailure swaps them.
		chooseListView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		chooseDialog.show();
		Window window = chooseDialog.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		// Window sized from screen metrics after show(): for example, a screen 1080 px wide gives
		// (int)(1080 * 0.88) = 950 px.
		layoutParams.width = (int) (DensityUtils.screenWidth * 0.88f);
		layoutParams.height = (int) (DensityUtils.screenHeight * 0.58f);
		window.setAttributes(layoutParams);

	}

	@Override
	public void onSuccess(ArrayList<PhoneBookInfo> list) {
		// The adapter takes the list as given and only draws it after notifyDataSetChanged.
		adapter.setData(list);
		adapter.notifyDataSetChanged();
		progressBar.setVisibility(View.GONE);
		chooseListView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onFailure() {
		progressBar.setVisibility(View.GONE);
		chooseDialog.dismiss();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
	 * .AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		PhoneBookInfo phoneBookInfo = adapter.getPhoneBook(position);
		// Type 2 stores under key 18 and updates the insurance row; type 3 stores under key 11 and
		// updates the road help row.
		if (currentType == 2) {
			assistManager.savePhoneBook(phoneBookInfo, 18);
			if (!accountManager.isLoggedIn()) {
				insuranceChoose.setText(phoneBookInfo.title);
			}else{
				// When logged in the label is not set here; it changes when the handler receives
				// 11012 and calls refreshSelectedNames.
				showLoadingDialog();
			}
		} else if (currentType == 3) {
			assistManager.savePhoneBook(phoneBookInfo, 11);
			if (!accountManager.isLoggedIn()) {
				roadhelpChoose.setText(phoneBookInfo.title);
			}else{
				showLoadingDialog();
			}
		}

		// The dialog closes whatever the type, once the choice has been handled.
		chooseDialog.dismiss();
	}

	private void refreshSelectedNames() {
		// Rebuilds both labels from the account's phone book list; if several entries share a
		// serviceType, the last one wins.
		for (PhoneBookInfo info : accountManager.getUserInfo().getPhoneBookList()) {
			if (info.serviceType == 18) {
				insuranceChoose.setText(info.title);
			} else if(info.serviceType == 11) {
				roadhelpChoose.setText(info.title);
			}
		}
	}

	private void initMessageHandler() {
		// Only registered when the user is logged in at the time this screen is created.
		if (accountManager.isLoggedIn()) {
			messageHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 11012:
						refreshSelectedNames();
						AssistSettingActivity.this.hideLoadingDialog();
						break;

					case 11013:
						AssistSettingActivity.this.hideLoadingDialog();
						// 11013 closes the loading dialog and passes msg.obj to NetErrorHandler.
						NetErrorHandler.handleError(getApplicationContext(), msg.obj);
						break;
					}
				}
			};
			accountManager.registerHandler(messageHandler);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistered on destroy so AccountManager no longer posts to this screen.
		accountManager.unregisterHandler(messageHandler);
		messageHandler = null;
	}
	

}
