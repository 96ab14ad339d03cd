/*
 * Turns order-detail, refund, refund-cancel and comment requests into Android messages for the
 * screens. Each public request method builds a request through the shared OrderDetailNetController
 * and turns its Volley callbacks, or any exception thrown while building the request, into a
 * success or failure code. Detail results go straight to the handler that is passed in. Refund,
 * cancel and comment results go through OrderMessageCenter, so they reach whatever handlers
 * setHandler registered. Call setHandler before making requests, and call releaseInstance only
 * when no screen still uses the controller.
 */
package com.quavafen.mine.order.detail;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.mine.order.data.OrderComment;
import com.quavafen.mine.order.data.OrderCoupon;
import com.quavafen.mine.order.data.OrderCouponParser;
import com.quavafen.mine.order.data.OrderInfo;
import com.quavafen.mine.order.data.OrderJsonParser;
import com.quavafen.mine.order.data.OrderPrompt;
import com.quavafen.mine.order.message.OrderMessageCenter;
import com.quavafen.pay.PayManager;
import com.quavafen.upload.callback.UploadCallback;
import com.quavafen.upload.task.UploadTask;
import com.quavafen.upload.task.UploadTaskFactory;
import com.quavafen.webview.util.JsCallFormatter;
import com.quavafen.webview.util.WebViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单详情界面数据控制类。<br/>
 * 
 * 该类为附值一个界面的一个业务控制器对象，处理数据和业务逻辑，相关的网络由网络请求子类完成，通过网络请求子类对象请求数据，
 * 根据网络请求的回调，解析相应界面或业务所需要的数据，并发送业务数据回调，来更新界面视图
 */
public class OrderDetailController {

	/**
	 * Created lazily by the first getInstance call; the context of that first caller is kept until
	 * release clears it.
	 */
	private static OrderDetailController instance = null;

	/** Log使能*/
	private final boolean enabled = false;
	
	/** Log标签*/
	private final String tag = "OrderDetailControler";
	
	private Context context;
	
	/**
	 * Set only through setHandler. The two-argument requestOrderDetail uses it, and it stays
	 * registered with OrderMessageCenter and PayManager until it is replaced or release runs.
	 */
	private Handler handler;
	
	/** 网络请求子类对象*/
	private OrderDetailNetController netController;
	
	/**
	 * 
	 * 构造方法
	 * 
	 * <p>说明:请一定调用getInstance(Context context)来获取单实例，而不是用该方法来创建对象。</p>
	 * 
	 * @param context
	 */
	private OrderDetailController(Context context) {
		this.context = context;
		// Shared singleton; release sets this field to null, after which every request method
		// reports its failure code without touching the network.
		this.netController = OrderDetailNetController.getInstance(context);
	}

	/**
	 * 获取OrderDetailController的单例对象。
	 * 
	 * @param context 上下文
	 * @return 返回OrderDetailController的单例对象
	 */
	public static synchronized OrderDetailController getInstance(Context context) {
		// Once an instance exists, the context argument of later calls is ignored.
		if (instance == null) {
			instance = new OrderDetailController(context);
		}
		return instance;
	}
	
    /**
     * 请求订单详情信息。
     * 
     * @param orderId 订单id
     * @param serviceType 业务类型
     */
    public void requestOrderDetail(long orderId, int serviceType) {
    	// Uses the handler stored by setHandler; if none is set yet, the result is parsed and then
    	// dropped.
    	requestOrderDetail(orderId, serviceType, handler);
    }
    
