/*
 * Loads a service shop's detail: loadDetail sends id as type and location as merchantid to the URL
 * from getUrl(7) through sendRequest, and handleResponse parses the reply into a ServiceDetailBean
 * for the constructor's listener.
 */
package com.quavafen.carlife.detail.controller;

import com.quavafen.base.net.BaseNetController.ResultListener;
import com.quavafen.carlife.detail.data.ServiceDetailBean;

import org.json.JSONObject;

public class ServiceDetailController extends BaseDetailController {

	public ServiceDetailController(ResultListener listener) {
        resultListener = listener;
	}

	@Override
	public void loadDetail(int id, long location) {
		final String url = getUrl(7);
		try {
			JSONObject json = createParams();
			json.put("type", id);
			json.put("merchantid", location);
			sendRequest(url, json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void handleResponse(JSONObject json) {
		ServiceDetailBean bean = new ServiceDetailBean();
		bean.parseJson(json);
		if (resultListener != null) {
			resultListener.onSuccess(bean);
		}
	}

}
