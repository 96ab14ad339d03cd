/*
 * Gives the base network controller the service name violation_service and a request queue from
 * HttpRequestFactory.
 */
package com.quavafen.carlife.violate;

import com.quavafen.base.net.BaseNetController;
import com.quavafen.base.net.HttpRequestFactory;

/**
 * 违章服务的网络请求基类.
 */
public class ViolateNetService extends BaseNetController {

    public ViolateNetService() {
        requestQueue = HttpRequestFactory.getRequestQueue(context);
    }

    @Override
    protected String getServiceName() {
        return "violation_service";
    }

}
