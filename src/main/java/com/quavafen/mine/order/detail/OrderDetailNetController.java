package com.quavafen.mine.order.detail;

import android.content.Context;

import com.android.volley.Response;
import com.quavafen.base.net.JsonResultRequest;
import com.quavafen.mine.order.base.OrderBaseController;
import com.quavafen.mine.order.data.OrderInfo;
import com.quavafen.mine.order.data.OrderJsonParser;
import com.quavafen.mine.order.data.OrderPrompt;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情界面网络数据请求类。<br/>
 * 
 * 该类为具体附加值业务的订单详情界面网络请求，都继承自OrderBaseControler类。
 *
 */
public class OrderDetailNetController extends OrderBaseController {

	/**
	 * One shared instance. The first caller's Context is passed to OrderBaseController.
	 */
	private static OrderDetailNetController instance = null;

	/** Log使能*/
	private final boolean enabled = false;
	
	/** Log标签*/
	private final String tag = "OrderDetailNetControler";

	/**
	 * 构造方法
	 * 
	 * <p>说明:请一定调用getInstance(Context context)来获取单实例，而不是用该方法来创建对象。</p>
	 * 
	 * @param context 上下文
	 */
    private OrderDetailNetController(Context context) {
    	super(context);
    }
	
	/**
	 * 获取OrderDetailNetController的单例对象。
	 * 
	 * @param context 上下文
	 * @return 返回OrderDetailNetController的单例对象
	 */
	public static synchronized OrderDetailNetController getInstance(Context context) {
		if (instance == null) {
			instance = new OrderDetailNetController(context);
		}
		return instance;
	}
    
	/**
	 * 请求订单详情。
	 * 
	 * @param orderId 订单id
	 * @param serviceType 业务类型
	 * @param listener 监听接口
	 * @param errorListener 异常监听接口
	 * @throws JSONException
	 */
    public void requestOrderDetail(
    		long orderId, 
    		int serviceType, 
    		Response.Listener<JSONObject> listener, 
    		Response.ErrorListener errorListener) throws JSONException {
		// Each operation uses its own getUrl index: 3 for detail, 4 for refund, 5 for cancel, 6
		// for comment.
		String url = getUrl(3);
		JSONObject header = createParams();
		// Per-request fields are added to the params from createParams before encodeParams builds
		// the request body.
		header.put("orderid", orderId);
		header.put("servicetype", serviceType);
		JSONObject request = encodeParams(header);
		// The response is delivered asynchronously to listener or errorListener. Nothing is
		// returned here.
		requestQueue.add(new JsonResultRequest(url, request, listener, errorListener));
    }
	
	/**
	 * 申请退款。
	 * 
	 * @param promptInfos 原因
	 * @param customReason 自定义原因（其它原因）
	 * @param listener 监听接口
	 * @param errorListener 异常监听接口
	 * @throws JSONException
	 */
    public void applyRefund(
    		long orderId, 
    		int serviceType, 
    		ArrayList<OrderPrompt> promptInfos, 
    		String customReason, 
    		Response.Listener<JSONObject> listener, 
    		Response.ErrorListener errorListener) throws JSONException {
		String url = getUrl(4);
		JSONObject header = createParams();
		header.put("orderid", orderId);
		header.put("servicetype", serviceType);
		// Reasons are sent as an array of prompt ids. With org.json, a null customReason leaves
		// "cus_reason" out, since put with a null value removes the key.
		header.put("reason", OrderJsonParser.promptIdsToJsonArray(promptInfos));
		header.put("cus_reason", customReason);
		JSONObject request = encodeParams(header);
		requestQueue.add(new JsonResultRequest(url, request, listener, errorListener));
    }
	
	/**
	 * 取消退款。
	 * 
	 * @param orderId 订单id
	 * @param serviceType 业务类型
	 * @param listener 监听接口
	 * @param errorListener 异常监听接口
	 * @throws JSONException
	 */
    public void cancelRefund(long orderId, int serviceType, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) throws JSONException {
		String url = getUrl(5);
		JSONObject header = createParams();
		header.put("orderid", orderId);
		header.put("servicetype", serviceType);
		JSONObject request = encodeParams(header);
		requestQueue.add(new JsonResultRequest(url, request, listener, errorListener));
    }
	
	/**
	 * 提交评论
	 * 
	 * @param orderInfo 订单信息
	 * @param star 商品分数
	 * @param message 评论内容
	 * @param images 图片本地路径
	 * @param listener 监听接口
	 * @param errorListener 异常监听接口
	 * @throws JSONException
	 */
    public void submitOrderComment(
    		OrderInfo orderInfo, 
    		int star, 
    		String message, 
    		String[] images, 
    		Response.Listener<JSONObject> listener, 
    		Response.ErrorListener errorListener) throws JSONException {
		String url = getUrl(6);
		JSONObject header = createParams();
		// orderInfo must not be null. The resulting NullPointerException is not a JSONException,
		// but the caller's catch reports it as 43007.
		header.put("servicetype", orderInfo.getServiceType());
		header.put("prodid", orderInfo.getId());
		header.put("orderid", orderInfo.getOrderId());
		header.put("star", star);
		header.put("comment", message);
		// Only the image count is sent here. The files are uploaded afterwards through the upload
		// task from the response. Null images count as 0.
		header.put("imgnum", images == null ? 0 : images.length);
		JSONObject request = encodeParams(header);
		requestQueue.add(new JsonResultRequest(url, request, listener, errorListener));
    }
    
    @Override
    public void release() {
    	super.release();
    }
    
    /**
     * 释放OrderDetailNetController的单例对象，必须保证该实例不在使用时调用此方法。
     */
    public static synchronized void releaseInstance() {
        // After this, the next getInstance creates a new net controller.
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }
}
