/*
 * Gives the order and pay controllers the "order_service" name for their URLs, an application
 * context, a request queue, and a way to hand upload tasks to FileUploader.
 */
package com.quavafen.mine.order.base;

import android.content.Context;

import com.quavafen.base.net.BaseNetController;
import com.quavafen.base.net.HttpRequestFactory;
import com.quavafen.upload.FileUploader;
import com.quavafen.upload.task.UploadTask;

/**
 * Base of the order and pay requests: every request of these controllers goes to the order service
 * ({base}order_service/common?funid=N).
 */
public abstract class OrderBaseController extends BaseNetController {

	/** The service path of the orders and their payments. */
	public static final String SERVICE_NAME = "order_service";

	public OrderBaseController(Context context) {
		// With a null context, this.context keeps its earlier value, and the queue is still asked
		// for with it.
		if (context != null) {
			this.context = context.getApplicationContext();
		}
		requestQueue = HttpRequestFactory.getRequestQueue(this.context);
	}

	@Override
	protected String getServiceName() {
		return SERVICE_NAME;
	}

	/**
	 * Uploads the files of a task the server described (its "uploadobj"); the task's own callback
	 * reports the result.
	 */
	public void upload(UploadTask task) {
		// Without a task or a context nothing is uploaded and the task's callback is not called
		// from here.
		if (task != null && context != null) {
			FileUploader.getInstance(context).upload(task);
		}
	}
}
