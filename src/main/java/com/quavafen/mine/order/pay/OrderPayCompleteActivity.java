/*
 * Shows the payment-complete screen for one order, filled from the OrderInfo and total amount
 * passed in the intent. The order description is rendered as HTML in a WebView, and each non-blank
 * explanation line is added as a text row. The check-order button opens the order detail screen
 * and the complete button closes this screen. onDestroy destroys the WebView.
 */
package com.quavafen.mine.order.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavafen.base.activity.BaseDialogActivity;
import com.quavafen.mine.order.data.OrderInfo;
import com.quavafen.mine.order.detail.OrderDetailActivity;
import com.quavafen.mine.order.util.PriceFormatter;
import com.quavafen.quavafen.R;
import com.quavafen.utils.AppUtils;
import com.quavafen.view.component.CompActionBar;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;

/**
 * 完成支付界面。<br/>
 */
public class OrderPayCompleteActivity extends BaseDialogActivity {

	private String payFormat;
	
	private OrderInfo orderInfo;
	
	private double totalMoney;
	
	private CompActionBar actionBar;
	
	private WebView webView;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_order_pay_complete_layout);
        payFormat = getString(R.string.mine_order_pay_rmb_format);
        readIntent();
        initViews();
	}
	
	/**
	 * 读取intent参数。
	 */
	private void readIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			orderInfo = (OrderInfo) intent.getParcelableExtra("key_order_info");
			// A missing amount defaults to 0, which is then shown in the formatted price label.
			totalMoney = intent.getDoubleExtra("key_order_total_money", 0);
		}
	}
	
	/**
	 * 初始化视图。
	 */
    private void initViews() {
		actionBar = (CompActionBar) findViewById(R.id.list_titlebar);
		actionBar.setTitle(getString(R.string.mine_order_pay_complete_title));
		actionBar.setMenuItemDrawable(0);
		actionBar.setUpDefaultToBack(this);
    	// Without an OrderInfo, only the action bar is set up; the labels stay empty and neither
    	// button gets a listener.
    	if (orderInfo == null) {return;}
		webView = (WebView) findViewById(R.id.order_content);
    	TextView totalMoneyLabel = (TextView) findViewById(R.id.total_money);
    	TextView orderIdLabel = (TextView) findViewById(R.id.order);
    	// This view id comes from a different R class than the other views on this screen.
    	TextView orderDateLabel = (TextView) findViewById(cn.udesk.R.id.time);
    	TextView phoneLabel = (TextView) findViewById(R.id.phone);
    	// 订单内容为html格式
    	webView.loadDataWithBaseURL("", orderInfo.getDescription(), "text/html", "utf-8", null);
    	// payFormat is the currency string resource; PriceFormatter shapes the number before it is
    	// inserted.
    	totalMoneyLabel.setText(String.format(payFormat, PriceFormatter.format(totalMoney)));
    	orderIdLabel.setText(String.valueOf(orderInfo.getOrderId()));
    	orderDateLabel.setText(orderInfo.getCtime());
    	phoneLabel.setText(orderInfo.getPhone());
    	final ArrayList<String> promptSources = orderInfo.getExplains();
    	if (promptSources != null && !promptSources.isEmpty()) {
    		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
    		TextView promptView;
    		LinearLayout.LayoutParams promptParams;
            // 文本提示信息之间的间隔
            int promptMarginTop = getResources().getDimensionPixelSize(R.dimen.mine_order_pay_complete_explain_item_margin_top);
    		boolean firstPrompt = true;
    		LinearLayout layout = (LinearLayout) findViewById(R.id.explain_layout);
    		for (final String prompt : promptSources) {
    			// Null or whitespace-only lines are skipped and do not count as the first row.
    			if (prompt == null || TextUtils.isEmpty(prompt.trim())) {continue;}
    			// Inflated with no parent, so the row's layout params are built here and passed to
    			// addView.
    			promptView = (TextView) inflater.inflate(R.layout.mine_order_explain_item_layout, null);
    			promptView.setText(prompt);
    			promptParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    			// Only the first shown row has no top margin, so three rows get margins of 0, m
    			// and m, with m the dimension read above.
    			if (firstPrompt) {
    				firstPrompt = false;
    			} else {
    				promptParams.topMargin = promptMarginTop;
    			}
    			layout.addView(promptView, promptParams);
    		}
    	}
    	TextView checkOrderButton = (TextView) findViewById(R.id.check_order);
    	checkOrderButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent orderDetailIntent = new Intent();
				orderDetailIntent.setClass(getApplicationContext(), OrderDetailActivity.class);
				// Needed because the activity is started from the application context instead of
				// this activity.
				orderDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				orderDetailIntent.putExtra("key_order_id", orderInfo.getOrderId());
				// The order id comes from the shown OrderInfo; the service type is fixed for this
				// screen.
				orderDetailIntent.putExtra("key_order_servicetype", 14);
				AppUtils.startActivitySafely(getApplicationContext(), orderDetailIntent);
			}
		});
    	TextView completeButton = (TextView) findViewById(R.id.complete);
    	completeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed after super.onDestroy, and the field is set to null so it is
		// not destroyed twice.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
	}
}
