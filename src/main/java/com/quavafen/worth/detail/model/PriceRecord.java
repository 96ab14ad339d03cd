/*
 * Holds one price point parsed from JSON, read by JsonMapper.populateObject from keys at the top
 * level of the object, since no parentKey is set. SourceInfo lists these under its historylist
 * key, so JsonMapper.toObjectList builds one instance per array element through the implicit
 * no-argument constructor.
 */
package com.quavafen.worth.detail.model;

import com.quavafen.worth.json.JSONInject;

public class PriceRecord {
    @JSONInject(key = "sid")
    private String sourceId;

    @JSONInject(key = "pid")
    private String productId;

    @JSONInject(key = "price")
    private double price;

    @JSONInject(key = "createtime")
    private String createTime;

    /**
     * This is filled separately from createTime, and nothing here keeps the two values in step.
     */
    @JSONInject(key = "createtimelong")
    private long createTimeMillis;

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public long getCreateTimeMillis() {
        return createTimeMillis;
    }

    public void setCreateTimeMillis(long createTimeMillis) {
        this.createTimeMillis = createTimeMillis;
    }
}
