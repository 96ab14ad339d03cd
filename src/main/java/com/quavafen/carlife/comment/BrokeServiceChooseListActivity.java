/*
 * Lets the user pick a service name, either by tapping a child entry in an expandable list or by
 * typing a custom name into a dialog. Both paths finish the activity with RESULT_OK and the name
 * under EXTRA_BROKE_SERVICE_NAME. The list is loaded asynchronously through the app config store,
 * with this activity as the callback. onLoaded hides the progress bar and installs a new adapter,
 * while onError shows a no-data view whose refresh button hides itself and loads again.
 */
package com.quavafen.carlife.comment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.base.activity.BaseDialogActivity;
import com.quavafen.carlife.net.CommentLoader;
import com.quavafen.constants.config.AppStartConfig;
import com.quavafen.carlife.util.ToastHelper;
import com.quavafen.quavafen.R;
import com.quavafen.view.component.CarNoDataView;
import com.quavafen.view.component.CarProgressbar;
import com.quavafen.view.component.CompActionBar;

import java.util.ArrayList;

public class BrokeServiceChooseListActivity extends BaseDialogActivity
		implements View.OnClickListener, ExpandableListView.OnChildClickListener, CommentLoader.CommentListCallback {

	/**
	 * Result key that the caller reads back; CommentActivity reads it for request code 111.
	 */
	public static final String EXTRA_BROKE_SERVICE_NAME = "broke_service_name";

	private CompActionBar actionBar;
	private CarNoDataView noDataView;
	private CarProgressbar progressBar;

	private ExpandableListView serviceListView;
	private BrokeServiceAdapter adapter;
	private TextView customAddView;

	/**
	 * The most recent list delivered by onLoaded; null until the first load succeeds.
	 */
	private ArrayList<Comment> services;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.carlife_choose_broke_service_layout);
		noDataView = (CarNoDataView) this.findViewById(R.id.carchoose_no_data_view);
		progressBar = (CarProgressbar) this.findViewById(R.id.carchoose_progressbar);

		actionBar = (CompActionBar) this.findViewById(R.id.actionbar);
		actionBar.setUpDefaultToBack(this);

		serviceListView = (ExpandableListView) this.findViewById(R.id.carlife_choose_service_list);
		// The default indicator is removed because the adapter draws its own expand arrow in each
		// group row.
		serviceListView.setGroupIndicator(null);
		serviceListView.setOnChildClickListener(this);
		// Image loading keeps running during a normal scroll (false) and pauses during a fling
		// (true), which reduces decoding work while the list moves fast.
		serviceListView.setOnScrollListener(new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(ImageLoader.getInstance(),
				false, true));

		customAddView = (TextView) findViewById(R.id.carlife_choose_service_custom_add);
		customAddView.setOnClickListener(this);

		// Each child row has its own divider view, which the adapter hides after a group's last
		// child, so the list's built-in divider is turned off.
		serviceListView.setDividerHeight(0);

		loadServices();

		noDataView.setRefrshBtClickListner(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				noDataView.setVisibility(View.GONE);
				loadServices();
			}
		});
	}

	private void loadServices() {
		// Passes this activity as the callback, so the result arrives in onLoaded or onError.
		AppStartConfig.getInstance(this).getConfigStore().loadComments(this);
	}

	@Override
	public void onLoaded(ArrayList<Comment> services) {
		progressBar.setVisibility(View.GONE);
		this.services = services;

		// A fresh adapter is created on each successful load, including a reload after an error,
		// instead of calling setServices on the old one.
		adapter = new BrokeServiceAdapter(this, this.services);
		serviceListView.setAdapter(adapter);

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onError() {
		// Only error handling reveals the no-data view, whose refresh button starts the next
		// attempt.
		progressBar.setVisibility(View.GONE);
		noDataView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v == customAddView) {
			showCustomServiceDialog();
		}
	}

	private void showCustomServiceDialog() {
		final EditText input = new EditText(this);
		input.setHint(R.string.comments_custom_server_name);
		input.setBackgroundColor(Color.TRANSPARENT);
		new AlertDialog.Builder(this).setTitle(R.string.carlife_broke_custom_service).setView(input)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Only zero-length text is rejected; a tip is shown and a new dialog is
						// built, because pressing the positive button has already closed this one.
						if (input.getText().toString().isEmpty()) {
							ToastHelper.showServerNameTip(BrokeServiceChooseListActivity.this);
							showCustomServiceDialog();
						} else {
							String value = input.getText().toString();
							finishWithServiceName(value);
						}
					}
				}).show();
	}

	/**
	 * Both ways of picking a name end here, so the caller always gets the same result shape.
	 */
	private void finishWithServiceName(String serviceName) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_BROKE_SERVICE_NAME, serviceName);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Returns true to mark the click as handled, since the activity finishes with the tapped
	 * child's name.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		finishWithServiceName(adapter.getSubService(groupPosition, childPosition).getServiceName());
		return true;
	}
}
