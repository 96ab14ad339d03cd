/*
 * Shows the refund-success screen. It reads an OrderInfo from the launching intent and sets up an
 * action bar whose right-hand button closes the screen. Its "check order" view opens
 * OrderDetailActivity with that order's id and service type.
 */
package com.quavafen.mine.order.refund;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavafen.base.activity.BaseDialogActivity;
import com.quavafen.mine.order.data.OrderInfo;
import com.quavafen.mine.order.detail.OrderDetailActivity;
import com.quavafen.quavafen.R;
import com.quavafen.utils.AppUtils;
import com.quavafen.view.component.CompActionBar;

/**
 * 退款成功
 *
 */
public class RefundSuccessActivity extends BaseDialogActivity{
	
private CompActionBar actionBar;
    
	private OrderInfo orderInfo;
	
    private TextView checkOrderView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	this.setContentView(R.layout.mine_order_refund_success_activity_layout);
    	// setContentView must run first: initViews looks up its views by id in this layout, and
    	// without it the lookups return null and the setter calls throw NullPointerException.
    	loadOrderInfo();
    	initViews();
    }
    
    /**
     * 初始化当前活动相关的参数
     */
    private void loadOrderInfo(){
    	Intent intent = this.getIntent();
    	if(intent != null){
    		// When the extra is missing, orderInfo stays null and the check-order click does
    		// nothing.
    		orderInfo = intent.getParcelableExtra("key_order_info");
    	}
    	
    	
    }

    private void initViews(){
    	actionBar = (CompActionBar)this.findViewById(R.id.actionbar);
    	actionBar.setMenuItemDrawable(0);
    	actionBar.setTitle(this.getString(R.string.mine_order_refund_success_title));
    	actionBar.setUpDefaultToBack(this);
    	actionBar.setRightTextVisibility(View.VISIBLE);
        actionBar.setRightText(R.string.mine_order_refund_success_complete);
        // The right-hand text only finishes this screen, as the back action does.
        actionBar.setRigthTextClickListner(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				   RefundSuccessActivity.this.finish();
			}
		});
    	checkOrderView = (TextView)this.findViewById(R.id.checkOrder);
    	
    	
    	checkOrderView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(orderInfo != null){
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), OrderDetailActivity.class);
					// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
					// application context rather than from this activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("key_order_id", orderInfo.getOrderId());
					intent.putExtra("key_order_servicetype", orderInfo.getServiceType());
					AppUtils.startActivitySafely(getApplicationContext(), intent);
				}
			}
		});
    	
    	}
    
    		
    		
    	
    }
