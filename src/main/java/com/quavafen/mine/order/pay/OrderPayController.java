/*
 * Singleton controller for the order payment screen that delegates work to other singletons.
 * startPay goes to OrderPayRecordController, and requestOrderDetail goes to OrderDetailController
 * with this controller's handler. setHandler registers that handler with OrderMessageCenter for
 * the pay codes and with PayManager. release tears down this controller's net, database and
 * handler state.
 */
package com.quavafen.mine.order.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quavafen.mine.order.data.OrderInfo;
import com.quavafen.mine.order.data.RegionDbManager;
import com.quavafen.mine.order.detail.OrderDetailController;
import com.quavafen.mine.order.message.OrderMessageCenter;
import com.quavafen.mine.order.record.OrderPayRecordController;
import com.quavafen.pay.PayManager;

import java.util.ArrayList;

/**
 * 订单支付界面数据控制类。<br/>
 * 
 * 该类为附值一个界面的一个业务控制器对象，处理数据和业务逻辑，相关的网络由网络请求子类完成，通过网络请求子类对象请求数据，
 * 根据网络请求的回调，解析相应界面或业务所需要的数据，并发送业务数据回调，来更新界面视图
 */
public class OrderPayController {

	/**
	 * Built by the first getInstance; the context from that call is reused by every delegated
	 * getInstance below.
	 */
	private static OrderPayController instance = null;

	/** Log使能*/
	private final boolean enabled = false;
	
	/** Log标签*/
	private final String tag = "OrderPayControler";
	
	private Context context;
	
	/**
	 * The detail request depends on this handler, so setHandler must run first or the 43000/43001
	 * results are dropped.
	 */
	private Handler handler;
	
	/** 网络请求子类对象*/
	private OrderPayNetController netController;
	
	/** 数据库管理类*/
	private RegionDbManager orderManager;
	
	/**
	 * 
	 * 构造方法
	 * 
	 * <p>说明:请一定调用getInstance(Context context)来获取单实例，而不是用该方法来创建对象。</p>
	 * 
	 * @param context
	 */
	private OrderPayController(Context context) {
		this.context = context;
		this.netController = OrderPayNetController.getInstance(context);
		this.orderManager = RegionDbManager.getInstance(context);
	}

	/**
	 * 获取OrderPayController的单例对象。
	 * 
	 * @param context 上下文
	 * @return 返回OrderPayController的单例对象
	 */
	public static synchronized OrderPayController getInstance(Context context) {
		if (instance == null) {
			instance = new OrderPayController(context);
		}
		return instance;
	}
	
	/**
	 * 支付流程开始。
	 * 
	 * @param orderIds 订单id
	 * @param payType 支付类型
	 * @param orderInfo 订单信息
	 */
	public void startPay(OrderInfo orderInfo, int payType, ArrayList<Long> orderIds) {
		OrderPayRecordController.getInstance(context).startPay(orderInfo, payType, orderIds);
	}
    
    /**
     * 请求订单详情信息。
     * 
     * @param orderId 订单id
     * @param serviceType 业务类型
     */
    public void requestOrderDetail(long orderId, int serviceType) {
    	// Passing the handler explicitly means the detail results come back to this screen's
    	// handler, even though it is not registered with the detail controller.
    	OrderDetailController.getInstance(context).requestOrderDetail(orderId, serviceType, handler);
    }
    
    /**
     * 设置消息接收handler。
     * 
     * @param handler 消息接收handler
     */
    public void setHandler(Handler handler) {
		OrderMessageCenter messageCenter = OrderMessageCenter.getInstance();
		PayManager payManager = PayManager.getInstance(context);
		// The old handler is unregistered from both sources before it is replaced; passing null
		// therefore unregisters the current handler.
		if (this.handler != null) {
    		messageCenter.removeHandler(this.handler);
    		payManager.removeHandler(this.handler);
    	}
    	this.handler = handler;
    	if (this.handler != null) {
    		// 支付相关消息
    		messageCenter.addHandler(45000, this.handler);
    		messageCenter.addHandler(45001, this.handler);
    		messageCenter.addHandler(45002, this.handler);
    		payManager.addHandler(this.handler);
    	}
    }
    
    /**
     * 发送空的消息。
     * 
     * @param msgFlag 消息标志。
     */
    private void sendEmptyMessage(int msgFlag) {
    	if (handler != null) {
    		// Unlike the detail controller, this sends straight to the handler and not through
    		// OrderMessageCenter.
    		handler.sendEmptyMessage(msgFlag);
    	}
    }
    
    /**
     * 分发消息。
     * 
     * @param msg 消息
     */
    private void dispatchMessage(Message msg) {
    	if (handler != null) {
    		handler.sendMessage(msg);
    	}
    }
    
	/**
	 * 释放资源和内存。
	 */
	public void release() {
		this.netController = null;
		// The handler is unregistered before the field is cleared, because removeHandler needs the
		// same instance that was added.
		OrderMessageCenter.getInstance().removeHandler(handler);
		PayManager.getInstance(context).removeHandler(handler);
		this.handler = null;
		OrderPayNetController.releaseInstance();
		this.orderManager = null;
		// This also releases the RegionDbManager singleton, so any other user of it will get a new
		// instance on its next getInstance.
		RegionDbManager.releaseInstance();
		this.context = null;
	}
    
	/**
	 * 释放OrderPayController的单例对象，必须保证该实例不在使用时调用此方法。
	 */
	public static synchronized void releaseInstance() {
        if (instance != null) {
            instance.release();
            instance = null;
        }
	}
}
