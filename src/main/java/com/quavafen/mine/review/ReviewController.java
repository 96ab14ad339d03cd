/*
 * Loads the user's comment list from the network or from a cache, submits or deletes a comment
 * with an optional image upload, and caches images into a directory that the media scanner then
 * scans. Each operation reports its outcome as an Android Message with one of the what codes
 * listed in the class comment. Every Message goes through the one MessageDispatcher created in the
 * constructor, to the Handlers registered through addHandler or addHandlerForWhat. The pageId
 * field is shared state: every parsed response, whether from the network or the cache, overwrites
 * it in fillMessage, and loadNextPage reuses it. One instance is held statically until
 * destroyInstance releases it along with the network controller singleton.
 */
package com.quavafen.mine.review;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quavafen.account.net.AccountManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.message.MessageDispatcher;
import com.quavafen.cache.CacheStore;
import com.quavafen.cache.ImageCacheFactory;
import com.quavafen.carlife.comment.CommentRequest;
import com.quavafen.carlife.comments.CommentInfoBean;
import com.quavafen.constants.AppConstants;
import com.quavafen.crypto.FileUtils;
import com.quavafen.upload.FileUploader;
import com.quavafen.upload.task.UploadTask;
import com.quavafen.upload.task.UploadTaskFactory;
import com.quavafen.upload.callback.UploadCallback;
import com.quavafen.mine.review.parser.CommentParser;
import com.quavafen.push.data.FloatWinParamsInfo;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 用户的评论列表相关控制类
 * 
 * 消息编号：
 * 50000 加载页面成功，50001 加载页面失败，50002 加载缓存页面成功，50003 无缓存页面；
 * 51000 开始提交评论，51001 提交评论成功，51002 提交评论失败；
 * 52000 开始缓存图片，52001 缓存图片完毕。
 **/
public class ReviewController {
	
	/**
	 * 任务控制类单例
	 */
	private static ReviewController instance = null;
	
	/**
	 * 上下文对象引用
	 */
	private Context context;
	/**
	 * 网络请求控制类
	 */
	private ReviewNetController netController;
	/**
	 * 消息分发类
	 */
	private MessageDispatcher dispatcher;
	/**
	 * 调试标记
	 */
	@SuppressWarnings("unused")
	private final boolean debug = false;
	/**
	 * 调试类标记字符串
	 */
	@SuppressWarnings("unused")
	private final String tag = "ReviewControler";
	/**
	 * 获取单例
	 */
	public static synchronized ReviewController getInstance(Context context){
		// Lazy creation under the class lock. The context of the first caller is kept for the life
		// of the instance, so later callers get the controller built with that original context.
		if(instance == null){
			instance = new ReviewController(context);
		}
		return instance;
	}
	/**
	 * 下一页的页面 ID，初始化为 -1
	 */
	private int pageId = -1;
	
	/**
	 * 构造函数
	 * @param context 请传入 applicationcontext 上下文对象
	 */
	private ReviewController(Context context){
		// The constructor javadoc asks for the application context because this object is a static
		// singleton; ReviewDetailActivity passes getApplicationContext().
		this.context = context;
		netController = ReviewNetController.getInstance(context);
		dispatcher = new MessageDispatcher();
	}
	
	/**
	 * 下一页
	 */
	public void loadNextPage(){
		// Until a response has been parsed, pageId is still -1, so this requests page -1; callers
		// can check hasPageId first.
		loadPage(pageId);
	}
	
	/**
	 * 加载指定页数
	 */
	public void loadPage(final int page){
		if(netController != null){
			try {
				// The token is read once, before the request, so the cache write below uses the
				// token that was current when the load started.
				final String token = AccountManager.getInstance().getToken();
				netController.requestPage(page, new Response.Listener<JSONObject>() {
	
					@Override
					public void onResponse(JSONObject t) {
						// A null body is reported as failure 50001 with no obj, while the error
						// listener below attaches the VolleyError.
						if(t == null){
							sendMessage(50001);
						}
						else{
							// Only page 0 is written to the cache. loadCachedPage therefore
							// returns the data last saved for page 0, whatever page number it is
							// given.
							if(page == 0){
								CacheStore.saveCache(context, "key_reviews_cache_data", t, token);
							}
							Message msg = new Message();
							msg.what = 50000;
							// Besides filling msg, fillMessage overwrites pageId with the next
							// page from this response.
							fillMessage(t, msg, page);
							dispatchMessage(msg);
						}
					}
				},new Response.ErrorListener() {
	
					@Override
					public void onErrorResponse(VolleyError error) {
						Message msg = new Message();
						msg.what = 50001;
						msg.obj = error;
						dispatchMessage(msg);
					}
				});
			} catch (Exception e) {
				// Exceptions thrown while reading the token or building the request (requestPage
				// declares JSONException) produce the same failure code, 50001.
				e.printStackTrace();
				sendMessage(50001);
			}
		}
		else{
			// netController is null after release(), so a load on a released instance fails at
			// once with 50001.
			sendMessage(50001);
		}
	}
	
