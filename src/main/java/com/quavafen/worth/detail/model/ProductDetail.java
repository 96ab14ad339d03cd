/*
 * Holds a product's detail as parsed from JSON by JsonMapper, with each annotated field read from
 * its key at the top level of the object. The two list fields are built element by element into
 * ShareContentBean and SourceInfo instances. Writing back through JsonMapper.writeJsonObject emits
 * the same keys, leaving out string and list fields that are null while always emitting the
 * numeric ones. The getters return the stored lists themselves, so callers share them and can
 * change them.
 */
package com.quavafen.worth.detail.model;

import com.quavafen.share.model.ShareContentBean;
import com.quavafen.worth.json.JSONInject;

import java.util.ArrayList;

/**
 * 商品详情
 */
public class ProductDetail {
    /**
     * These constants carry no JSONInject annotation, so JsonMapper skips both when reading or
     * writing.
     */
    public static final int ITEM_TYPE_SINGLE = 8;
    public static final int ITEM_TYPE_MULTI = 10;

    /**
     * Numeric fields are read with optLong or optInt, so a missing key leaves 0 unless the
     * annotation supplies a default, and such fields are always written back.
     */
    @JSONInject(key = "id")
    private long id;

    @JSONInject(key = "pid")
    private long pid;

    /**
     * When the key is absent or JSON null and the annotation sets a defaultValue, that value is
     * used; otherwise an absent key gives the empty string from optString.
     */
    @JSONInject(key = "title")
    private String title;

    @JSONInject(key = "img")
    private String img;

    @JSONInject(key = "shareiconurl")
    private String shareIconUrl;

    @JSONInject(key = "source")
    private String source;

    @JSONInject(key = "summary")
    private String summary;

    @JSONInject(key = "callbackurl")
    private String callbackUrl;

    @JSONInject(key = "url")
    private String url;

    @JSONInject(key = "toptitle")
    private String topTitle;

    /**
     * Typed String, so optString returns even a numeric JSON value as text rather than parsing it.
     */
    @JSONInject(key = "realpay")
    private String realPay;

    @JSONInject(key = "bottomtext")
    private String bottomText;

    @JSONInject(key = "lasttime")
    private long lastTime;

    @JSONInject(key = "sourcetype")
    private int sourceType;

    /**
     * arrayClass tells JsonMapper.toObjectList which type to build for each element. An absent key
     * stores null, an empty array also yields null, and elements that fail to convert are dropped.
     */
    @JSONInject(key = "shareparam", arrayClass = ShareContentBean.class)
    private ArrayList<ShareContentBean> shareParams;

    @JSONInject(key = "shareurl")
    private String shareUrl;

    @JSONInject(key = "salesnum")
    private int salesNum;

    /**
     * Each element is a SourceInfo whose own fields come from nested objects inside that element,
     * so its parentKey lookups apply per element, not to this product's top-level object.
     */
    @JSONInject(key = "sourceinfolist", arrayClass = SourceInfo.class)
    private ArrayList<SourceInfo> sourceInfoList;

    @JSONInject(key = "sourceicon")
    private String sourceIcon;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getShareIconUrl() {
        return shareIconUrl;
    }

    public void setShareIconUrl(String shareIconUrl) {
        this.shareIconUrl = shareIconUrl;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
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

    public ArrayList<ShareContentBean> getShareParams() {
        return shareParams;
    }

    public void setShareParams(ArrayList<ShareContentBean> shareParams) {
        this.shareParams = shareParams;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public int getSalesNum() {
        return salesNum;
    }

    public void setSalesNum(int salesNum) {
        this.salesNum = salesNum;
    }

    public ArrayList<SourceInfo> getSourceInfoList() {
        return sourceInfoList;
    }

    public void setSourceInfoList(ArrayList<SourceInfo> sourceInfoList) {
        this.sourceInfoList = sourceInfoList;
    }

    public String getSourceIcon() {
        return sourceIcon;
    }

    public void setSourceIcon(String sourceIcon) {
        this.sourceIcon = sourceIcon;
    }

}
