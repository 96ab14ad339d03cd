/*
 * Holds the order fields that PayManager.payWithOrder copies into its request body as servicetype,
 * orderid, express, type and coupon.
 */
package com.quavafen.pay.data;

import java.util.ArrayList;

/**
 * @Desc 支付订单，需要传给服务器的信息
 */
public class PayOrder {

    private int serviceType;
    private long orderId;
    private int express;
    private int type;
    /**
     * May be null, in which case no coupon key is sent; an empty list sends an empty array.
     */
    private ArrayList<Long> couponIds;

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public int getExpress() {
        return express;
    }

    public void setExpress(int express) {
        this.express = express;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<Long> getCouponIds() {
        return couponIds;
    }

    public void setCouponIds(ArrayList<Long> couponIds) {
        this.couponIds = couponIds;
    }
}
