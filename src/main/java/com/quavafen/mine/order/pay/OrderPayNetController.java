package com.quavafen.mine.order.pay;

import android.content.Context;

import com.quavafen.mine.order.base.OrderBaseController;

/**
 * 订单支付界面网络数据请求类。<br/>
 * 
 * 该类为具体附加值业务的订单支付界面网络请求，都继承自OrderBaseControler类。
 * 
 */
public class OrderPayNetController extends OrderBaseController {

	/**
	 * Created lazily by getInstance from the first caller's context; releaseInstance clears it so
	 * the next call builds a new one.
	 */
	private static OrderPayNetController instance = null;

	/** Log使能*/
	private final boolean enabled = false;
	
	/** Log标签*/
	private final String tag = "OrderPayNetControler";

	/**
	 * 构造方法
	 * 
	 * <p>说明:请一定调用getInstance(Context context)来获取单实例，而不是用该方法来创建对象。</p>
	 * 
	 * @param context 上下文
	 */
    private OrderPayNetController(Context context) {
    	super(context);
    }
	
	/**
	 * 获取OrderPayNetController的单例对象。
	 * 
	 * @param context 上下文
	 * @return 返回OrderPayNetController的单例对象
	 */
	public static synchronized OrderPayNetController getInstance(Context context) {
		// Once an instance exists, the context passed to later calls is ignored.
		if (instance == null) {
			instance = new OrderPayNetController(context);
		}
		return instance;
	}
	
    @Override
    public void release() {
    	super.release();
    }
	
	/**
	 * 释放OrderPayNetController的单例对象，必须保证该实例不在使用时调用此方法。
	 */
	public static synchronized void releaseInstance() {
        if (instance != null) {
            // release only defers to OrderBaseController, so teardown is whatever the base class
            // does.
            instance.release();
            instance = null;
        }
	}
}
