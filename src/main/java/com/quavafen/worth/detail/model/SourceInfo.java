/*
 * Holds one sales channel entry of a product detail, built by JsonMapper from one element of the
 * sourceinfolist array. Most fields are read from three nested objects inside that element, chosen
 * by parentKey, while historylist and isFloorPrice sit at the element's top level. On write,
 * JsonMapper.writeJsonObject rebuilds the same nesting. It creates each parent object the first
 * time one of its fields is written and reuses it for the rest.
 */
package com.quavafen.worth.detail.model;

import com.quavafen.worth.json.JSONInject;

import java.util.ArrayList;

/**
 * 详情页渠道信息.
 */
public class SourceInfo {
    /**
     * These are not annotated, so JsonMapper ignores them both when reading and when writing.
     */
    public static final int ITEM_TYPE_SINGLE = 8;
    public static final int ITEM_TYPE_MULTI = 10;

    /**
     * Read from the element's sourceinfo object. If that object is absent, the lookup runs on
     * null, the exception is caught per field, and the field keeps its Java default.
     */
    @JSONInject(parentKey = "sourceinfo", key = "id")
    private long id;

    @JSONInject(parentKey = "sourceinfo", key = "pid")
    private long pid;

    @JSONInject(parentKey = "sourceinfo", key = "source")
    private String source;

    @JSONInject(parentKey = "sourceinfo", key = "url")
    private String url;

    @JSONInject(parentKey = "sourceinfo", key = "toptitle")
    private String topTitle;

    @JSONInject(parentKey = "sourceinfo", key = "realpay")
    private String realPay;

    @JSONInject(parentKey = "sourceinfo", key = "bottomtext")
    private String bottomText;

    @JSONInject(parentKey = "sourceinfo", key = "lasttime")
    private long lastTime;

    @JSONInject(parentKey = "sourceinfo", key = "sourcetype")
    private int sourceType;

    @JSONInject(parentKey = "sourceinfo", key = "salesnum")
    private int salesNum;

    @JSONInject(parentKey = "sourceinfo", key = "sourceicon")
    private String sourceIcon;

    /**
     * minPrice and maxPrice share the maxwithminprice parent. For example, writing minPrice 9.9
     * and maxPrice 12.5 yields one maxwithminprice object holding minprice 9.9 and maxprice 12.5.
     */
    @JSONInject(parentKey = "maxwithminprice", key = "minprice")
    private double minPrice;

    @JSONInject(parentKey = "maxwithminprice", key = "maxprice")
    private double maxPrice;

    /**
     * Three display fields come from the pricetrend object; being strings, each is written back
     * unless it is null.
     */
    @JSONInject(parentKey = "pricetrend", key = "trendicon")
    private String trendIcon;

    @JSONInject(parentKey = "pricetrend", key = "text")
    private String text;

    @JSONInject(parentKey = "pricetrend", key = "textcolor")
    private String textColor;

    /**
     * @see PriceRecord
     */
    @JSONInject(key = "historylist", arrayClass = PriceRecord.class)
    private ArrayList<PriceRecord> historyList;

    /**
     * 是否是底价情报.
     */
    @JSONInject(key = "isFloorPrice")
    private boolean isFloorPrice = false;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTopTitle() {
        return topTitle;
    }

    public void setTopTitle(String topTitle) {
        this.topTitle = topTitle;
    }

    public String getRealPay() {
        return realPay;
    }

    public void setRealPay(String realPay) {
        this.realPay = realPay;
    }

    public String getBottomText() {
        return bottomText;
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getSalesNum() {
        return salesNum;
    }

    public void setSalesNum(int salesNum) {
        this.salesNum = salesNum;
    }

    public String getSourceIcon() {
        return sourceIcon;
    }

    public void setSourceIcon(String sourceIcon) {
        this.sourceIcon = sourceIcon;
    }

    public double getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(double minPrice) {
        this.minPrice = minPrice;
    }

    public double getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(double maxPrice) {
        this.maxPrice = maxPrice;
    }

    public String getTrendIcon() {
        return trendIcon;
    }

    public void setTrendIcon(String trendIcon) {
        this.trendIcon = trendIcon;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    /**
     * Null when historylist is absent or empty, since JsonMapper.toObjectList returns null for an
     * empty array, so callers must check before iterating.
     */
    public ArrayList<PriceRecord> getHistoryList() {
        return historyList;
    }

    public void setHistoryList(ArrayList<PriceRecord> historyList) {
        this.historyList = historyList;
    }

    /**
     * The field starts false, but populateObject assigns it from optBoolean, so an absent key also
     * gives false unless the annotation names another default.
     */
    public boolean isFloorPrice() {
        return isFloorPrice;
    }

    public void setFloorPrice(boolean floorPrice) {
        isFloorPrice = floorPrice;
    }
}
