/*
 * Screen for writing or editing a review of a merchant, optionally combined with a price report
 * ("broke") that names a service and a price. Intent extras set the service type, merchant,
 * product and mode. A CommentInfoBean extra switches the screen to editing: it overrides those
 * values and prefills the stars, the text and the report. The service name can be picked through
 * BrokeServiceChooseListActivity. Submitting validates the input, builds a CommentRequest and
 * hands it to ReviewController, which reports progress and results as messages to a Handler
 * registered in initHandler and removed in onDestroy.
 */
package com.quavafen.carlife.comment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavafen.account.net.AccountManager;
import com.quavafen.account.points.PointTipManager;
import com.quavafen.base.activity.BaseDialogActivity;
import com.quavafen.base.net.NetErrorHandler;
import com.quavafen.carlife.comments.CommentInfoBean;
import com.quavafen.mine.review.ReviewController;
import com.quavafen.quavafen.R;
import com.quavafen.view.component.AddMorePictureComp;
import com.quavafen.view.component.CompActionBar;

import java.util.ArrayList;

/**
 * 评价与爆料界面
 */
public class CommentActivity extends BaseDialogActivity implements View.OnClickListener {
	public static final String EXTRA_SERVICE_TYPE = "service_type";
	public static final String EXTRA_MERCHANT_ID = "merchantid";
	public static final String EXTRA_PRODUCT_ID = "productid";
	public static final String EXTRA_COMMENT_INFO = "commentInfoBean";
	public static final String EXTRA_COMMENT_WITH_BROKE = "comment_with_broke";
	public static final String EXTRA_BROKE_SERVICE_NAME_OLD = "broke_serviec_name";

	/**
	 * Receives submit and image-list messages from reviewManager; it is registered separately for
	 * each message code it handles.
	 */
	private Handler handler;
	private ReviewController reviewManager;

	// 传入参数
	private int serviceType;
	/**
	 * Set to -1 when the extras bundle exists but lacks the key, and stays 0 when the intent has
	 * no extras at all.
	 */
	private long merchantId;
	private long productId;

	private CommentInfoBean commentInfo;

	private CompActionBar actionBar;
	private AddMorePictureComp addPictureView;

	private RatingBar ratingBar;
	private EditText contentEdit;

	private TextView brokeServiceNameView;
	private EditText brokePriceEdit;
	private TextView brokeServiceMoreButton;
	private LinearLayout brokeServiceLayout;

	private TextView commentPointTip;
	private TextView galleryPointTip;
	private TextView brokePointTip;

