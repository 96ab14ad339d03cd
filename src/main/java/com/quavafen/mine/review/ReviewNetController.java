/*
 * Builds and queues the two HTTP requests that ReviewController uses: fetching one page of
 * comments and performing a comment operation. Each method starts from createParams, adds its own
 * fields, encodes them and adds a JsonResultRequest to the inherited request queue. Results come
 * back only through the listeners passed in. The instance is a lazily created singleton, cleared
 * by destroyInstance.
 */
package com.quavafen.mine.review;

import android.content.Context;

import com.android.volley.Response;
import com.quavafen.base.net.JsonResultRequest;
import com.quavafen.carlife.comment.CommentRequest;
import com.quavafen.mine.review.net.ReviewBaseNetController;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表相关的网络请求控制类
 * 
 **/
public class ReviewNetController extends ReviewBaseNetController{

	/**
	 * 任务控制类单例
	 */
	private static ReviewNetController instance = null;
	
	/**
	 * 获取单例
	 */
	public static synchronized ReviewNetController getInstance(Context context){
		if(instance == null){
			instance = new ReviewNetController(context);
		}
		return instance;
	}
	
	/**
	 * 调试标记
	 */
	@SuppressWarnings("unused")
	private final boolean debug = false;
	/**
	 * 调试类标记字符串
	 */
	@SuppressWarnings("unused")
	private final String tag = "ReviewNetControler";
	
	/**
	 * 构造函数
	 */
	private ReviewNetController(Context context){
		super(context);
	}
	
	/**
	 * 获取评论列表
	 */
	public void requestPage(int pageId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) throws JSONException{
		String url = getUrl(21);
		JSONObject params = createParams();
		// The page id goes into the body as "pageid", including -1 when no page has been loaded
		// yet.
		params.put("pageid", pageId);
		JsonResultRequest request = new JsonResultRequest(url, encodeParams(params), listener, errorListener);
		requestQueue.add(request);
	}

	/**
	 * 提交评论操作
	 */
	public void requestCommentOp(CommentRequest info, int op, long opId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) throws JSONException{
		String url = getUrl(11);
		JSONObject params = createParams();
		// info is optional. For a delete the caller passes null, and only op and opid are added to
		// the base params.
		if(info != null){
			info.writeToJson(params);
		}
		params.put("op", op);
		params.put("opid", opId);
		JsonResultRequest request = new JsonResultRequest(url, encodeParams(params),listener, errorListener);
		requestQueue.add(request);
	}
	
	@Override
	public void release() {
		super.release();
	}

	public static synchronized void destroyInstance(){
		if(instance != null){
			// The old instance drops its context and queue, and the next getInstance builds a new
			// one.
			instance.release();
			instance = null;
		}
	}
}
