/*
 * Runs the pay screen through one main-thread handler that serves two flows. The first is the
 * order detail request: 43000 brings the order and the supported pay types, and 43001 reports a
 * failure. The second is the payment itself. A tap on pay sets paying, hands the record to the
 * controller, then starts PayManager. A success there turns paying into confirming, and the
 * controller's 45001 in MODE_PAID or its 45002 ends confirming. The two flags stop a second
 * payment from starting and make the handler ignore messages for other orders or from other flows.
 * onDestroy releases the controller so this handler stops receiving messages.
 */
package com.quavafen.mine.order.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.quavafen.base.activity.BaseDialogActivity;
import com.quavafen.base.net.NetErrorHandler;
import com.quavafen.mine.order.OrderConstants.OrderExtraKeys;
import com.quavafen.mine.order.data.OrderInfo;
import com.quavafen.mine.order.record.OrderPayRecordController;
import com.quavafen.mine.order.util.PriceFormatter;
import com.quavafen.pay.PayConstants.PayMessage;
import com.quavafen.pay.PayConstants.PayType;
import com.quavafen.pay.PayManager;
import com.quavafen.pay.data.PayOrder;
import com.quavafen.quavafen.R;
import com.quavafen.utils.AppUtils;
import com.quavafen.view.component.CarNoDataView;
import com.quavafen.view.component.CompActionBar;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 订单支付界面：shows an order waiting for payment (its content and the money to pay), lets the user
 * choose one of the pay types the server supports and pays through PayManager. A successful
 * payment is recorded with the server through OrderPayController, then the payment-complete page
 * opens. Extras: key_order_id, key_order_servicetype.
 */
public class OrderPayActivity extends BaseDialogActivity {

	private long orderId;

	private int serviceType;

	private OrderPayController controller;

	private Handler handler;

	private CompActionBar actionBar;

	private View loadingProgress;

	private CarNoDataView errorView;

	private View contentScrollView;

	private WebView orderWebView;

	private TextView totalMoneyView;

	private RadioGroup payTypeGroup;

	private View payTypeEmptyView;

	private TextView payButton;

	private OrderInfo orderInfo;

	/** True from the pay button until PayManager reports the payment's result. */
	private boolean paying;

