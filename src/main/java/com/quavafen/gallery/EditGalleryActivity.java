/*
 * Lets the user pick pictures for a merchant's gallery and upload them. onCreate reads the service
 * type and merchant id, turns the action bar's right text into a commit button, shows a points tip
 * and the description, and gives the picture grid this activity so that it can start picture
 * requests. Committing runs submitPictures, which ensures a login before startUpload hands the
 * chosen paths to UploadManager and closes the screen. Activity results and saved state are
 * forwarded to pictureComp.
 */
package com.quavafen.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavafen.account.net.AccountManager;
import com.quavafen.account.points.PointTipManager;
import com.quavafen.base.activity.BaseActivity;
import com.quavafen.carlife.type.CarlifeTypeNames;
import com.quavafen.carlife.util.ActionJsonBuilder;
import com.quavafen.quavafen.R;
import com.quavafen.upload.UploadManager;
import com.quavafen.upload.callback.UploadCallback;
import com.quavafen.upload.task.UploadTask;
import com.quavafen.view.component.AddMorePictureComp;
import com.quavafen.view.component.CompActionBar;

import org.json.JSONObject;

public class EditGalleryActivity extends BaseActivity {

	public static final String EXTRA_SERVICE_TYPE = "service_type";

	public static final String EXTRA_MERCHANT_ID = "merchantid";

	private CompActionBar actionBar;

	private AddMorePictureComp pictureComp;

	private int serviceType;
	
	private long merchantId;

	private TextView pointTipView;

	private View.OnClickListener rightClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			submitPictures();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_gallery);

		// getExtras() is dereferenced directly, so the launching intent must carry extras; a
		// missing key gives -1.
		serviceType = getIntent().getExtras().getInt(EXTRA_SERVICE_TYPE, -1);
		merchantId = getIntent().getExtras().getLong(EXTRA_MERCHANT_ID, -1);

		actionBar = (CompActionBar) findViewById(R.id.gallery_titlebar);
		// The right-hand text acts as the commit button and calls submitPictures.
		actionBar.setRightText(R.string.commit);
		actionBar.setRightTextVisibility(View.VISIBLE);
		actionBar.setRigthTextClickListner(rightClickListener);
		actionBar.setUpDefaultToBack(this);

		pointTipView = (TextView) findViewById(R.id.edit_gallery_point_tip);
		String tipCode = PointTipManager.buildTipCode(false, 2, 3, 0);
		PointTipManager.getInstance().showTipFor(tipCode, pointTipView);

		pictureComp = (AddMorePictureComp) findViewById(R.id.edit_gallery_gridview);
		pictureComp.setActivityForDefaultAdd(this);

		TextView description = (TextView) findViewById(R.id.edit_gallery_description);
		// The description is formatted with the display name that CarlifeTypeNames gives for
		// serviceType.
		description.setText(getString(R.string.edit_info_gallery, CarlifeTypeNames.getTypeName(this, serviceType)));
	}

	private void submitPictures() {
		final String[] iconPaths = pictureComp.getIconPath();
		final Context context = getApplicationContext();
		// A null path array means nothing was picked, and only a toast is shown.
		if (iconPaths != null) {
			AccountManager accountManager = AccountManager.getInstance();
			if (accountManager.isLoggedIn()) {
				startUpload(context, iconPaths);
			} else {
				// When the user is logged out, the upload waits until an account attaches and then
				// uses the captured paths and context.
				accountManager.requireLogin(new AccountManager.OnAccountAttachListener() {
					@Override
					public void onAccountAttach() {
						startUpload(context, iconPaths);
					}
				});
			}

		} else {
			Toast.makeText(context, getString(R.string.carlife_gallery_nopic_upload), Toast.LENGTH_SHORT).show();
		}
	}

	private void startUpload(final Context context, String[] iconPath) {
		Toast.makeText(context, getString(R.string.carlife_gallery_start_upload), Toast.LENGTH_SHORT).show();

		ActionJsonBuilder helper = new ActionJsonBuilder();
		String defaultJson = helper.buildDefaultJson();
		// Besides the service type and merchant id, the action JSON carries the number of pictures
		// being uploaded.
		JSONObject actionJson = helper.buildActionJson(1, 6, iconPath.length, serviceType,
				merchantId);

		UploadManager.getInstance(getApplicationContext()).uploadFiles(iconPath, defaultJson, actionJson, new UploadCallback() {
			@Override
			public void onSuccess(UploadTask task) {
				super.onSuccess(task);

				// The success callback is posted to the main looper so the toast runs on the UI
				// thread, whatever thread the callback arrives on.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, getString(R.string.carlife_gallery_success_upload), Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		
		// The activity finishes as soon as the upload is queued and does not wait for the result;
		// the success toast uses the application context passed in.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// results of the picture requests started by pictureComp
		if ((requestCode == 105 || requestCode == 103) && resultCode == Activity.RESULT_OK) {
			pictureComp.handleActivityResult(requestCode, data);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// pictureComp writes its own state here and reads it back in onRestoreInstanceState.
		pictureComp.saveState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		pictureComp.restoreState(savedInstanceState);
	}
}
