/*
 * A list item that shows exactly one status panel at a time: loading, empty, not supported, error
 * or busy. showStatus switches between them. For the empty state the tips string is also parsed as
 * JSON and drives the empty text, two image buttons and a help dialog. Clicks on those buttons
 * open either a launch-JSON target or a web view. The child views are looked up after inflation,
 * and setContext supplies the Activity used for the dialog and the network check.
 */
package com.quavafen.carlife.violate.detail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.debug.log.AppLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quavafen.net.util.NetworkUtils;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.quavafen.R;
import com.quavafen.utils.AppUtils;

/**
 * <p>Title: ViolateDetailStatusItemView</p>
 * <p>Description: 列表状态</p>
 */
public class ViolateDetailStatusItemView extends LinearLayout implements View.OnClickListener {

	public static final int STATE_LOADING = 0;
	public static final int STATE_LOADING_DONE = 1;

	/**
	 * There is no case label for this value, so showStatus handles it in the default branch, like
	 * any other unmatched status.
	 */
	public static final int STATE_EMPTY = 2;

	public static final int STATE_NO_SUPPORT = 100;
	public static final int STATE_ERROR = 101;
	public static final int STATE_BUSY = 102;
	public static final int STATE_ERROR_ALT = 103;

	/**
	 * -1 matches none of the constants, so the first showStatus call always takes effect.
	 */
	private int status = -1;

	private TextView emptyTips;

	private View loadingView;

	private ViolateLoadingWrapperView loadingWrapper;

	private View emptyView;

	private View noSupportView;

	private TextView noSupportTips;

	private View errorView;

	private TextView errorTips;

	private View busyView;

	private TextView busyTips;

	private AlertDialog questionDialog;

	private View dialogView;

	private JSONObject data;

	private ImageView ticketPayView;

	private ImageView howMuchCarView;

	/**
	 * Also serves as a flag: while it is null, bindData has not yet looked up and wired the image
	 * buttons.
	 */
	DisplayImageOptions displayOptions;

	/**
	 * Set only through setContext and used separately from getContext(); it stays null until that
	 * call.
	 */
	private Context context;

	public ViolateDetailStatusItemView(Context context) {
		super(context);
	}

