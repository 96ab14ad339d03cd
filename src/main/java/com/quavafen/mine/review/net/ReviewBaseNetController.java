/*
 * Base class for the review network controllers: it gets the request queue from HttpRequestFactory
 * for the given context, gives BaseNetController the service name "live_service", and drops both
 * references in release.
 */
package com.quavafen.mine.review.net;

import android.content.Context;

import com.quavafen.base.net.BaseNetController;
import com.quavafen.base.net.HttpRequestFactory;

/**
 * 评论列表相关的 HTTP 请求控制基类
 * 
 **/
public class ReviewBaseNetController extends BaseNetController{

	/**
	 * 调试标记
	 */
	@SuppressWarnings("unused")
	private final boolean debug = false;
	/**
	 * 调试类标记字符串
	 */
	@SuppressWarnings("unused")
	private final String tag = "ReviewBaseNetControler";
	
	public ReviewBaseNetController(Context context) {
		this.context = context;
		requestQueue = HttpRequestFactory.getRequestQueue(this.context);
	}

	@Override
	protected String getServiceName() {
		return "live_service";
	}
	
	public void release() {
		context = null;
		requestQueue = null;
		requestQueue = null;
	}
}