    /**
     * 请求订单详情信息。
     * 
     * @param orderId 订单id
     * @param serviceType 业务类型
     * @param handler Handler
     */
    public void requestOrderDetail(final long orderId, final int serviceType, final Handler handler) {
    	// The field is null after release, so the request is reported as failed instead of sent.
    	if (netController != null) {
    		try {
				netController.requestOrderDetail(
						orderId, 
						serviceType, 
						new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						HashMap<String, Object> data = new HashMap<String, Object>();
						JSONObject jsonRoot = response;
						// Each section is read by key with opt*, so a missing key hands null to
						// the parser rather than throwing.
						OrderInfo orderInfo = OrderJsonParser.parseOrder(jsonRoot.optJSONObject("order"));
						ArrayList<OrderComment> commentInfos = OrderJsonParser.parseReviews(jsonRoot.optJSONArray("revied"));
						ArrayList<OrderPrompt> reasonInfos = OrderJsonParser.parsePrompts(jsonRoot.optJSONArray("reason"));
						ArrayList<OrderCoupon> orderCoupons = OrderCouponParser.parseCoupons(jsonRoot.optJSONArray("coupon"));
						JSONArray payTypesArray = jsonRoot.optJSONArray("paylist");
						ArrayList<Integer> payTypeList = new ArrayList<Integer>();
						if (payTypesArray != null) {
							int count = payTypesArray.length();
							Integer payType;
							// Entries that getInt cannot convert are skipped and the rest keep
							// their order; for example, paylist [1, "x", 3] gives [1, 3].
							for (int i = 0; i < count; i++) {
								try {
									payType = payTypesArray.getInt(i);
									payTypeList.add(payType);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						// The handler reads the parsed sections back from the map under these
						// keys.
						data.put("key_order_info", orderInfo);
						data.put("key_order_comment_infos", commentInfos);
						data.put("key_order_reason_infos", reasonInfos);
						data.put("key_order_coupon", orderCoupons);
						data.put("key_support_pay_type", payTypeList);
						
						// This result is sent to the given handler directly rather than through
						// OrderMessageCenter: code 43000 carries the map and 43001 carries the
						// VolleyError.
						if (handler != null) {
							// 订单详情请求成功
				    		Message dataMsg = new Message();
				    		dataMsg.what = 43000;
				       		dataMsg.obj = data;
				       		handler.sendMessage(dataMsg);
						}
					}
        		}, 
        		new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (handler != null) {
							// 订单详情请求失败
				    		Message dataMsg = new Message();
				    		dataMsg.what = 43001;
				       		dataMsg.obj = error;
				       		handler.sendMessage(dataMsg);
						}
					}
        		});
			} catch (Exception e) {
				e.printStackTrace();
				// This path catches exceptions thrown while building the request, such as a
				// JSONException from the net controller, and sends 43001 with no obj.
				if (handler != null) {
					handler.sendEmptyMessage(43001);
				}
			}
    	} else {
    		if (handler != null) {
    			handler.sendEmptyMessage(43001);
    		}
    	}
    }
    
    /**
     * 订单退款申请。
     * 
     * @param promptInfos 原因
     * @param customReason 自定义原因（其它原因）
     */
    public void applyRefund(final long orderId, int serviceType, ArrayList<OrderPrompt> promptInfos, String customReason) {
    	if (netController != null) {
    		try {
				netController.applyRefund(
						orderId, 
						serviceType, 
						promptInfos, 
						customReason, 
						new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Message dataMsg = new Message();
						dataMsg.what = 43002;
						// The order id is autoboxed to a Long, and the message is broadcast to
						// every handler registered for 43002.
						dataMsg.obj = orderId;
						dispatchMessage(dataMsg);
					}
        		}, 
        		new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Message dataMsg = new Message();
						dataMsg.what = 43003;
						dataMsg.obj = error;
						dispatchMessage(dataMsg);
					}
        		});
			} catch (Exception e) {
				e.printStackTrace();
				// Failures found before any network call also go through the message center, so
				// they reach the same handlers as the error listener, but with no obj.
				sendEmptyMessage(43003);
			}
    	} else {
    		sendEmptyMessage(43003);
    	}
    }
    
    /**
     * 取消退款。
     * 
     * @param orderId 订单id
     * @param serviceType 业务类型
     */
    public void cancelRefund(final long orderId, int serviceType) {
    	if (netController != null) {
    		try {
				netController.cancelRefund(
						orderId, 
						serviceType, 
						new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Message dataMsg = new Message();
						dataMsg.what = 43004;
						dataMsg.obj = orderId;
						dispatchMessage(dataMsg);
						// 同时通知网页端退款已取消
						dataMsg = new Message();
						dataMsg.what = JsCallFormatter.hashKey("order_refund_cancel");
						dataMsg.obj = String.valueOf(orderId); // 取消退款的订单id
						WebViewManager.getInstance().dispatch(dataMsg.what, dataMsg);
					}
        		}, 
        		new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Message dataMsg = new Message();
						dataMsg.what = 43005;
						dataMsg.obj = error;
						dispatchMessage(dataMsg);
					}
        		});
			} catch (Exception e) {
				e.printStackTrace();
				sendEmptyMessage(43005);
			}
    	} else {
    		sendEmptyMessage(43005);
    	}
    }
    
	/**
	 * 提交订单评论。
	 * 
	 * @param orderInfo 订单信息
	 * @param star 评分
	 * @param message 评论信息
	 * @param images 图片本地路径
	 */
	public void submitOrderComment(final OrderInfo orderInfo, int star, String message, final String[] images) {
		if (netController != null) {
			try {
				netController.submitOrderComment(
						orderInfo,
						star,
						message,
						images,
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								// The submit response carries the upload settings that
								// UploadTaskFactory turns into a task for the local image paths.
								long filesTag = response.optLong("filestag");
	                            JSONObject jobjUpload = response.optJSONObject("uploadobj");
	            		        UploadTask task = UploadTaskFactory.createTask(jobjUpload);
	            		        if (images != null && images.length > 0 && task != null) {
	            		        	// The field is checked again because release may have cleared
	            		        	// it while the submit request was in flight.
	            		        	if (netController != null) {
	                	                task.setFiles(Arrays.asList(images));
	                	                task.setCallback(new UploadCallback() {
	
	    									@Override
	    									public void onSuccess(UploadTask task) {
	    										// When there are images, success is reported only
	    										// after the upload finishes, and it carries the same
	    										// OrderInfo that was submitted.
	    										super.onSuccess(task);
	    										Message dataMsg = new Message();
	    										dataMsg.what = 43006;
	    										dataMsg.obj = orderInfo;
	    										dispatchMessage(dataMsg);
	    									}
	
	    									@Override
	    									public void onFailure(UploadTask task) {
	    										super.onFailure(task);
	    										sendEmptyMessage(43007);
	    									}
	                	                });
	                	                netController.upload(task);
	            		        	} else {
	            		        		sendEmptyMessage(43007);
	            		        	}
	            		        } else {
	                       				// With no images, or when no upload task could be created,
	                       				// the comment is reported as submitted straight away.
	                       				Message dataMsg = new Message();
	            		    			dataMsg.what = 43006;
	            		    			dataMsg.obj = orderInfo;
	            		    			dispatchMessage(dataMsg);
	            		        }
							}
        				},
        				new Response.ErrorListener() {
        					
							@Override
							public void onErrorResponse(VolleyError error) {
								Message dataMsg = new Message();
								dataMsg.what = 43007;
								dataMsg.obj = error;
								dispatchMessage(dataMsg);
							}
				});
			} catch (Exception e) {
				e.printStackTrace();
				sendEmptyMessage(43007);
			}
		} else {
			sendEmptyMessage(43007);
		}
	}
    
    /**
     * 设置消息接收handler。
     * 
     * @param handler 消息接收handler
     */
    public void setHandler(Handler handler) {
		// Before the new handler is registered, the old one is removed from both
		// OrderMessageCenter and PayManager. Passing null therefore only unregisters the current
		// handler.
		OrderMessageCenter messageCenter = OrderMessageCenter.getInstance();
		PayManager payManager = PayManager.getInstance(context);
    	if (this.handler != null) {
    		messageCenter.removeHandler(this.handler);
    		payManager.removeHandler(this.handler);
    	}
    	this.handler = handler;
    	if (this.handler != null) {
    		// 退款、取消退款、评论及支付相关消息
    		messageCenter.addHandler(43002, this.handler);
    		messageCenter.addHandler(43003, this.handler);
    		messageCenter.addHandler(43004, this.handler);
    		messageCenter.addHandler(43005, this.handler);
    		messageCenter.addHandler(43006, this.handler);
    		messageCenter.addHandler(43007, this.handler);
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
    	// The message is sent through the message center, so it reaches every handler registered
    	// for msgFlag, and its obj is null.
    	Message msg = new Message();
    	msg.what = msgFlag;
    	dispatchMessage(msg);
    }

    /**
     * 分发消息。
     * 
     * @param msg 消息
     */
    private void dispatchMessage(Message msg) {
    	if (msg != null) {
    		OrderMessageCenter.getInstance().dispatch(msg.what, msg);
    	}
    }
    
	/**
	 * 释放资源和内存。
	 */
	public void release() {
		// Removes the handler's registrations but keeps the handler field. It also releases the
		// net singleton, which a later getInstance on either class recreates.
		OrderMessageCenter.getInstance().removeHandler(handler);
		PayManager payManager = PayManager.getInstance(context);
		payManager.removeHandler(handler);
		this.netController = null;
		OrderDetailNetController.releaseInstance();
		this.context = null;
	}
    
	/**
	 * 释放OrderDetailController的单例对象，必须保证该实例不在使用时调用此方法。
	 */
	public static synchronized void releaseInstance() {
        if (instance != null) {
            // Release runs before the field is cleared, so the next getInstance builds a fresh
            // controller with a fresh net controller.
            instance.release();
            instance = null;
        }
	}
}
