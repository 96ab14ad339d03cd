/*
 * Shows one order's detail page: it reads an order id and service type from the launching intent,
 * asks the shared OrderDetailController for the order, and redraws the page when the controller
 * posts result messages to this activity's Handler. A bound result fills the common info block,
 * price and explanation rows and an HTML description in a WebView, then reveals the section for
 * the order's status and, for some statuses, a single button in the control area. Refund,
 * cancel-refund and pay actions go through the controller or a helper, and most success messages
 * trigger a full reload. The handler must be registered with the controller before the first
 * request, and onDestroy releases the WebView and the controller instance.
 */
package com.quavafen.mine.order.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavafen.base.activity.BaseDialogActivity;
import com.quavafen.base.net.NetErrorHandler;
import com.quavafen.mine.order.action.OrderActionHelper;
import com.quavafen.mine.order.util.PriceFormatter;
import com.quavafen.mine.order.data.OrderInfo;
import com.quavafen.mine.order.data.OrderPriceInfo;
import com.quavafen.mine.order.data.ServiceItem;
import com.quavafen.mine.order.data.OrderPrompt;
import com.quavafen.mine.order.refund.RefundSuccessActivity;
import com.quavafen.setttings.customerservice.CustomerServiceLauncher;
import com.quavafen.quavafen.R;
import com.quavafen.utils.AppUtils;
import com.quavafen.view.component.CarNoDataView;
import com.quavafen.view.component.CompActionBar;
import com.quavafen.webview.appinterface.WebAppInterface;
import com.quavafen.webview.appinterface.WebViewInterfaceUtils;
import com.tencent.smtt.sdk.WebView;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseDialogActivity{

    /** 订单ID */
    private long orderId;

	/**
	 * Service type read from the intent (0 when absent); it is sent with orderId on every detail
	 * request, including each reload.
	 */
	private int serviceType;
	
	/** 词色：默认颜色 */
	private final int colorDefault = Color.parseColor("#313131");
	
	/** 词色：燃烧橙 */
	private final int colorOrange = Color.parseColor("#fe6700");
	
	/** 词色：绿色 */
	private final int colorGreen = Color.parseColor("#19b400");
	
	/** 词色：红色 */
	private final int colorRed = Color.parseColor("#f7464a");
	
	/** 页面UI交互事件处理 */
	private Handler handler;
	
	/** 业务方法调用和页面数据整理 */
	private OrderDetailController presenter;
	
	/** 页面标题栏 */
	private CompActionBar actionBar;
	
	/** 等待数据加载中的界面 */
	private View loadingProgress;
	
	/** 数据异常显示界面 */
	private CarNoDataView errorView;
	
	/** 页面内容滚动界面 */
	private View contentScrollView;
	
	/** 显示订单HTML内容的Web控件 */
	private WebView orderWebView;

	/** 下单页面和Java做数据交互 */
	private WebAppInterface webAppInterface;
	
	/** 基本信息显示区域 */
	private ViewGroup commonInfoLayout;
	
	/** 订单状态的解释文字 */
	private TextView orderStatusExplain;
	
	/** 订单“未使用”信息展示区，包含服务项目列表 */
	private View notUseLayout;

	/** 展示服务项目列表区域 */
	private View couponsFullContainer;

	/** 展示服务总数量 */
	private TextView couponsCount;

	
	/** 付款成功后的服务列表 */
	private LinearLayout couponsLayout;
	
	/** 退款按钮 */
	private TextView refundButton;
	
	/** 退款操作区 */
	private View refundLayout;
	
	/** 退款理由选项区 */
	private LinearLayout reasonItemLayout;
	
	/** 退款说明 */
	private EditText moreRefundReasonEdit;
	
	/** 提交退款按钮 */
	private TextView commitButton;
	
	/** 取消退款区 */
	private View cancelRefundLayout;
	
	/** 取消退款 */
	private TextView cancelRefundButton;
	
	/** 待付款操作区 */
	private View waitForPayLayout; 
	
	/** 支付按钮 */
	private TextView payButton;
	
	/** 处理中操作区 */
	private View handlingLayout;
	
	/** 联系我们按钮 */
	private View contactUsButton;
	
	/** 退单失败操作区 */
	private View handleFailLayout;
	
	/** 操作区域 */
	private ViewGroup controlLayout;
	
	/**
	 * Refund button inside control_layout, shown for status 3 when the order can still be
	 * refunded; it shares refundClickListener with the other refund buttons.
	 */
	private View handlingRefundButton;
	
	/**
	 * Refund button inside control_layout, shown for status 7 when the order can still be
	 * refunded.
	 */
	private View handleFailRefundButton;
	
	/**
	 * Reason options from the last bound order data; the checkboxes write their state into these
	 * same objects, and getSelectedRefundReasons reads it back on submit.
	 */
	private ArrayList<OrderPrompt> refundReasons;
	
	/** 可能的支付方式 */
	private ArrayList<Integer> supportPayTypes;
	
	/**
	 * Order from the latest bind; null until the first successful 43000 message, which is why the
	 * refund and cancel handlers check it first.
	 */
	private OrderInfo orderInfo;
	
	/**
	 * One listener shared by refundButton, handlingRefundButton and handleFailRefundButton; it is
	 * built before those buttons are wired so none of them receives null.
	 */
	private View.OnClickListener refundClickListener;
	

	/**
	 * Order of steps matters: views must exist before any message binds into them, the controller
	 * must exist before initHandler calls setHandler on it, and the request goes out last so its
	 * reply has a receiver.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mine_order_detail_activity_layout);
		
		// Must run before the request below, which uses orderId and serviceType.
		loadIntentExtras();
		
		initViews();
		
		presenter = OrderDetailController.getInstance(getApplicationContext());
		
		initHandler();
		
		
		showLoading();
		presenter.requestOrderDetail(orderId,serviceType);
	}
	
	/**
	 * Missing extras fall back to 0 for both the id and the type; with no intent at all the fields
	 * keep their default 0.
	 */
	private void loadIntentExtras(){
		Intent intent = getIntent();
		if(null != intent){
			
			orderId = intent.getLongExtra("key_order_id", 0L);
			
			serviceType = intent.getIntExtra("key_order_servicetype", 0);
		}
	}
	
	/**
	 * Looks up every view and wires the click listeners; initRefundClickListener runs before the
	 * refund buttons are looked up so the shared listener is already set.
	 */
	private void initViews(){
		
		actionBar = (CompActionBar) findViewById(R.id.actionbar);
		actionBar.setMenuItemDrawable(0);
		actionBar.setTitle(getString(R.string.mine_order_detail_title));
		actionBar.setUpDefaultToBack(this);
		
		loadingProgress = findViewById(R.id.loading_progressbar);
		
		errorView = (CarNoDataView) findViewById(R.id.error_data_view);
		
		// Retry puts the page back into the loading state and repeats the same request; the reply
		// arrives through the handler.
		errorView.setRefrshBtClickListner(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(null != presenter){
					showLoading();
					
					hideContent();
					hideError();
					
					presenter.requestOrderDetail(orderId,serviceType);
				}
			}
		});
		
		contentScrollView = findViewById(R.id.contentScrollView);
		
		orderWebView = (WebView) findViewById(R.id.order_content);
		webAppInterface = new WebAppInterface(this, orderWebView);
		// The page HTML can call into webAppInterface under the JavaScript name "Platform".
		orderWebView.addJavascriptInterface(webAppInterface, "Platform");
        WebViewInterfaceUtils.setFullFunctionForWebView(getApplicationContext(), orderWebView, false);
        
        commonInfoLayout = (ViewGroup) findViewById(R.id.common_info_layout);
        orderStatusExplain = (TextView) findViewById(R.id.orderStatusExplain);
        
        initRefundClickListener();
        
        
        notUseLayout = findViewById(R.id.notUseLayout);
        
        couponsFullContainer = findViewById(R.id.couponsFullContainer);

        couponsCount = (TextView) findViewById(R.id.couponsCount);
        
        couponsLayout = (LinearLayout) findViewById(R.id.couponsLayout);
        
        refundButton = (TextView) findViewById(R.id.refundButton);
        refundButton.setOnClickListener(refundClickListener);
        
        refundLayout = findViewById(R.id.refundLayout);

        reasonItemLayout = (LinearLayout) findViewById(R.id.reasonItemLayout);
        
        moreRefundReasonEdit = (EditText) findViewById(R.id.moreRefundReasonEdit);
        
        commitButton = (TextView) findViewById(R.id.commitButton);
        // Submits the refund form with the ticked reasons and the extra text.
        commitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(null != presenter && null != orderInfo){
					ArrayList<OrderPrompt> reasons = getSelectedRefundReasons();
					
					// When options were offered, at least one must be ticked; for example three
					// options with none ticked shows the toast and sends nothing. With no options
					// offered the request goes out with an empty or null list.
					if(null != refundReasons && !refundReasons.isEmpty() && (reasons == null || reasons.isEmpty())){
						Toast.makeText(getApplicationContext(), R.string.mine_order_detail_refund_at_least_one_reason, Toast.LENGTH_SHORT).show();
						return;
					}
					
					// The loading dialog is closed by the handler when the success or failure
					// message for this request arrives.
					showLoadingDialog();
					
					// Stays null when the text box or its text is missing; otherwise the text is
					// trimmed of surrounding whitespace before sending.
					String content = null;
					if(null != moreRefundReasonEdit){
						Editable editable = moreRefundReasonEdit.getEditableText();
						if(null != editable){
							content = editable.toString().trim();
						}
					}
					
					presenter.applyRefund(orderInfo.getOrderId(), orderInfo.getServiceType(), reasons, content);
				}
			}
		});
        
        cancelRefundLayout = findViewById(R.id.cancelRefundLayout);

        cancelRefundButton = (TextView) findViewById(R.id.cancelRefundButton);
        cancelRefundButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Cancels a pending refund; the handler reloads the page on success or shows the
				// error on failure.
				if(null != presenter && null != orderInfo){
					showLoadingDialog();
					presenter.cancelRefund(orderInfo.getOrderId(), orderInfo.getServiceType());
				}
			}
		});
        
        waitForPayLayout = findViewById(R.id.waitForPayLayout);

        payButton = (TextView) findViewById(R.id.payButton);
        payButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OrderActionHelper.startPay(getApplicationContext(), orderInfo);
			}
		});
        
        handlingLayout =  findViewById(R.id.handlingLayout);
        
        contactUsButton = findViewById(R.id.contactUsButton);
        contactUsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//联系我们
                CustomerServiceLauncher.openAboutPage(OrderDetailActivity.this);
			}
		});
        
        handlingRefundButton = findViewById(R.id.handlingRefundButton);
        handlingRefundButton.setOnClickListener(refundClickListener);
        
        handleFailLayout = findViewById(R.id.handleFailLayout);
        
        handleFailRefundButton = findViewById(R.id.handleFailRefundButton);
        handleFailRefundButton.setOnClickListener(refundClickListener);
        
        // Parent of the status buttons; showOnlyControl picks which of its children is visible.
        controlLayout = (ViewGroup) findViewById(R.id.control_layout);
               
	}
	
	/**
	 * With reason options, the page switches in place to the refund form: title changes,
	 * checkboxes are rebuilt and cleared, other sections hidden. With no options, a confirm dialog
	 * sends the refund without reasons or text instead.
	 */
	private void initRefundClickListener(){
		refundClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(null != refundReasons && !refundReasons.isEmpty()){
					if(null != actionBar){
						actionBar.setTitle(getString(R.string.mine_order_detail_refund_activity));
					}
					
					fillRefundReasons(refundReasons);
					// Clears selected flags left in the shared OrderPrompt objects from an earlier
					// visit to the form, so they are not submitted again.
					setAllReasonsChecked(false);
					
					// hideAllSections leaves the control area untouched, so its buttons stay as
					// the last bind set them.
					hideAllSections();
					
					showRefundLayout();
					
				} else {
					showRefundConfirmDialog();
				}
			}
		};
	}
	
	/**
	 * Used when the order offers no refund reasons; confirming sends the refund with null reasons
	 * and null text.
	 */
	private void showRefundConfirmDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(R.string.mine_order_refund_dialog_title);
		builder.setMessage(R.string.mine_order_refund_dialog_message);
		
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				if(null != presenter && null != orderInfo){
					showLoadingDialog();
					
					presenter.applyRefund(orderInfo.getOrderId(), orderInfo.getServiceType(), null, null);
				}
				
				dialog.dismiss();
			}
		});
		
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.create().show();
	}
	
	/**
	 * Receives result codes from the controller on the thread that created the handler and maps
	 * each one to a page state.
	 */
	private void initHandler(){
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				
				// Messages that arrive after the activity is marked destroyed are dropped, since
				// its views and WebView may already be released.
				if(destroyed){
					
					return;
				}
				
				switch (msg.what) {
				// Detail loaded: bind the data, then swap loading and error for the content view.
				case 43000:
					bindOrderDetail(msg);
					hideLoading();
					hideError();
					showContent();
					break;
				// Detail request failed: only the error view with its retry button stays visible,
				// and msg.obj goes to NetErrorHandler.
				case 43001:
					hideContent();
					hideLoading();
					showError();
					
					NetErrorHandler.handleError(getApplicationContext(), msg.obj);
					break;
				// Refund applied: the page reloads, and RefundSuccessActivity is opened with the
				// orderInfo held before the reload, since the new reply only arrives later through
				// this handler.
				case 43002:
					hideLoadingDialog();
					hideAllSections();
					hideContent();
					showLoading();
					presenter.requestOrderDetail(orderId,serviceType);
					
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), RefundSuccessActivity.class);
					// NEW_TASK is set because the activity is started from the application
					// context, not from this activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("key_order_info", orderInfo);
					AppUtils.startActivitySafely(getApplicationContext(), intent);
					
					Toast.makeText(getApplicationContext(), R.string.mine_order_detail_refund_success_tips, Toast.LENGTH_SHORT).show();
					break;
				// Refund request failed: only the loading dialog is closed, so the refund form
				// stays as the user left it.
				case 43003:
					hideLoadingDialog();
					NetErrorHandler.handleError(getApplicationContext(),msg.obj,getString(R.string.operation_error));
					break;
				// Refund cancelled: reload as in 43002, with a toast but no extra screen.
				case 43004:
					hideLoadingDialog();
					hideAllSections();
					hideContent();
					showLoading();
					presenter.requestOrderDetail(orderId,serviceType);
					Toast.makeText(getApplicationContext(), R.string.mine_order_detail_cancel_refund_success_tips, Toast.LENGTH_SHORT).show();
					break;
				// Cancel request failed: the page is left as it was and the error is shown.
				case 43005:
					hideLoadingDialog();
					NetErrorHandler.handleError(getApplicationContext(),msg.obj,getString(R.string.operation_error));
					break;
				// The same full reload is run for codes 45001, 70001 and 70004, without a toast.
				case 45001:
					hideLoadingDialog();
					hideAllSections();
					hideContent();
					showLoading();
					presenter.requestOrderDetail(orderId,serviceType);
					break;
				case 70001:
					hideLoadingDialog();
					hideAllSections();
					hideContent();
					showLoading();
					presenter.requestOrderDetail(orderId,serviceType);
					break;
				case 70004:
					hideLoadingDialog();
					hideAllSections();
					hideContent();
					showLoading();
					presenter.requestOrderDetail(orderId,serviceType);
					break;
				}
			}
			
		};
		
		presenter.setHandler(handler);
	}
	
	/**
	 * 绑定页面Order信息
	 * */
	protected void bindOrderDetail(Message msg){

		if (null != msg.obj && msg.obj instanceof  HashMap){

			@SuppressWarnings("unchecked")
			HashMap<String, Object> orderData = (HashMap<String, Object>)msg.obj;

			orderInfo = (OrderInfo) orderData.get("key_order_info");
			// Stored before the null check below, so the pay types are kept even when the map
			// carries no order.
			supportPayTypes = (ArrayList<Integer>) orderData.get("key_support_pay_type");
			
			// Without an order nothing is redrawn; the previous sections stay as they were.
			if(null == orderInfo){
				return;
			}

			Resources rs = getResources();
			
			//加载订单HTML页面
			refundReasons = (ArrayList<OrderPrompt>) orderData.get("key_order_reason_infos");
			// Loads the order description as HTML with an empty base URL.
			orderWebView.loadDataWithBaseURL("", orderInfo.getDescription(), "text/html", "utf-8", null);
			
			//公共信息
			fillOrderInfo(orderInfo, commonInfoLayout);
			
			showCommonInfo();
			// Hidden for every status first; only status 1 shows it again below.
			if(null != orderStatusExplain){
				orderStatusExplain.setVisibility(View.GONE);
			}
			
			//订单状态
			int orderStatus = orderInfo.getStatus();
			// Only the sections for the current status are revealed here; nothing hides the
			// others, so the reload paths in the handler call hideAllSections before requesting
			// again.
			switch(orderStatus){
			// A refundable status-7 order shows the control area with only the fail-state refund
			// button; otherwise both the control area and the fail section are hidden.
			case 7://退款失败
				
			    if(orderInfo.canRefund()) {
                    showControlLayout();

                    showOnlyControl(R.id.handleFailRefundButton);

                    showHandleFail();

                } else {
                    hideControlLayout();
                    hideHandleFail();
                }
				break;
				
			// Status 4 hides the control area and shows the cancel-refund section.
			case 4:
				hideControlLayout();
				showCancelRefund();
				break;
				
			// Status 3 shows the refund button when the order can be refunded and the contact
			// button otherwise; the control area is skipped if either view is missing.
			case 3://退款审核中
				showHandling();
				if(null != handlingRefundButton && null != contactUsButton){
                    showControlLayout();
                    if(orderInfo.canRefund()) {
                        showOnlyControl(R.id.handlingRefundButton);

                    } else {
                        showOnlyControl(R.id.contactUsButton);
                    }
				}
				break;
				
			// Status 1 shows the status explanation, the pay button alone in the control area and
			// the wait-for-pay section.
			case 1://等待付款
				if(null != orderStatusExplain){
					orderStatusExplain.setVisibility(View.VISIBLE);
				}

                showControlLayout();
                showOnlyControl(R.id.payButton);
				showWaitForPay();
				break;
				
			// Status 2 rebuilds the service list, shows the refund button only for refundable
			// orders, and hides the common info block.
			case 2://未使用
			    
			    List<ServiceItem> couponItems = orderInfo.getCoupons();
			    if(null != couponItems && !couponItems.isEmpty()){
			        couponsFullContainer.setVisibility(View.VISIBLE);
			        
			        // The string resource receives the item count, for example 3 for a list of
			        // three services.
			        couponsCount.setText(String.format(getString(R.string.mine_order_detail_notuse_coupons_count), couponItems.size()));
			        
                    // Cleared first so a reload does not append a second copy of the rows.
                    couponsLayout.removeAllViews();
                    
                    LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                    LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rs.getDimensionPixelSize(R.dimen.mine_order_detail_common_item_height));
                    LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rs.getDimensionPixelSize(R.dimen.mine_order_detail_common_divider_height));
                    dividerParams.leftMargin = rs.getDimensionPixelSize(R.dimen.mine_order_detail_common_item_margin_left_right);
                    
                    ViewGroup couponItem;
                    ImageView divider;
			        // Each non-null item adds a row followed by a divider, so the list ends with a
			        // divider; null items add nothing.
			        for(ServiceItem item : couponItems){
			            if(null != item){

			                couponItem = (ViewGroup) inflater.inflate(R.layout.mine_order_detail_coupon_item_layout, null);
			                
			                ((TextView)couponItem.findViewById(R.id.name)).setText(item.getName());
			                ((TextView)couponItem.findViewById(R.id.id)).setText(String.valueOf(item.getId()));
			                
			                couponsLayout.addView(couponItem, itemParams);
			                
			                divider = new ImageView(getApplicationContext());
			                divider.setBackgroundColor(rs.getColor(R.color.mine_item_divider_color));
			                couponsLayout.addView(divider, dividerParams);
			            }
			        }
			        
			    } else {
			        couponsFullContainer.setVisibility(View.GONE);
			    }
			    
			    if(null != refundButton){
                    if(orderInfo.canRefund()){
                        refundButton.setVisibility(View.VISIBLE);
                    } else {
                        refundButton.setVisibility(View.GONE);
                    }
                }
			    
                showNotUseCoupons();
                hideCommonInfo();//未使用状态，公共信息需要隐藏
				break;
				
			// Other statuses show only the common info block filled above.
			default:
				break;
			}
		}
	}
	
	/**
	 * Fills the common info block from the order; optional rows are hidden and their text cleared
	 * when the field is missing, so old values from a previous bind do not show through.
	 */
	private void fillOrderInfo(OrderInfo orderInfo, ViewGroup layout){
		if(null != orderInfo && null != layout){
			
			TextView orderStatusTextView = (TextView) layout.findViewById(R.id.orderStatus);
			TextView orderIdTextView = (TextView) layout.findViewById(R.id.orderId);
			TextView createTimeTextView = (TextView) layout.findViewById(R.id.createTime);
			View phoneLayout = layout.findViewById(R.id.phoneLayout);
			TextView phoneTextView = (TextView) layout.findViewById(R.id.phone);
			View expressNameLayout = layout.findViewById(R.id.expressNameLayout);
			TextView expressNameTextView = (TextView) layout.findViewById(R.id.expressName);
			View expressAddressLayout = layout.findViewById(R.id.expressAddressLayout);
			TextView expressAddressTextView = (TextView) layout.findViewById(R.id.expressAddress);
			
			
			int orderStatus = orderInfo.getStatus();
			// Status text color: 1 is orange, 3 green, 7 red, any other status the default dark
			// color.
			int statusColor = colorDefault;
			switch(orderStatus){
			case 1:
				statusColor = colorOrange;
				break;
				
			case 3:
				statusColor = colorGreen;
				break;
				
			case 7:
				statusColor = colorRed;
				break;
			}
			orderStatusTextView.setText(orderInfo.getStatusStr());
			orderStatusTextView.setTextColor(statusColor);
			
			//订单号
			orderIdTextView.setText(String.valueOf(orderInfo.getOrderId()));

			createTimeTextView.setText(orderInfo.getCtime());
			
			String temp;
			
			//手机号
			temp = orderInfo.getPhone();
			// A null or empty phone hides the whole row, not just the value.
			if(null != temp && !TextUtils.isEmpty(temp)){
				phoneLayout.setVisibility(View.VISIBLE);
				phoneTextView.setText(temp);
				
			} else {
				phoneLayout.setVisibility(View.GONE);
				phoneTextView.setText(null);
			}
			
			//收货人
			temp = orderInfo.getExpressName();
			if(null != temp && !TextUtils.isEmpty(temp)){
				expressNameLayout.setVisibility(View.VISIBLE);
				expressNameTextView.setText(temp);
				
			} else {
				expressNameLayout.setVisibility(View.GONE);
				expressNameTextView.setText(null);
			}
			
			//收货地址
			temp = orderInfo.getExpressProvince();
			
			// The address row appears only when a province is present; city, region and street are
			// appended with no separator when set, so province "A", an empty city and street "B"
			// show as "AB".
			if(null != temp && !TextUtils.isEmpty(temp)){
				expressAddressLayout.setVisibility(View.VISIBLE);
				StringBuffer addr = new StringBuffer();
				
				addr.append(temp);
				
				temp = orderInfo.getExpressCity();
				if(null != temp && !TextUtils.isEmpty(temp)){
					addr.append(temp);
				}
				
				temp = orderInfo.getExpressRegion();
				if(null != temp && !TextUtils.isEmpty(temp)){
					addr.append(temp);
				}
				
				temp = orderInfo.getExpressStreet();
				if(null != temp && !TextUtils.isEmpty(temp)){
					addr.append(temp);
				}
				
				expressAddressTextView.setText(addr.toString());
				
			} else {
				expressAddressLayout.setVisibility(View.GONE);
				expressAddressTextView.setText(null);
			}
			
			// 付款金额
			LinearLayout priceItemLayout = (LinearLayout) findViewById(R.id.priceItemLayout);
			// Price rows are looked up on the activity, not inside the layout argument, and
			// cleared before rebuilding so a reload does not repeat them.
			priceItemLayout.removeAllViews();

			ArrayList<OrderPriceInfo> prices = orderInfo.getPriceInfos();
			if (null != prices && !prices.isEmpty()) {
				priceItemLayout.setVisibility(View.VISIBLE);

				LayoutInflater inflater = LayoutInflater
						.from(getApplicationContext());
				ViewGroup priceItem;

				int itemHeight = getResources().getDimensionPixelSize(
						R.dimen.mine_order_price_item_height);

				for (OrderPriceInfo price : prices) {
					if (null != price) {
						priceItem = (ViewGroup) inflater
								.inflate(
										R.layout.mine_order_price_item_layout,
										null);
						((TextView) priceItem.findViewById(R.id.name))
								.setText(price.getName());
						((TextView) priceItem.findViewById(R.id.price))
								.setText(price.getPrice());
						// Each row gets full width and the fixed price item height from resources.
						priceItemLayout.addView(priceItem,
								new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										itemHeight));
					}
				}

			} else {
				priceItemLayout.setVisibility(View.GONE);
			}

			((TextView) findViewById(R.id.total_money)).setText("¥"
					+ PriceFormatter.format(orderInfo.getTotalPrice() > 0 ? orderInfo
							.getTotalPrice() : 0.0));

			// Explanation rows are also looked up on the activity and cleared before each rebuild.
			ViewGroup explainLayout = (ViewGroup) findViewById(R.id.explain_container);
			LinearLayout explainItemLayout = (LinearLayout) findViewById(R.id.explainItemLayout);
			explainItemLayout.removeAllViews();
			
			ArrayList<String> explains = orderInfo.getExplains();
			// Explanations show only for a non-empty list on a status-6 order whose service type
			// is 14 or 43; any other case hides the container.
			if (null != explains && !explains.isEmpty() && orderInfo.getStatus() == 6 && (orderInfo.getServiceType() == 14 || orderInfo.getServiceType() == 43)) {
				explainLayout.setVisibility(View.VISIBLE);

				LayoutInflater inflater = LayoutInflater
						.from(getApplicationContext());
				ViewGroup priceItem;

				for(String s : explains){
					if (null != s) {
						priceItem = (ViewGroup) inflater
								.inflate(
										R.layout.mine_order_detail_explain_item,
										null);
						((TextView) priceItem.findViewById(R.id.content))
						.setText(s);
						explainItemLayout.addView(priceItem);
					}
				}
			} else {
				explainLayout.setVisibility(View.GONE);
			}
			
		}
	}
	
	/**
	 * Rebuilds the refund reason rows; tapping a row toggles its checkbox, and the checkbox
	 * listener writes the new state into the OrderPrompt held in its tag. A null list leaves the
	 * rows empty and makes the tip texts invisible while keeping their space.
	 */
	private void fillRefundReasons(ArrayList<OrderPrompt> reasons){
		if(null != reasonItemLayout){
			
		    View refundTitleTipsView = (View) findViewById(R.id.refundTitleTips);
            View refundCountTipsView = (View) findViewById(R.id.refundCountTips);
            
            
			reasonItemLayout.removeAllViews();
			if(null != reasons){
			    refundTitleTipsView.setVisibility(View.VISIBLE);
			    refundCountTipsView.setVisibility(View.VISIBLE);
			    
				Resources rs = getResources();
				LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
				ViewGroup reasonItem;
				ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rs.getDimensionPixelSize(R.dimen.mine_order_detail_common_item_height));
				ImageView divider;
				LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rs.getDimensionPixelSize(R.dimen.mine_order_detail_common_divider_height));
				dividerParams.leftMargin = rs.getDimensionPixelSize(R.dimen.mine_order_detail_common_item_margin_left_right);
				View.OnClickListener clickListener = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Row clicks forward to the row's checkbox, so the whole row acts as the
						// toggle.
						if(v instanceof ViewGroup){
							CheckBox box = (CheckBox) ((ViewGroup)v).findViewById(R.id.check);
							
							if(null != box){
								box.setChecked(!box.isChecked());
							}
						}
					}
				};
				
				CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The tag links each checkbox to its reason; toggling updates that object,
						// which submit later reads.
						Object object = buttonView.getTag();
						
						if(null != object && object instanceof OrderPrompt){
							((OrderPrompt)object).setSelected(isChecked);
						}
					}
				};
				
				// Each non-null reason adds a row and then a divider; null entries add nothing.
				for(OrderPrompt reason : reasons){
					if(null != reason){
						reasonItem = (ViewGroup) inflater.inflate(R.layout.mine_order_detail_reason_item_layout, null);
						
						reasonItem.setOnClickListener(clickListener);
						
						((TextView) reasonItem.findViewById(R.id.name)).setText(reason.getPrompt());
						
						CheckBox box = (CheckBox) reasonItem.findViewById(R.id.check);
						box.setTag(reason);
						box.setOnCheckedChangeListener(checkedChangeListener);
						
						reasonItemLayout.addView(reasonItem, params);
						
						divider = new ImageView(getApplicationContext());
						divider.setBackgroundColor(rs.getColor(R.color.mine_item_divider_color));
						reasonItemLayout.addView(divider, dividerParams);
					}
				}
				
			}else {
			    refundTitleTipsView.setVisibility(View.INVISIBLE);
                refundCountTipsView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Returns null when there is no options list and otherwise a list, possibly empty, of the
	 * ticked reasons; the submit handler treats both as no selection.
	 */
	private ArrayList<OrderPrompt> getSelectedRefundReasons(){
		ArrayList<OrderPrompt> selectedReasons = null;
		
		if(null != refundReasons){
			selectedReasons = new ArrayList<OrderPrompt>();
			
			for(OrderPrompt reason : refundReasons){
				if(null != reason){
					if(reason.isSelected()){
						selectedReasons.add(reason);
					}
				}
			}
		}
		
		return selectedReasons;
	}
	
	/**
	 * Sets the selected flag on every non-null reason; the checkbox views themselves are not
	 * touched.
	 */
	private void setAllReasonsChecked(boolean isChecked){
		if(null != refundReasons){
			for(OrderPrompt reason : refundReasons){
				if(null != reason){
					reason.setSelected(isChecked);
				}
			}
		}
	}
	
	/**
	 * Shows the child of control_layout whose id equals targetId and hides every other child; for
	 * example payButton leaves all other buttons GONE. The control area's own visibility is not
	 * changed here.
	 */
	private void showOnlyControl(int targetId){
		ViewGroup layout = (ViewGroup) findViewById(R.id.control_layout);
		
		int childCount = layout.getChildCount();
		View item;
		for(int i = 0; i < childCount; ++i){
			item = layout.getChildAt(i);
			
			if(targetId == item.getId()){
				item.setVisibility(View.VISIBLE);
			} else {
				item.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 显示等待数据加载的界面
	 * */
	private void showLoading(){
		if(null != loadingProgress){
			loadingProgress.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 隐藏等待数据加载的界面
	 * */
	private void hideLoading(){
		if(null != loadingProgress){
			loadingProgress.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示内容区域
	 * */
	private void showContent(){
		if(null != contentScrollView){
			contentScrollView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏内容区域
	 * */
	private void hideContent(){
		if(null != contentScrollView){
			contentScrollView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示数据异常区域
	 * */
	private void showError(){
		if(null != errorView){
			errorView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏数据异常区域
	 * */
	private void hideError(){
		if(null != errorView){
			errorView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示公共信息
	 * */
	private void showCommonInfo(){
		if(null != commonInfoLayout){
			commonInfoLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 隐藏公共信息
	 * */
	private void hideCommonInfo(){
		if(null != commonInfoLayout){
			commonInfoLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示未使用操作区
	 * */
	private void showNotUseCoupons(){
	    if(null != notUseLayout){

	        notUseLayout.setVisibility(View.VISIBLE);
	    }
	}
	
	/**
	 * 隐藏未使用操作区
	 * */
	private void hideNotUseCoupons(){
	    if(null != notUseLayout){
	        notUseLayout.setVisibility(View.GONE);
	    }
	}
	
	/**
	 *  显示退款区域
	 * */
	private void showRefundLayout(){
		if(null != refundLayout){
			refundLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 *  隐藏退款区域
	 * */
	private void hideRefundLayout(){
		if(null != refundLayout){
			refundLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * 显示取消退款区域
	 * */
	private void showCancelRefund(){
		if(null != cancelRefundLayout){
			cancelRefundLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 隐藏取消退款区域
	 * */
	private void hideCancelRefund(){
		if(null != cancelRefundLayout){
			cancelRefundLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * 显示待付款区域
	 * */
	private void showWaitForPay(){
		if(null != waitForPayLayout){
			waitForPayLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 隐藏待付款区域
	 * */
	private void hideWaitForPay(){
		if(null != waitForPayLayout){
			waitForPayLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * 显示处理中区域
	 * */
	private void showHandling(){
		if(null != handlingLayout){
			handlingLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 隐藏处理中区域
	 * */
	private void hideHandling(){
		if(null != handlingLayout){
			handlingLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示处理失败区域
	 * */
	private void showHandleFail(){
		if(null != handleFailLayout){
			handleFailLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 隐藏处理失败区域
	 * */
	private void hideHandleFail(){
		if(null != handleFailLayout){
			handleFailLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示操作区域
	 * */
	private void showControlLayout(){
		if(null != controlLayout){
			controlLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 隐藏操作区域
	 * */
	private void hideControlLayout(){
		if(null != controlLayout){
			controlLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Hides the seven section containers, including the common info block, but not the control
	 * area, loading, content or error views.
	 */
	private void hideAllSections(){
		if(null != commonInfoLayout){
			commonInfoLayout.setVisibility(View.GONE);
		}
		
		if(null != notUseLayout){
		    notUseLayout.setVisibility(View.GONE);
		}
			
		if(null != refundLayout){
			refundLayout.setVisibility(View.GONE);
		}
		
		if(null != cancelRefundLayout){
			cancelRefundLayout.setVisibility(View.GONE);
		}
		
		if(null != waitForPayLayout){
			waitForPayLayout.setVisibility(View.GONE);
		}
		
		if(null != handlingLayout){
			handlingLayout.setVisibility(View.GONE);
		}
		
		if(null != handleFailLayout){
			handleFailLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * While the refund form is showing, back leaves the form and restores the status view instead
	 * of closing the page; otherwise it behaves normally.
	 */
	@Override
	public void onBackPressed() {
		if(null != orderInfo && null != refundLayout && View.VISIBLE == refundLayout.getVisibility()){
			// Clears the reason flags so an abandoned selection is not sent on a later submit.
			setAllReasonsChecked(false);
			
			
			if(null != actionBar){
				actionBar.setTitle(getString(R.string.mine_order_detail_title));
			}
			
			hideRefundLayout();
			showCommonInfo();
			
			
			switch(orderInfo.getStatus()){
			case 7://退款失败
				showHandleFail();
				break;
			case 3://退款审核中
				showHandling();
				break;
			// Status 2 hides the common info again, undoing showCommonInfo above, and shows the
			// service list.
			case 2://未使用
			    hideAllSections();
			    showNotUseCoupons();
			    break;
			// Other statuses get back only the common info block.
			default:
				break;
			}
			
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results to the share SDK as well, so its callbacks can complete.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		// The JavaScript interface is released before the WebView it is bound to is destroyed; the
		// handler and controller references are dropped and the shared controller instance is
		// released.
		super.onDestroy();
		UMShareAPI.get(this).release();
		
		if(webAppInterface != null) {
			webAppInterface.destory();
			webAppInterface = null;
		}
		
		if(null != orderWebView){
		    
		    WebViewInterfaceUtils.destroyWebView(orderWebView);
            
			orderWebView.destroy();
			orderWebView = null;
		}
		handler = null;
		presenter = null;
		
		OrderDetailController.releaseInstance();
	}
}