	/** True from a successful payment until the server's record of it answers. */
	private boolean confirming;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_order_pay_activity_layout);
		readIntent();
		initViews();
		controller = OrderPayController.getInstance(getApplicationContext());
		initHandler();
		showLoading();
		controller.requestOrderDetail(orderId, serviceType);
	}

	private void readIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra leaves orderId and serviceType at 0, and the detail request is still
			// sent with those values.
			orderId = intent.getLongExtra(OrderExtraKeys.orderIdKey, 0L);
			serviceType = intent.getIntExtra(OrderExtraKeys.serviceTypeKey, 0);
		}
	}

	private void initViews() {
		actionBar = (CompActionBar) findViewById(R.id.actionbar);
		actionBar.setMenuItemDrawable(0);
		actionBar.setTitle(getString(R.string.mine_order_pay_title));
		actionBar.setUpDefaultToBack(this);

		loadingProgress = findViewById(R.id.loading_progressbar);
		errorView = (CarNoDataView) findViewById(R.id.error_data_view);
		errorView.setRefrshBtClickListner(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (controller != null) {
					// Resets the screen to loading before asking again; the answer comes back as
					// 43000 or 43001 as on the first load.
					hideError();
					showLoading();
					controller.requestOrderDetail(orderId, serviceType);
				}
			}
		});
		contentScrollView = findViewById(R.id.contentScrollView);
		orderWebView = (WebView) findViewById(R.id.order_content);
		totalMoneyView = (TextView) findViewById(R.id.total_money);
		payTypeGroup = (RadioGroup) findViewById(R.id.pay_type_group);
		payTypeEmptyView = findViewById(R.id.pay_type_empty);
		payButton = (TextView) findViewById(R.id.payButton);
		// Stays disabled until bindOrder finds an order waiting for payment (status 1) and at
		// least one pay type this app can pay with.
		payButton.setEnabled(false);
		payButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startPay();
			}
		});
	}

	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Messages that arrive after the screen is destroyed are dropped, so no released
				// view is touched.
				if (destroyed) {
					return;
				}
				switch (msg.what) {
				case 43000:
					bindOrder(msg);
					break;
				// The detail request failed: the error view with its retry button replaces the
				// content, and msg.obj, the error, goes to NetErrorHandler.
				case 43001:
					hideLoading();
					hideContent();
					showError();
					NetErrorHandler.handleError(getApplicationContext(), msg.obj);
					break;
				// PayManager's messages reach every handler: only this screen's payment counts. Its
				// failure may carry the request's error instead of the order.
				case PayMessage.MSG_PAY_START:
					if (paying && isThisOrder(msg.obj)) {
						showLoadingDialog();
					}
					break;
				case PayMessage.MSG_PAY_SUCCESS:
					// The dialog stays up while the payment is recorded with the server.
					if (paying && isThisOrder(msg.obj)) {
						paying = false;
						confirming = true;
					}
					break;
				case PayMessage.MSG_PAY_FAILURE:
					// A VolleyError carries no order id, so it is accepted whenever this screen is
					// paying.
					if (paying && (isThisOrder(msg.obj) || msg.obj instanceof VolleyError)) {
						paying = false;
						hideLoadingDialog();
						NetErrorHandler.handleError(getApplicationContext(), msg.obj, getString(R.string.mine_order_pay_failed_tips));
					}
					break;
				case PayMessage.MSG_PAY_CANCEL:
					if (paying && isThisOrder(msg.obj)) {
						paying = false;
						hideLoadingDialog();
						Toast.makeText(getApplicationContext(), R.string.mine_order_pay_unfinished_tips, Toast.LENGTH_SHORT).show();
					}
					break;
				case 45001:
					// Only the paid-record result ends confirming; a 45001 in MODE_ORDER belongs
					// to another flow.
					if (confirming && msg.arg1 == OrderPayRecordController.MODE_PAID) {
						confirming = false;
						hideLoadingDialog();
						openPayComplete(msg);
					}
					break;
				case 45002:
					// Any 45002 while confirming ends it, whichever request failed, and the dialog
					// closes with the operation error shown.
					if (confirming) {
						confirming = false;
						hideLoadingDialog();
						NetErrorHandler.handleError(getApplicationContext(), msg.obj, getString(R.string.operation_error));
					}
					break;
				}
			}
		};
		// The controller needs the handler before onCreate sends requestOrderDetail, which is why
		// initHandler runs before that call.
		controller.setHandler(handler);
	}

	private boolean isThisOrder(Object obj) {
		// Compares with the id from the intent, not orderInfo's id; an obj that is not a PayOrder
		// never counts as this order.
		return obj instanceof PayOrder && ((PayOrder) obj).getOrderId() == orderId;
	}

	private void bindOrder(Message msg) {
		hideLoading();
		OrderInfo info = null;
		ArrayList<Integer> payTypes = null;
		// A reply that is not a map, or a map with no order in it, shows the error view instead of
		// the content.
		if (msg.obj instanceof HashMap) {
			HashMap<String, Object> data = (HashMap<String, Object>) msg.obj;
			info = (OrderInfo) data.get(OrderExtraKeys.orderInfoKey);
			payTypes = (ArrayList<Integer>) data.get(OrderExtraKeys.supportPayTypeKey);
		}
		if (info == null) {
			hideContent();
			showError();
			return;
		}
		orderInfo = info;
		hideError();
		showContent();
		// 订单内容为html格式
		orderWebView.loadDataWithBaseURL("", orderInfo.getDescription(), "text/html", "utf-8", null);
		totalMoneyView.setText(String.format(getString(R.string.mine_order_pay_total_format),
				PriceFormatter.format(orderInfo.getTotalPrice())));
		fillPayTypes(payTypes);
		// Example: status 1 with two known pay types enables the button; status 1 with only
		// unknown types adds no buttons and leaves it disabled.
		payButton.setEnabled(orderInfo.getStatus() == 1 && payTypeGroup.getChildCount() > 0);
	}

	/**
	 * One choice per supported pay type the app can pay with, the first one checked.
	 */
	private void fillPayTypes(ArrayList<Integer> payTypes) {
		// Clearing first keeps a retry from stacking a second set of buttons.
		payTypeGroup.removeAllViews();
		if (payTypes != null) {
			for (Integer payType : payTypes) {
				// A null entry maps to 0, which payTypeName rejects like any unknown type, so no
				// button is added for it.
				int nameRes = payTypeName(payType == null ? 0 : payType);
				if (nameRes == 0) {
					continue;
				}
				RadioButton button = new RadioButton(this);
				// Each button needs its own id for RadioGroup.check and for startPay's
				// findViewById to work.
				button.setId(View.generateViewId());
				button.setText(nameRes);
				// The tag carries the pay type, which startPay reads back instead of the button's
				// text.
				button.setTag(payType);
				payTypeGroup.addView(button, new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
						getResources().getDimensionPixelSize(R.dimen.mine_order_detail_common_item_height)));
				// Only the first button added is checked; later buttons leave that choice alone.
				if (payTypeGroup.getCheckedRadioButtonId() == View.NO_ID) {
					payTypeGroup.check(button.getId());
				}
			}
		}
		payTypeEmptyView.setVisibility(payTypeGroup.getChildCount() > 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Returns a string resource for the four known pay types and 0 for any other, which
	 * fillPayTypes treats as unsupported.
	 */
	private static int payTypeName(int payType) {
		switch (payType) {
		case PayType.PAY_TYPE_ALIPAY:
			return R.string.mine_order_pay_type_alipay;
		case PayType.PAY_TYPE_WECHAT:
			return R.string.mine_order_pay_type_wechat;
		case PayType.PAY_TYPE_CUP:
			return R.string.mine_order_pay_type_cup;
		case PayType.PAY_TYPE_WFT:
			return R.string.mine_order_pay_type_wft;
		default:
			return 0;
		}
	}

	private void startPay() {
		// Ignores taps before the order has loaded, after destroy, and while a payment or its
		// record is still in progress.
		if (orderInfo == null || controller == null || paying || confirming) {
			return;
		}
		if (orderInfo.getStatus() != 1) {
			Toast.makeText(getApplicationContext(), R.string.mine_order_pay_not_waiting_tips, Toast.LENGTH_SHORT).show();
			return;
		}
		View checked = payTypeGroup.findViewById(payTypeGroup.getCheckedRadioButtonId());
		// With nothing checked, findViewById(NO_ID) gives null. The tag must be the Integer that
		// fillPayTypes set.
		if (checked == null || !(checked.getTag() instanceof Integer)) {
			Toast.makeText(getApplicationContext(), R.string.mine_order_pay_choose_type_tips, Toast.LENGTH_SHORT).show();
			return;
		}
		int payType = (Integer) checked.getTag();

		PayOrder payOrder = new PayOrder();
		// The ids come from the loaded order, while isThisOrder compares with the intent's
		// orderId, so the two must match for PayManager's results to count.
		payOrder.setOrderId(orderInfo.getOrderId());
		payOrder.setServiceType(orderInfo.getServiceType());
		payOrder.setType(payType);

		// The list has a single element because this screen always pays for one order.
		ArrayList<Long> orderIds = new ArrayList<Long>();
		orderIds.add(orderInfo.getOrderId());
		// The record comes first, so the payment's result always finds it.
		paying = true;
		controller.startPay(orderInfo, payType, orderIds);
		PayManager.getInstance(getApplicationContext()).payWithOrder(payOrder, this);
	}

	private void openPayComplete(Message msg) {
		// Falls back to the order loaded on this screen when the reply has no map, no list, or no
		// entry with this id.
		OrderInfo paidOrder = orderInfo;
		if (msg.obj instanceof HashMap) {
			Object orders = ((HashMap<?, ?>) msg.obj).get(OrderExtraKeys.orderInfosKey);
			if (orders instanceof ArrayList) {
				for (Object order : (ArrayList<?>) orders) {
					// If the id appears more than once, the last matching entry is used.
					if (order instanceof OrderInfo && ((OrderInfo) order).getOrderId() == orderId) {
						paidOrder = (OrderInfo) order;
					}
				}
			}
		}
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), OrderPayCompleteActivity.class);
		// NEW_TASK is required because the start goes through the application context rather than
		// this activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(OrderExtraKeys.orderInfoKey, paidOrder);
		intent.putExtra(OrderExtraKeys.totalMoneyKey, paidOrder.getTotalPrice());
		AppUtils.startActivitySafely(getApplicationContext(), intent);
		// Finishing here takes the pay screen off the stack, so back from the complete page does
		// not return to it.
		finish();
	}

	/**
	 * The visibility helpers check for null, so a layout without one of these views only skips
	 * that step.
	 */
	private void showLoading() {
		if (loadingProgress != null) {
			loadingProgress.setVisibility(View.VISIBLE);
		}
	}

	private void hideLoading() {
		if (loadingProgress != null) {
			loadingProgress.setVisibility(View.GONE);
		}
	}

	private void showContent() {
		if (contentScrollView != null) {
			contentScrollView.setVisibility(View.VISIBLE);
		}
	}

	private void hideContent() {
		if (contentScrollView != null) {
			contentScrollView.setVisibility(View.GONE);
		}
	}

	private void showError() {
		if (errorView != null) {
			errorView.setVisibility(View.VISIBLE);
		}
	}

	private void hideError() {
		if (errorView != null) {
			errorView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (orderWebView != null) {
			// destroy frees the WebView's resources, and nulling the field stops any later use of
			// it.
			orderWebView.destroy();
			orderWebView = null;
		}
		// With handler and controller null, a late retry tap and startPay both return early.
		handler = null;
		controller = null;
		// Drops this screen's handler from the message centre and PayManager.
		OrderPayController.releaseInstance();
	}
}
