/*
 * Shows and edits the signed-in user's profile (avatar, pet name, sex and phone number) and offers
 * logout. Edits are sent to AccountManager. Its results come back as messages to a Handler
 * registered in setupHandler, which hides the loading dialog, shows a toast and re-reads the
 * profile through refreshUserInfo. The avatar flow chains activity results: gallery or camera,
 * then a crop screen, then uploadAvatar. iconPath carries the current file path between these
 * steps and across saved state. Every edit action first checks that a UserInfo has been loaded.
 */
package com.quavafen.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.quavafen.account.BindPhoneActivity;
import com.quavafen.account.bean.UserInfo;
import com.quavafen.account.net.AccountManager;
import com.quavafen.base.activity.BaseDialogActivity;
import com.quavafen.base.net.NetErrorHandler;
import com.quavafen.constants.AppConstants;
import com.quavafen.imagechoose.ImageChooser;
import com.quavafen.quavafen.R;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.common.utils.ExifUtils;
import com.quavafen.utils.AppUtils;
import com.quavafen.view.component.CompActionBar;

import java.io.File;

public class MineInfoActivity extends BaseDialogActivity {

	private TextView logoutButton;
	private OnClickListener logoutListener;
	private OnClickListener itemClickListener;
	private CompActionBar titleBar;
	private DisplayImageOptions myIconOptions;
	@SuppressWarnings("unused")
	private DisplayImageOptions carIconOptions;
	private Handler handler;
	private UserInfo userInfo;
	/**
	 * Path of the file the camera or crop screen writes to. It is replaced before each launch and
	 * read when the result returns.
	 */
	private String iconPath;
	/**
	 * Radio index chosen in the sex dialog, 0 or 1, submitted as a sex value of 1 or 2.
	 */
	private int selectedSex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_info_activity_layout);
		// initViews builds the listeners and fills the rows for the first time. restoreState then
		// brings back iconPath when the activity is recreated partway through the avatar flow.
		initViews();
		setupHandler();
		restoreState(savedInstanceState);
	}

	private void setupHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// Ignores messages that were queued before onDestroy unregistered the handler,
				// once the base activity reports itself destroyed.
				if (destroyed) {
					return;
				}

				switch (msg.what) {

				// Update-success branch: hide the loading dialog, reload the profile from
				// AccountManager, and confirm with a toast.
				case 11012: {
					hideLoadingDialog();
					refreshUserInfo();
					Toast.makeText(getApplicationContext(),
							R.string.mine_info_activity_update_success,
							Toast.LENGTH_SHORT).show();
				}
					break;
				// Failure branch: the error object in msg.obj is passed to NetErrorHandler.
				case 11013: {
					hideLoadingDialog();
					NetErrorHandler.handleError(getApplicationContext(), msg.obj);
				}
					break;
				// Logout-success branch closes this screen after the toast.
				case 11010: {
					hideLoadingDialog();
					Toast.makeText(
							getApplicationContext(),
							R.string.mine_info_activity_loginout_success_tips,
							Toast.LENGTH_SHORT).show();
					finish();
				}
					break;
				case 11011: {
					hideLoadingDialog();
					Toast.makeText(
							getApplicationContext(),
							R.string.mine_info_activity_loginout_fail_tips,
							Toast.LENGTH_SHORT).show();
				}
					break;
				// Reloads only when arg1 is 1; any other value leaves the screen unchanged.
				case 11020: {
					if (msg.arg1 == 1) {
						refreshUserInfo();
					}
				}
					break;
				case 11014: {
					hideLoadingDialog();
					refreshUserInfo();
					Toast.makeText(getApplicationContext(),
							R.string.mine_info_activity_update_success,
							Toast.LENGTH_SHORT).show();
				}
					break;
				// Update-error branch leaves the shown profile as it was.
				case 11015: {
					hideLoadingDialog();
					Toast.makeText(getApplicationContext(),
							R.string.mine_info_activity_update_error,
							Toast.LENGTH_SHORT).show();
				}
					break;
				// Reloads without touching the loading dialog, since no dialog is shown for this
				// message.
				case 11016: {
					refreshUserInfo();
				}
					break;
				}
			}
		};
		// The handler exists before it is registered here, and it is unregistered in onDestroy.
		AccountManager accountManager = AccountManager.getInstance();
		accountManager.registerHandler(handler);
	}

	private void initViews() {

		// The avatar is drawn as a circle with a 1dp white border. The default picture shows while
		// loading, on failure, or for an empty URI, and images are cached in memory and on disk.
		myIconOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.mine_info_activity_myicon_default)
				.showImageForEmptyUri(R.drawable.mine_info_activity_myicon_default)
				.showImageOnLoading(R.drawable.mine_info_activity_myicon_default)
				.displayer(new CircleBitmapDisplayer(Color.WHITE, DensityUtils.dip2px(1)))
				.cacheInMemory(true).cacheOnDisk(true).build();

		carIconOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.carfriends_create_car_default)
				.showImageForEmptyUri(R.drawable.carfriends_create_car_default)
				.showImageOnLoading(R.drawable.carfriends_create_car_default).cacheInMemory(true).cacheOnDisk(true)
				.build();

		titleBar = (CompActionBar) findViewById(R.id.list_titlebar);

		titleBar.setUpDefaultToBack(this);
		titleBar.setMenuItemDrawable(0);
		titleBar.setTitle(getString(R.string.mine_info_activity_title));
		logoutButton = (TextView) findViewById(R.id.logoutButton);
		initLogoutListener();
		logoutButton.setOnClickListener(logoutListener);
		initItemListener();
		// Must run after initItemListener because it attaches itemClickListener to the rows; in
		// the reverse order the rows would get a null listener.
		refreshUserInfo();
	}

	private void initLogoutListener() {
		logoutListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder ab = new AlertDialog.Builder(
						MineInfoActivity.this);
				ab.setTitle(R.string.mine_info_activity_loginout_dialog_title);
				ab.setMessage(R.string.mine_info_activity_loginout_dialog_message);
				ab.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								showLoadingDialog();
								// The outcome arrives later as a handler message, and the loading
								// dialog stays up until then.
								AccountManager.getInstance().logout(
										MineInfoActivity.this);
							}
						});
				ab.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				AlertDialog alertDialog = ab.create();
				alertDialog.show();
			}
		};
	}

	private void initItemListener() {
		itemClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Rows get this listener only after a profile has loaded, but this check still
				// guards against a profile that became null on a later refresh.
				if (userInfo == null) {
					return;
				}

				switch (v.getId()) {
				case R.id.myicon_item:
					changeIcon();
					break;
				case R.id.petname_item:
					showPetnameDialog();
					break;
				case R.id.sex_item:
					showSexDialog();
					break;
				case R.id.phone_item:
					openBindPhone();
					break;
				default:
					break;
				}
			}
		};
	}

	protected void showSexDialog() {

		if (userInfo == null) {
			return;
		}

		// Maps the stored sex to a radio index: 2 selects index 1, and any other value (1 or
		// unset) selects index 0.
		int oldSel = 0;
		int sex = userInfo.getSex();
		if (sex == 2) {
			oldSel = 1;
		}

		// Reset so that a choice from an earlier dialog does not carry over when the user confirms
		// without touching the list.
		selectedSex = oldSel;

		AlertDialog.Builder ab = new AlertDialog.Builder(MineInfoActivity.this);
		ab.setTitle(R.string.mine_info_activity_sex_dialog_title);
		ab.setSingleChoiceItems(R.array.sex_list, oldSel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						selectedSex = which;
					}
				});
		ab.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();

						if (userInfo == null) {
							return;
						}

						int sex = userInfo.getSex();

						// Submits index + 1 only when it differs from the stored value. For
						// example, an unset sex of 0 with index 0 still submits 1, while a stored
						// 1 with index 0 sends nothing.
						if (sex != selectedSex + 1) {
							showLoadingDialog();
							// Builds a new UserInfo from the current one; the screen changes only
							// when refreshUserInfo reloads the profile after the result message.
							UserInfo newUserInfo = new UserInfo(userInfo);
							newUserInfo.setSex(selectedSex + 1);
							AccountManager.getInstance().submitUserInfo(
									newUserInfo);
						}
					}
				});

		ab.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog ad = ab.create();
		ad.show();
	}

	protected void openBindPhone() {

		if (userInfo == null) {
			return;
		}

		Intent intent = new Intent();
		// NEW_TASK is set because the activity is started from the application context, not from
		// this activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(getApplicationContext(), BindPhoneActivity.class);
		intent.putExtra("key_original_phone_num",
				userInfo.getMobileNum());
		AppUtils.startActivitySafely(getApplicationContext(), intent);
	}

	protected void changeIcon() {

		if (userInfo == null) {
			return;
		}

		showIconDialog();
	}

	private void showIconDialog() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(R.string.mine_info_activity_changeicon_dialog_title);
		ab.setItems(R.array.picture_choose_type_list,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						boolean result = false;
						// Item 0 opens the gallery picker with request code 3. Any other item
						// opens the camera with request code 2, writing to a freshly generated
						// path in the camera images directory that onActivityResult later reads
						// back from iconPath.
						if (which == 0) {
							result = ImageChooser.launchPicker(
									MineInfoActivity.this,
									3);
						} else {
							iconPath = AppConstants.StoragePaths.CAMERA_IMAGES_DIR
									+ File.separator
									+ ImageChooser.generateFileName();
							result = ImageChooser.launchCamera(
									MineInfoActivity.this,
									2,
									iconPath);
						}

						// A false result from either launcher means no app could be opened, so the
						// user gets the error toast.
						if (!result) {
							Toast.makeText(
									getApplicationContext(),
									R.string.mine_info_activity_open_app_error_tips,
									Toast.LENGTH_SHORT).show();
						}
					}
				});

		AlertDialog ad = ab.create();
		ad.show();
	}

	protected void showPetnameDialog() {

		if (userInfo == null) {
			return;
		}

		String petName = userInfo.getPetName();
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		final EditText petnameInput = new EditText(this);
		petnameInput.setFocusable(true);
		petnameInput.setFocusableInTouchMode(true);
		petnameInput.setText(petName);

		petnameInput.setHint(R.string.mine_info_activity_change_petname_hint);

		// Input is capped at 16 characters.
		InputFilter inputFilter = new InputFilter.LengthFilter(16);
		petnameInput.setFilters(new InputFilter[] { inputFilter });

		// Places the cursor after the current name so typing appends to it.
		if (petName != null && !TextUtils.isEmpty(petName)) {
			petnameInput.setSelection(petName.length());
		}

		ab.setTitle(R.string.mine_info_activity_change_petname_dialog_title);
		ab.setView(petnameInput);
		ab.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();

						if (userInfo == null) {
							return;
						}

						String editablePetName = null;
						Editable editable = petnameInput.getEditableText();
						if (editable != null) {
							editablePetName = editable.toString();
						}

						// Blank or whitespace-only input is rejected with a toast and nothing is
						// sent.
						if (editablePetName == null
								|| TextUtils.isEmpty(editablePetName.trim())) {
							Toast.makeText(
									getApplicationContext(),
									R.string.mine_info_activity_petname_empty_tips,
									Toast.LENGTH_SHORT).show();
						} else if (!editablePetName.trim().equals(
								userInfo.getPetName())) {
							// Sent only when the trimmed text differs from the stored name; the
							// submitted value is the text as typed, untrimmed.
							showLoadingDialog();
							UserInfo newUserInfo = new UserInfo(userInfo);
							newUserInfo.setPetName(editablePetName);
							AccountManager.getInstance().submitUserInfo(
									newUserInfo);
						}
					}
				});

		ab.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog ad = ab.create();
		ad.show();
	}

	private void refreshUserInfo() {

		// Re-reads the profile from AccountManager on every call, which is how edits become
		// visible. With no profile, the rows keep their previous content and no click listeners
		// are attached.
		UserInfo userInfo2 = AccountManager.getInstance().getUserInfo();
		this.userInfo = userInfo2;

		if (userInfo2 == null) {
			return;
		}

		ImageLoader imageLoader = ImageLoader.getInstance();
		View view;

		// my icon
		findViewById(R.id.myicon_item).setOnClickListener(itemClickListener);
		ImageView myIconView = (ImageView) findViewById(R.id.myIcon);
		imageLoader.displayImage(userInfo2.getIcon(), myIconView,
				myIconOptions);

		// my petname
		view = findViewById(R.id.petname_item);
		view.setOnClickListener(itemClickListener);
		TextView petnameNameView = (TextView) view.findViewById(R.id.name);
		petnameNameView.setText(R.string.mine_info_activity_item_petname);
		// The second lookup reuses the variable for the row's value view.
		petnameNameView = (TextView) view.findViewById(R.id.vaule);
		String petname = userInfo2.getPetName();
		if (petname == null || TextUtils.isEmpty(petname)) {
			petnameNameView
					.setText(R.string.mine_info_activity_not_set_value);
		} else {
			petnameNameView.setText(petname);
		}

		// sex item
		view = findViewById(R.id.sex_item);
		view.setOnClickListener(itemClickListener);
		TextView sexNameView = (TextView) view.findViewById(R.id.name);
		sexNameView.setText(R.string.mine_info_activity_item_sex);
		sexNameView = (TextView) view.findViewById(R.id.vaule);
		int sex = userInfo2.getSex();
		// A stored 2 shows female, 1 shows male, and any other value shows the not-set text.
		if (sex == 2) {
			sexNameView.setText(R.string.female);
		} else if (sex == 1) {
			sexNameView.setText(R.string.male);
		} else {
			sexNameView.setText(R.string.mine_info_activity_not_set_value);
		}

		// phone item
		view = findViewById(R.id.phone_item);
		view.setOnClickListener(itemClickListener);
		TextView phoneNameView = (TextView) view.findViewById(R.id.name);
		phoneNameView.setText(R.string.mine_info_activity_item_phone);
		phoneNameView = (TextView) view.findViewById(R.id.vaule);
		String phoneNum = userInfo2.getMobileNum();
		if (phoneNum == null || TextUtils.isEmpty(phoneNum)) {
			phoneNameView.setText(R.string.mine_info_activity_not_set_value);
		} else {
			int phoneNumLength = phoneNum.length();
			// Numbers of 11 or more characters keep all but the last 8, mask the next 4 and keep
			// the last 4, so "12345678901" becomes "123****8901". Shorter numbers are shown
			// unmasked.
			if (phoneNumLength >= 11) {
				String maskNum = phoneNum.substring(0, phoneNumLength - 8)
						+ "****"
						+ phoneNum.substring(phoneNumLength - 4,
								phoneNumLength);

				phoneNameView.setText(maskNum);
			} else {
				phoneNameView.setText(phoneNum);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results are handled only with RESULT_OK, so a cancelled camera, gallery or crop screen
		// ends the flow without any message.
		if (resultCode == RESULT_OK) {
			// cropped icon is ready
			if (requestCode == 4) {
				try {
					// Uploads the crop output whose path was set when the crop was launched;
					// uploadIcon does nothing for an empty path or a missing profile.
					uploadIcon(iconPath);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(
							getApplicationContext(),
							R.string.mine_info_activity_choose_picture_error_tips,
							Toast.LENGTH_SHORT).show();
				}
			// photo taken with the camera
			} else if (requestCode == 2) {
				// The camera wrote to the current iconPath. That file becomes the crop input, and
				// iconPath moves to a new file for the crop output, cropped square at the avatar
				// item's pixel size.
				String oldIconPath = iconPath;
				int imageWidhtHeight = getResources()
						.getDimensionPixelSize(
								R.dimen.mine_info_activity_myicon_item_icon_width_height);
				iconPath = AppConstants.StoragePaths.CAMERA_IMAGES_DIR
						+ File.separator + ImageChooser.generateFileName();

				if (!ImageChooser.launchCrop(MineInfoActivity.this,
						4, Uri
								.fromFile(new File(oldIconPath)),
						imageWidhtHeight, imageWidhtHeight, iconPath)) {
					Toast.makeText(
							getApplicationContext(),
							R.string.mine_info_activity_open_app_error_tips,
							Toast.LENGTH_SHORT).show();
				}
			// picture chosen from the gallery
			} else if (requestCode == 3) {
				boolean result = false;
				// The gallery URI is resolved to a file path. If it cannot be resolved, no crop is
				// launched and the error toast shows.
				Uri uri = data.getData();
				String realPath = ExifUtils.getRealPathFromUri(getApplicationContext(), uri);
				if (realPath != null) {
					int imageWidhtHeight = getResources()
							.getDimensionPixelSize(
									R.dimen.mine_info_activity_myicon_item_icon_width_height);
					iconPath = AppConstants.StoragePaths.CAMERA_IMAGES_DIR
							+ File.separator
							+ ImageChooser.generateFileName();

					result = ImageChooser.launchCrop(MineInfoActivity.this,
							4, Uri
									.fromFile(new File(realPath)),
							imageWidhtHeight, imageWidhtHeight, iconPath);
				}
				
				if (!result) {
					Toast.makeText(
							getApplicationContext(),
							R.string.mine_info_activity_open_app_error_tips,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved because the camera and crop steps return their results to an activity that may
		// have been recreated and must still know iconPath.
		outState.putString(Key.KEY_CURRENT_ICON_PATH, iconPath);
	}

	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			iconPath = savedInstanceState.getString(
					Key.KEY_CURRENT_ICON_PATH, null);
		}
	}

	private void uploadIcon(String iconPath) {
		if (iconPath != null && !TextUtils.isEmpty(iconPath)) {
			if (userInfo != null) {
				showLoadingDialog();
				AccountManager.getInstance().uploadAvatar(iconPath);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AccountManager accountManager = AccountManager.getInstance();
		// Stops AccountManager from delivering further messages to this screen.
		accountManager.unregisterHandler(handler);
		handler = null;
	}

	/**
	 * Bundle keys used for saved instance state.
	 */
	final class Key {
		final static String KEY_CURRENT_ICON_PATH = "key_current_icon_path";
	}
}