	/**
	 * 加载缓存的页面
	 */
	public void loadCachedPage(final int page){
		// 获取登录用户的 Token
		final String token = AccountManager.getInstance().getToken();
		// The cache is read on a new thread, so 50002 or 50003 is dispatched from that background
		// thread, not from the caller's thread.
		new Thread(){
			@Override
			public void run() {
				try {
					JSONObject json = CacheStore.getCache(context, "key_reviews_cache_data", token);
					if(json != null){
						Message msg = new Message();
						msg.what = 50002;
						fillMessage(json, msg, page);
						dispatchMessage(msg);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached when there is no cached data, or when reading or parsing it threw; in
				// both cases listeners see 50003.
				sendMessage(50003);
			}
		}.start();
	}
	
	/**
	 * 组装 Message 对象
	 * @param data			网络请求返回的数据，解析成对应的类型中
	 * @param msg			需要填充的 Message 对象
	 * @param pageIndex		页面索引
	 */
	private void fillMessage(JSONObject data, Message msg, int pageIndex){
		// 下一页页数
		pageId = data.optInt("pageid");
		// 一共有多少条评论
		int sum = data.optInt("sum");
		// 评论列表
		ArrayList<CommentInfoBean> list = CommentParser.parseList(data.optJSONArray("list"));
		
		// arg1 echoes the requested page, arg2 holds the total count from "sum", and obj holds the
		// parsed list, which is null when "list" is absent. optInt returns 0 for a missing
		// "pageid", so such a response sets pageId to 0, not -1, and hasPageId then returns true.
		msg.arg1 = pageIndex;
		msg.arg2 = sum;
		msg.obj = list;
	}
	
	/**
	 * 提交评论信息
	 * @param info		评论信息，可为null
	 * @param op		操作类型，1 或 2 时会上传图片，3 为删除
	 * @param opId		操作id，删除时为评论id
	 * @param images	评论图片列表，可为空
	 */
	public void submitComment(final CommentRequest info, final int op, final long opId, final ArrayList<String> images){
		// 51000 is dispatched synchronously before any request is built, so a listener can show
		// progress before 51001 or 51002 arrives.
		sendMessage(51000);
		if(netController != null){
			try {
				netController.requestCommentOp(info, op, opId, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(final JSONObject t) {
		    			boolean doUploadImages = false;
		    			
		    			/**
		    			 * 如果返回值中的 uploadobj 字段为空，或者解不出有效UploadTask数据，则本地不上传图片
		    			 */
						UploadTask ut = UploadTaskFactory.createTask(t.optJSONObject("uploadobj"));				
		    			// Images are uploaded only when all three hold: the local image list is
		    			// non-empty, the response's uploadobj yields a task, and op is 1 or 2.
		    			// Example: a delete (op 3, images null) goes straight to
		    			// notifyCommentSubmitted.
		    			if(images != null && !images.isEmpty() && ut != null){
		    				if(op == 1 || op == 2){
		    					doUploadImages = true;
		    				}
		    			}
		    			
		    			if(doUploadImages){
			    			// 有本地图片需要上传
			    			ut.setFiles(images);
			    			
			    			// Success is reported only after the upload finishes, and it carries
			    			// the original comment response t. An upload failure reports 51002
			    			// with no obj.
			    			UploadCallback callback = new UploadCallback(){

			    				@Override
			    				public void onSuccess(UploadTask task) {
			    					super.onSuccess(task);
			    					notifyCommentSubmitted(info, op, opId, t);
			    				}

								@Override
								public void onFailure(UploadTask task) {
									super.onFailure(task);
									sendMessage(51002);
								}
			    			};
			    			ut.setCallback(callback);
			    			FileUploader.getInstance(context).upload(ut);
		    			}
		    			else{
		    				notifyCommentSubmitted(info, op, opId, t);
		    			}
					}
				}, new Response.ErrorListener() {
	
					@Override
					public void onErrorResponse(VolleyError error) {
						// The VolleyError travels as obj, so a handler can turn it into a message;
						// ReviewDetailActivity passes it to NetErrorHandler.
						Message msg = new Message();
						msg.what = 51002;
						msg.obj = error;
						dispatchMessage(msg);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				sendMessage(51002);
			}
		}
		else{
			sendMessage(51002);
		}
	}
	
	/**
	 * 通知评论提交或删除完毕
	 * @param request 评论信息
	 * @param op 操作类型
	 * @param opId 操作id
	 * @param result 网络请求返回的数据
	 */
	private void notifyCommentSubmitted(final CommentRequest request, final int op, 
			final long opId, JSONObject result){
		// Listeners receive obj as a list of three elements in a fixed order: index 0 is the
		// request (null for the detail screen's delete), index 1 is opId boxed as a Long, and
		// index 2 is a FloatWinParamsInfo holding the response's "html" with view type 2. arg1
		// carries op. ReviewDetailActivity reads index 1 by position, so this order must be kept.
		FloatWinParamsInfo info = new FloatWinParamsInfo();
		info.setHtmlContent(result.optString("html"));
		info.setViewType(2);
		ArrayList<Object> retList = new ArrayList<Object>();
		retList.add(request);
		retList.add(opId);
		retList.add(info);

		Message msg = new Message();
		msg.what = 51001;
		msg.arg1 = op;
		msg.obj = retList;
		dispatchMessage(msg);
	}
	
	/**
	 * 缓存图片到disk中，复制到扫描目录并扫描后，将图片路径通过 MessageDispatcher 分发
	 * @param images 网络图片地址列表（可为null或空）
	 */
	public void cacheImages(final ArrayList<String> images){
		// 52000 is always sent first. A null or empty list gets 52001 right away, with no thread
		// started.
		sendMessage(52000);
		if(images != null && !images.isEmpty()){
			Thread cacheImageThread = new Thread(){
				@Override
				public void run(){
					if(images != null && !images.isEmpty()){
						// cached counts the images whose load attempt has finished.
						// cachedFilePaths holds disk-cache paths in input order and is later
						// replaced by the copied paths. scanedFiles collects the scan callbacks.
						// Each list is locked on itself where callbacks touch it.
						final ArrayList<String> cached = new ArrayList<String>();
						final ArrayList<String> cachedFilePaths = new ArrayList<String>();
						final ArrayList<String> scanedFiles = new ArrayList<String>();
						final DiskCache diskCache = ImageCacheFactory.getDiskCache();
						final OnScanCompletedListener scanListener = new OnScanCompletedListener(){

							@Override
							public void onScanCompleted(String path, Uri uri) {
								synchronized (scanedFiles) {
									scanedFiles.add(path);
									// Completion fires once the number of scanned paths equals the
									// number of copied paths. Example: 3 copies need 3
									// onScanCompleted calls, and then 52001 is sent once with the
									// copied paths as obj.
									if(cachedFilePaths.size() == scanedFiles.size()){
										// 通知图片已缓存完毕
										Message msg = new Message();
										msg.what = 52001;
										msg.obj = cachedFilePaths;
										dispatchMessage(msg);
									}
								}
							}
						};
						
						for(final String img : images){
							if(img != null && !TextUtils.isEmpty(img)){
								File cachedFile = diskCache.get(img);
								// The disk-cache path is recorded before it is known whether the
								// file exists, so the list follows the order of images.
								cachedFilePaths.add(cachedFile.getAbsolutePath());
								// A file already on disk counts as cached at once. Otherwise
								// ImageLoader fetches the image, and success, failure and
								// cancellation each count the image as done, so a failed download
								// does not hold up the batch.
								if(cachedFile.exists()){
									onImageCached(cached, img, images, cachedFilePaths, scanListener);
								}
								else{
									ImageLoader.getInstance().loadImage(img, new ImageLoadingListener(){

										@Override
										public void onLoadingStarted(String imageUri, View view) {
											// ignore
										}

										@Override
										public void onLoadingFailed(String imageUri, View view,
												FailReason failReason) {
											onImageCached(cached, img, images, cachedFilePaths, scanListener);
										}

										@Override
										public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
											onImageCached(cached, img, images, cachedFilePaths, scanListener);
										}

										@Override
										public void onLoadingCancelled(String imageUri, View view) {
											onImageCached(cached, img, images, cachedFilePaths, scanListener);
										}});
								}
							}
						}
					}
					else{
						sendMessage(52001);
					}
				}
			};
			cacheImageThread.start();
		}
		else{
			sendMessage(52001);
		}
	}
	
	/**
	 * 通知图片下载到cache中
	 * @param cached 当前已缓存图片列表
	 * @param newImage 新缓存的图片地址
	 * @param images 需要缓存的全部图片地址
	 * @param cachedFilePaths 缓存图片路径列表
	 * @param listener 完成扫描回调
	 */
	private void onImageCached(ArrayList<String> cached, String newImage, ArrayList<String> images
			, ArrayList<String> cachedFilePaths, OnScanCompletedListener listener){
		// This may run from several loader threads, so the lock on cached serializes the counting.
		// Only the call that brings the count up to images.size() does the copy and the scan.
		// Paths whose file still does not exist, such as after a failed download, are dropped, so
		// obj of 52001 can list fewer files than were requested.
		synchronized (cached) {
			cached.add(newImage);
			if(cached.size() == images.size()){
				int filesCount = cachedFilePaths.size();
				ArrayList<String> newPath = new ArrayList<String>();
				for(int i = 0; i < filesCount; i++){
					String filePath = cachedFilePaths.get(i);
					File f = new File(filePath);
					if(f.exists()){
						String imageName = f.getName();
						String rawImageDir = AppConstants.StoragePaths.IMAGES_SCAN_DIR;
						// Each copy keeps the cache file name and goes into IMAGES_SCAN_DIR; the
						// copied paths are what is scanned below.
						String target = rawImageDir + File.separator + imageName;
						FileUtils.copyFile(filePath, target);
						newPath.add(target);
					}
				}
				// The list is refilled in place, not reassigned, because the scan listener holds
				// this same list and compares its size against the scanned paths.
				cachedFilePaths.clear();
				cachedFilePaths.addAll(newPath);
				// With no file to scan, no scan callback would ever arrive, so 52001 is sent here
				// directly with an empty list.
				if(cachedFilePaths.isEmpty()){
					// 没有可扫描的文件，直接通知图片已缓存完毕
					Message msg = new Message();
					msg.what = 52001;
					msg.obj = cachedFilePaths;
					dispatchMessage(msg);
					return;
				}
				String[] cachedPaths = cachedFilePaths.toArray(new String[cachedFilePaths.size()]);
				scanFiles(context, cachedPaths, listener);
			}
		}
	}
	
	/**
	 * 将图片扫描加入到相册中
	 * @param paths 图片路径集合
	 * @param listener 完成回调
	 */
	private void scanFiles(Context context, String[] paths, OnScanCompletedListener listener){
		// MediaScannerConnection calls the listener once for each path. A null MIME-type array
		// lets the scanner infer each type from the file extension.
		MediaScannerConnection.scanFile(context, paths, null, listener);
	}
	
	/**
	 * 添加消息回调句柄
	 */
	public void addHandler(Handler handler){
		// Null handlers are ignored; the three registration methods below follow the same rule.
		if(handler != null && dispatcher != null){
			dispatcher.addHandler(handler);
		}
	}
	
	/**
	 * 为特定的消息回调addHandler
	 */
	public void addHandlerForWhat(int what, Handler handler){
		if(handler != null && dispatcher != null){
			dispatcher.addHandler(what, handler);
		}
	}
	
	/**
	 * 为特定的消息回调删除Handler
	 */
	public void removeHandlerForWhat(int what, Handler handler){
		if(handler != null && dispatcher != null){
			dispatcher.removeHandler(what, handler);
		}
	}
	
	/**
	 * 移除消息回调句柄
	 */
	public void removeHandler(Handler handler){
		if(handler != null && dispatcher != null){
			dispatcher.removeHandler(handler);
		}
	}
	
	/**
	 * 发送一个这行的消息出去
	 */
	public void sendMessage(int what){
		if(dispatcher != null){
			// The Message carries only what, so arg1 is 0 and obj is null. For example, a 51002
			// sent from here gives handlers no error object.
			Message msg = new Message();
			msg.what = what;
			dispatcher.dispatch(what, msg);
		}
	}
	
	/**
	 * 分发消息
	 */
	public void dispatchMessage(Message msg){
		if(msg != null && dispatcher != null){
			dispatcher.dispatch(msg.what, msg);
		}
	}
	
	/**
	 * 判断是否已有下一页的 ID
	 */
	public boolean hasPageId(){
		// -1 holds only until the first parsed response, because fillMessage then overwrites it.
		return pageId != -1;
	}
	
	/**
	 * 释放资源
	 */
	public void release(){
		// The dispatcher and its handlers are kept. Later loads and submits then dispatch 50001 or
		// 51002 instead of throwing. The network controller singleton is destroyed as well.
		context = null;
		netController = null;
		ReviewNetController.destroyInstance();
	}

	/**
	 * 释放类实例
	 */
	public static synchronized void destroyInstance(){
		// The next getInstance builds a new controller with a new dispatcher, so handlers
		// registered on the old one no longer receive messages.
		if(instance != null){
			instance.release();
			instance = null;
		}
	}
}