	public ViolateDetailStatusItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViolateDetailStatusItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * showStatus depends on the views found here, so it can only run after inflation has finished.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews();
	}

	private void bindViews() {
		emptyView = findViewById(R.id.status_empty);
		emptyTips = (TextView) findViewById(R.id.empty_tips);

		busyView = findViewById(R.id.status_busy);
		busyTips = (TextView) findViewById(R.id.busy_tips);

		errorView = findViewById(R.id.status_info_error);
		errorTips = (TextView) findViewById(R.id.info_error_tips);

		noSupportView = findViewById(R.id.status_no_support);
		noSupportTips = (TextView) findViewById(R.id.no_support_tips);

		loadingView = findViewById(R.id.status_loading);
		loadingWrapper = (ViolateLoadingWrapperView) findViewById(R.id.loading);

		findViewById(R.id.edit).setOnClickListener(this);
		findViewById(R.id.reload).setOnClickListener(this);
	}

	/**
	 * Shortcut without tips text or completion listener.
	 */
	public void setStatus(int status) {
		showStatus(status, null, null);
	}

	/**
	 * A call with the status already shown is ignored entirely, including its tips and listener.
	 */
	public void showStatus(final int status, String tips,
			final ViolateDetailStatusItemView.OnAnimationDoneListener listener) {
		if (status != this.status) {
			this.status = status;

			AppLog.log(status + ", " + tips);

			switch (status) {
				case STATE_LOADING:
					emptyView.setVisibility(View.GONE);
					busyView.setVisibility(View.GONE);
					errorView.setVisibility(View.GONE);
					noSupportView.setVisibility(View.GONE);

					loadingView.setVisibility(View.VISIBLE);
					loadingWrapper.startLoading();
					break;
				// The loading panel stays visible. It is hidden only when the wrapper reports the
				// end of its finish animation, and only then is the optional listener told.
				case STATE_LOADING_DONE:
					emptyView.setVisibility(View.GONE);
					busyView.setVisibility(View.GONE);
					errorView.setVisibility(View.GONE);
					noSupportView.setVisibility(View.GONE);

					loadingView.setVisibility(View.VISIBLE);
					loadingWrapper.setFinishListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							loadingView.setVisibility(View.GONE);
							if (listener != null) {
								listener.onComplete();
							}
						}
					});
					break;
				// Here the tips string is used twice: first as plain text for the empty panel,
				// then parsed as a JSON object for bindData. bindData then replaces that text with
				// no_violate_tips.
				default:
					busyView.setVisibility(View.GONE);
					errorView.setVisibility(View.GONE);
					noSupportView.setVisibility(View.GONE);
					loadingView.setVisibility(View.GONE);

					if (!TextUtils.isEmpty(tips)) {
						emptyTips.setText(tips);
					}

					emptyView.setVisibility(View.VISIBLE);

					//处理按钮图片
					bindData((JSONObject) JSON.parse(tips));
					break;
				case STATE_NO_SUPPORT:
					emptyView.setVisibility(View.GONE);
					busyView.setVisibility(View.GONE);
					errorView.setVisibility(View.GONE);
					loadingView.setVisibility(View.GONE);

					if (!TextUtils.isEmpty(tips)) {
						noSupportTips.setText(tips);
					}

					noSupportView.setVisibility(View.VISIBLE);
					break;
				// Both error constants share the same error panel.
				case STATE_ERROR_ALT:
				case STATE_ERROR:
					emptyView.setVisibility(View.GONE);
					busyView.setVisibility(View.GONE);
					noSupportView.setVisibility(View.GONE);
					loadingView.setVisibility(View.GONE);

					if (!TextUtils.isEmpty(tips)) {
						errorTips.setText(tips);
					}

					errorView.setVisibility(View.VISIBLE);
					break;
				case STATE_BUSY:
					emptyView.setVisibility(View.GONE);
					errorView.setVisibility(View.GONE);
					noSupportView.setVisibility(View.GONE);
					loadingView.setVisibility(View.GONE);

					if (!TextUtils.isEmpty(tips)) {
						busyTips.setText(tips);
					}

					busyView.setVisibility(View.VISIBLE);
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_violate_detail_question:
				if (data != null) {
					showQuestionDialog();
				}
				break;
			case R.id.iv_violate_detail_ticket_pay:
				if (data != null) {
					// A non-empty launch JSON takes precedence. Otherwise the first-page URL and
					// title open in a web view. The second button below follows the same rule with
					// its own keys.
					String launcher_json = data.getString("click_launch_url1");
					if (TextUtils.isEmpty(launcher_json)) {
						AppUtils.openWebView(getContext(), data.getString("first_page_jump_url"),
								data.getString("first_page_jump_title"));
					} else {
						LaunchDispatcher.dispatchJson(getContext(), launcher_json);
					}
				}
				break;
			case R.id.iv_violate_detail_how_much_car_was:
				if (data != null) {
					String launcher_json = data.getString("click_launch_url2");
					if (TextUtils.isEmpty(launcher_json)) {
						AppUtils.openWebView(getContext(), data.getString("second_page_jump_url"),
								data.getString("second_page_jump_title"));
					} else {
						LaunchDispatcher.dispatchJson(getContext(), launcher_json);
					}
				}
				break;
		}
	}

	/**
	 * The first non-null call builds the image options and wires the three image views. Later
	 * calls only replace data and refresh the text and images. A null argument changes nothing.
	 */
	public void bindData(JSONObject jsonObj) {
		if (jsonObj != null) {
			data = jsonObj;
			if (displayOptions == null) {
				initImageOptions();
				ticketPayView = (ImageView) findViewById(R.id.iv_violate_detail_ticket_pay);
				howMuchCarView = (ImageView) findViewById(R.id.iv_violate_detail_how_much_car_was);
				ticketPayView.setOnClickListener(this);
				howMuchCarView.setOnClickListener(this);
				findViewById(R.id.iv_violate_detail_question).setOnClickListener(this);
			}

			//文字
			emptyTips.setText(jsonObj.getString("no_violate_tips"));
			updateButtonImages(jsonObj);
		}
	}

	/**
	 * Images are cached in memory and on disk and scaled exactly to the target view.
	 */
	public void initImageOptions() {
		displayOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
	}

	/**
	 * The dialog and its view are built once and reused. The texts and click listeners are
	 * reapplied from the current data each time the dialog is shown. The builder uses the Activity
	 * passed to setContext.
	 */
	private void showQuestionDialog() {
		if (dialogView == null || questionDialog == null) {
			dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_no_violate_tips, null);
			questionDialog = new AlertDialog.Builder(context)
					.setView(dialogView)
					.create();
		}
		OnClickListener dialogClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.iv_open_notification_close:
						questionDialog.dismiss();
						break;
					case R.id.btn_open_notification_cancel:
						AppUtils.openWebView(getContext(), data.getString("question_dialog_jump_url"),
								getResources().getString(R.string.new_violate_remind));
						break;
				}
			}
		};
		if (data != null) {
			((TextView) dialogView.findViewById(R.id.tv_open_notification_content))
					.setText(data.getString("question_dialog_content"));
			((TextView) dialogView.findViewById(R.id.btn_open_notification_cancel))
					.setText(data.getString("question_dialog_btn_content"));
			dialogView.findViewById(R.id.iv_open_notification_close).setOnClickListener(dialogClickListener);
			dialogView.findViewById(R.id.btn_open_notification_cancel).setOnClickListener(dialogClickListener);
			questionDialog.show();
		}
	}

	public void setContext(Activity context) {
		this.context = context;
	}

	/**
	 * Both buttons are hidden when there is no network, no data, or the buttons have not been
	 * wired yet. Otherwise both are shown, and each background URL is loaded only if it is
	 * non-empty; an empty one leaves that button's current image.
	 */
	public void updateButtonImages(JSONObject jsonObj) {
		boolean isNetAvail = NetworkUtils.isNetworkAvailable(context);
		if (!isNetAvail || jsonObj == null || ticketPayView == null || howMuchCarView == null) {
			if (ticketPayView != null && howMuchCarView != null) {
				ticketPayView.setVisibility(View.GONE);
				howMuchCarView.setVisibility(View.GONE);
			}
			return;
		} else {
			howMuchCarView.setVisibility(View.VISIBLE);
			ticketPayView.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(jsonObj.getString("first_btn_bg"))) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(jsonObj.getString("first_btn_bg"), ticketPayView, displayOptions);
		}
		if (!TextUtils.isEmpty(jsonObj.getString("second_btn_bg"))) {
			ImageLoader imageLoader2 = ImageLoader.getInstance();
			imageLoader2.displayImage(jsonObj.getString("second_btn_bg"), howMuchCarView, displayOptions);
		}
	}

	/**
	 * Called once the loading-done animation has ended and the loading panel has been hidden.
	 */
	public interface OnAnimationDoneListener {
		void onComplete();
	}

}