	/**
	 * Chooses between the review-only layout and the review-plus-report layout, and turns on the
	 * name and price checks in submitComment.
	 */
	private boolean withBroke;
	/**
	 * When non-null, the name is shown as fixed and the picker button is not offered.
	 */
	private String brokeServiceName;
	private String brokePrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.carlife_comments);
		reviewManager = ReviewController.getInstance(getApplicationContext());
		initHandler(); // 初始化Handler
		addPictureView = (AddMorePictureComp) findViewById(R.id.edit_add_more_scrollView);
		addPictureView.setActivityForDefaultAdd(this);
		galleryPointTip = (TextView) findViewById(R.id.edit_gallery_point_tip);
		// Must run before initActionBar and the withBroke branches below, since both read
		// withBroke and serviceType from the extras.
		readIntentExtras();
		initActionBar();
		if (withBroke) {
			brokePointTip = (TextView) findViewById(R.id.comment_broke_point_tip);
			String brokeTipCode = PointTipManager.buildTipCode(true, 5, 5, serviceType);
			PointTipManager.getInstance().showTipFor(brokeTipCode, brokePointTip);

			String galleryTipCode = PointTipManager.buildTipCode(false, 5, 5, serviceType);
			PointTipManager.getInstance().showTipFor(galleryTipCode, galleryPointTip);
		}

		if (withBroke) {
			brokeServiceNameView = (TextView) findViewById(R.id.broke_service_name);

			brokePriceEdit = (EditText) findViewById(R.id.broke_price_edit);
			brokeServiceMoreButton = (TextView) findViewById(R.id.broke_service_more_bt);
			// Prefills the price when editing and puts the cursor after the last character.
			if (brokePrice != null) {
				brokePriceEdit.setText(brokePrice);
				brokePriceEdit.setSelection(brokePrice.length());
			}

			if (brokeServiceName != null) {
				brokeServiceNameView.setText(brokeServiceName);
			} else {
				// With no known name the user must pick one, so the "more" button is shown and
				// opens the picker through onClick.
				brokeServiceMoreButton.setVisibility(View.VISIBLE);
				brokeServiceMoreButton.setOnClickListener(this);
				brokeServiceLayout = (LinearLayout) findViewById(R.id.broke_service_layout);
				brokeServiceLayout.setOnClickListener(this);
			}
		} else {
			// 展示评价点数提示
			commentPointTip = (TextView) findViewById(R.id.comment_point_tip);
			String commentTipCode = PointTipManager.buildTipCode(true, 2, 1, 0);
			PointTipManager.getInstance().showTipFor(commentTipCode, commentPointTip);

			String galleryTipCode = PointTipManager.buildTipCode(false, 2, 1, 0);
			PointTipManager.getInstance().showTipFor(galleryTipCode, galleryPointTip);

			// Review-only mode hides both report sections and drops the rating block's top margin
			// so it sits at the top of the form.
			findViewById(R.id.broke_price_layout).setVisibility(View.GONE);
			findViewById(R.id.calife_broke_layout).setVisibility(View.GONE);
			LinearLayout layout = (LinearLayout) findViewById(R.id.calife_ratting_layout);
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
			if (layoutParams != null) {
				layoutParams.topMargin = 0;
				layout.setLayoutParams(layoutParams);
			}
		}

		// Service type 1 shows a different caption above the rating bar.
		if (serviceType == 1) {
			TextView textView = (TextView) findViewById(R.id.ratting_textview);
			textView.setText(R.string.edit_tip_comment_parking);
		}

		contentEdit = (EditText) findViewById(R.id.edit_info_more_price_multiview);
		ratingBar = (RatingBar) findViewById(R.id.edit_info_comment_ratingbar);
		final TextView ratingInfoView = (TextView) findViewById(R.id.edit_info_comment_text_info);

		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// The rating is truncated to an int, so 3.5 stars shows the 3-star caption;
				// anything outside 0 to 5 clears the caption.
				switch ((int) rating) {
				case 0:
					ratingInfoView.setText(R.string.edit_comment_rating_info_star_0);
					break;
				case 1:
					ratingInfoView.setText(R.string.edit_comment_rating_info_star_1);
					break;
				case 2:
					ratingInfoView.setText(R.string.edit_comment_rating_info_star_2);
					break;
				case 3:
					ratingInfoView.setText(R.string.edit_comment_rating_info_star_3);
					break;
				case 4:
					ratingInfoView.setText(R.string.edit_comment_rating_info_star_4);
					break;
				case 5:
					ratingInfoView.setText(R.string.edit_comment_rating_info_star_5);
					break;
				default:
					ratingInfoView.setText("");
					break;
				}
			}
		});

		populateCommentInfo();
	}

	/**
	 * Runs only in edit mode; the stored star count is always restored, but text that is blank
	 * after trimming is not copied into the field.
	 */
	private void populateCommentInfo() {
		if (commentInfo != null) {
			ratingBar.setRating(commentInfo.getStar());

			String comment = commentInfo.getContent();
			if (comment != null && !TextUtils.isEmpty(comment.trim())) {
				contentEdit.setText(comment);
				contentEdit.setSelection(comment.length());
			}
		}
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Messages that arrive after destruction are dropped, so no dialog or toast is
				// shown on a dead activity.
				if (destroyed)
					return;// 已经销毁
				switch (msg.what) {
				case 51000:// 提交开始
					showLoadingDialog();
					break;
				case 51002:// 提交失败
					hideLoadingDialog();
					setLoading(false);
					NetErrorHandler.handleError(getApplicationContext(), msg.obj);
					break;
				case 51001:// 提交成功
					hideLoadingDialog();
					setLoading(false);
					switch (msg.arg1) {
					case 1:// 新提交的评论
						Toast.makeText(CommentActivity.this, R.string.success_tips, Toast.LENGTH_LONG).show();
						finish();
						break;
					case 2:// 修改评论
						Toast.makeText(getApplicationContext(), R.string.mine_review_detail_modify_success_tips,
								Toast.LENGTH_SHORT).show();
						finish();
						break;
					default:
						break;
					}
					break;
				case 52000:
					showLoadingDialog();
					break;
				case 52002:
					hideLoadingDialog();
					break;

				case 52001:// 返回已有的图片列表
					hideLoadingDialog();
					if (commentInfo != null) {
						// Only added in edit mode, where the controller returns the pictures
						// already attached to the review.
						ArrayList<String> images = (ArrayList<String>) msg.obj;
						addPictureView.addIcons(images);
					}
					break;
				}
			}
		};
		// One registration per message code, covering each code the switch above handles.
		reviewManager.addHandlerForWhat(51000, handler);
		reviewManager.addHandlerForWhat(51002, handler);
		reviewManager.addHandlerForWhat(51001, handler);
		reviewManager.addHandlerForWhat(52000, handler);
		reviewManager.addHandlerForWhat(52002, handler);
		reviewManager.addHandlerForWhat(52001, handler);
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			serviceType = intent.getExtras().getInt(EXTRA_SERVICE_TYPE, -1);
			merchantId = intent.getExtras().getLong(EXTRA_MERCHANT_ID, -1);
			productId = intent.getExtras().getLong(EXTRA_PRODUCT_ID, -1);
			withBroke = intent.getBooleanExtra(EXTRA_COMMENT_WITH_BROKE, false);
			commentInfo = intent.getParcelableExtra(EXTRA_COMMENT_INFO);

			brokeServiceName = intent.getStringExtra(EXTRA_BROKE_SERVICE_NAME_OLD);

			// In edit mode the bean's values replace those from the extras, including withBroke
			// and the report's name and price.
			if (commentInfo != null) {
				serviceType = commentInfo.getServiceType();
				merchantId = commentInfo.getMerchantId();
				productId = commentInfo.getBusied();

				withBroke = commentInfo.hasBaoliaoFlag();

				CommentInfoBean.BaoliaoInfo info = commentInfo.getBaoliaoInfo();
				if (info != null) {
					brokeServiceName = info.serviceName;
					brokePrice = String.valueOf(info.price);
				}
			}
		}
	}

	private void setLoading(boolean isLoading) {
		actionBar.setLoading(isLoading);
	}

	private void initActionBar() {
		actionBar = (CompActionBar) this.findViewById(R.id.actionbar);
		if (withBroke) {
			actionBar.setTitle(getString(R.string.carlife_detail_broke));
		}
		actionBar.setUpDefaultToBack(this);
		actionBar.setRightText(R.string.commit);
		actionBar.setRightTextVisibility(View.VISIBLE);
		// Submitting requires login; when logged out, submitComment runs from the login callback
		// once an account is attached.
		actionBar.setRigthTextClickListner(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountManager manager = AccountManager.getInstance();
				if (manager.isLoggedIn()) {
					submitComment();
				} else {
					manager.requireLogin(new AccountManager.OnAccountAttachListener() {
						@Override
						public void onAccountAttach() {
							submitComment();
						}
					});
				}
			}
		});
	}

	/**
	 * Checks run in order: report name, report price and price parsing (report mode only), then
	 * star count, then non-empty text, then at least 15 characters; the first failure shows a
	 * toast and returns before any loading starts.
	 */
	private void submitComment() {
		if (reviewManager != null) {
			CommentRequest request = new CommentRequest();
			request.userName = "test";
			request.merchantId = merchantId;

			request.type = serviceType;
			if (withBroke) {
				String name = brokeServiceNameView.getText().toString();
				String price = brokePriceEdit.getText().toString();
				if (name.isEmpty()) {
					Toast.makeText(this, getString(R.string.carlife_comment_name_check), Toast.LENGTH_SHORT).show();
					return;
				}
				if (price.isEmpty()) {
					Toast.makeText(this, getString(R.string.carlife_comment_price_check), Toast.LENGTH_SHORT).show();
					return;
				}
				request.productId = productId;
				request.serviceName = brokeServiceNameView.getText().toString();
				try {
					// Parses the typed price; "12.5" gives 12.5, while text such as "1.2.3" throws
					// and is rejected with the price toast.
					request.price = Double.valueOf(brokePriceEdit.getText().toString());
				} catch (NumberFormatException e) {
					Toast.makeText(this, getString(R.string.carlife_comment_price_check), Toast.LENGTH_SHORT).show();
					return;
				}

			}
			// Truncated to an int, so a half-star rating of 0.5 becomes 0 and fails the star
			// check.
			request.star = (int) ratingBar.getRating();
			if (request.star == 0) {
				Toast.makeText(this, getString(R.string.carlife_comment_star_check), Toast.LENGTH_SHORT).show();
				return;
			}

			request.comment = contentEdit.getText().toString();
			if (request.comment.isEmpty()) {
				Toast.makeText(this, getString(R.string.carlife_comment_content_check), Toast.LENGTH_SHORT).show();
				return;
			}
			// Length counts Java chars, so a 14-char comment is rejected and one of 15 passes.
			if (request.comment.length() < 15) {
				Toast.makeText(this, getString(R.string.carlife_comment_content_num_check), Toast.LENGTH_SHORT).show();
				return;
			}

			int imageCount = 0;
			ArrayList<String> imgUrls = null;
			if (addPictureView != null) {
				imgUrls = addPictureView.getIconPathList();
				if (imgUrls != null) {
					imageCount = imgUrls.size();
				}
			}
			request.imageCount = imageCount;

			// The action bar spinner is cleared by the handler when a success or failure message
			// arrives.
			setLoading(true);
			// Type 1 submits a new review with reviewId 0; type 2 edits the existing review
			// identified by the bean's id.
			int type = (commentInfo == null) ? 1 : 2;
			long reviewId = (commentInfo == null) ? 0 : commentInfo.getReviewId();
			reviewManager.submitComment(request, type, reviewId, imgUrls);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Picture-picking results are passed to addPictureView along with their request code.
			case 105:
			case 103:
				// 添加图片的返回结果
				addPictureView.handleActivityResult(requestCode, data);
				break;
			// Result of the service picker started in onClick; the picked name replaces the shown
			// service name.
			case 111:
				String serviceName = data.getStringExtra(BrokeServiceChooseListActivity.EXTRA_BROKE_SERVICE_NAME);

				brokeServiceNameView.setText(serviceName);

				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == brokeServiceMoreButton) {
			Intent intent = new Intent(this, BrokeServiceChooseListActivity.class);
			startActivityForResult(intent, 111);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the chosen pictures so they survive the activity being recreated.
		addPictureView.saveState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		addPictureView.restoreState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (reviewManager != null) {
			// Unregistering stops the controller from posting to this handler after the screen is
			// gone.
			reviewManager.removeHandler(handler);
			reviewManager = null;
		}
		handler = null;
	}
}
