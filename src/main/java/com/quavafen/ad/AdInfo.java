/*
 * Fastjson fills the fields through the bean setters, and the property names follow the accessor
 * names, snake_case included. The two tracker lists are created on first read, while the four
 * inst_ arrays stay null when absent. adShow and adClicked live only on this object: adShow is
 * excluded from JSON both ways. adClicked can never come from JSON because its setter takes no
 * value, so it starts false and can only become true.
 */
package com.quavafen.ad;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * An ad placed in a server list (the headline feed's commonAdsModel), read with fastjson.
 * ad_source tells who serves it and who handles its trackers and clicks: 1 the iFlytek DSP
 * (request.AdManager), 2 the app's own server (click.AdClickManager), 4 a third-party network
 * (thirdparty.ThirdPartyAdManager). adtype "download" installs package_name from landing_url;
 * other types open deep_link, or landing_url in a web page. xmFlag "icon" shows it with a small
 * image. The show and click flags are kept on the object while it is listed.
 */
public class AdInfo {

    private long id;
    /**
     * An absent key gives 0, which matches none of the sources 1, 2 or 4.
     */
    private int ad_source;
    private String ad_source_mark;
    private String title;
    private String image;
    private String xmFlag;
    private String adtype;
    private String package_name;
    private String landing_url;
    private String deep_link;
    /**
     * URL arrays for the download and install stages; no getter turns null into an empty array, so
     * callers must check for null.
     */
    private String[] inst_downstart_url;
    private String[] inst_downsucc_url;
    private String[] inst_installstart_url;
    private String[] inst_installsucc_url;
    /**
     * Null until it is set or first read through its getter.
     */
    private ArrayList<StatisticsModel> imprmodel;
    private ArrayList<StatisticsModel> clickmodel;

    /**
     * Flags for the view side, not part of the server data.
     */
    private boolean adShow;
    private boolean adClicked;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getAd_source() {
        return ad_source;
    }

    public void setAd_source(int ad_source) {
        this.ad_source = ad_source;
    }

    public String getAd_source_mark() {
        return ad_source_mark;
    }

    public void setAd_source_mark(String ad_source_mark) {
        this.ad_source_mark = ad_source_mark;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getXmFlag() {
        return xmFlag;
    }

    public void setXmFlag(String xmFlag) {
        this.xmFlag = xmFlag;
    }

    public String getAdtype() {
        return adtype;
    }

    public void setAdtype(String adtype) {
        this.adtype = adtype;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getLanding_url() {
        return landing_url;
    }

    public void setLanding_url(String landing_url) {
        this.landing_url = landing_url;
    }

    public String getDeep_link() {
        return deep_link;
    }

    public void setDeep_link(String deep_link) {
        this.deep_link = deep_link;
    }

    public String[] getInst_downstart_url() {
        return inst_downstart_url;
    }

    public void setInst_downstart_url(String[] inst_downstart_url) {
        this.inst_downstart_url = inst_downstart_url;
    }

    public String[] getInst_downsucc_url() {
        return inst_downsucc_url;
    }

    public void setInst_downsucc_url(String[] inst_downsucc_url) {
        this.inst_downsucc_url = inst_downsucc_url;
    }

    public String[] getInst_installstart_url() {
        return inst_installstart_url;
    }

    public void setInst_installstart_url(String[] inst_installstart_url) {
        this.inst_installstart_url = inst_installstart_url;
    }

    public String[] getInst_installsucc_url() {
        return inst_installsucc_url;
    }

    public void setInst_installsucc_url(String[] inst_installsucc_url) {
        this.inst_installsucc_url = inst_installsucc_url;
    }

    /**
     * Never null: no trackers gives an empty list.
     */
    public ArrayList<StatisticsModel> getImprmodel() {
        // The new list is stored, so items added to the returned list stay on this ad.
        if (imprmodel == null) {
            imprmodel = new ArrayList<StatisticsModel>();
        }
        return imprmodel;
    }

    public void setImprmodel(ArrayList<StatisticsModel> imprmodel) {
        this.imprmodel = imprmodel;
    }

    /**
     * Never null: no trackers gives an empty list.
     */
    public ArrayList<StatisticsModel> getClickmodel() {
        // Created lazily in the same way as getImprmodel.
        if (clickmodel == null) {
            clickmodel = new ArrayList<StatisticsModel>();
        }
        return clickmodel;
    }

    public void setClickmodel(ArrayList<StatisticsModel> clickmodel) {
        this.clickmodel = clickmodel;
    }

    /**
     * Annotated on both the getter and the setter so fastjson neither writes nor reads adShow.
     */
    @JSONField(serialize = false, deserialize = false)
    public boolean isAdShow() {
        return adShow;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setAdShow(boolean adShow) {
        this.adShow = adShow;
    }

    /**
     * Kept out of serialized output; reading is already ruled out by the no-argument setter.
     */
    @JSONField(serialize = false)
    public boolean isAdClicked() {
        return adClicked;
    }

    /**
     * One-way: no method clears the flag.
     */
    public void setAdClicked() {
        adClicked = true;
    }

    /**
     * A tracker address. withphead 1: it is sent as a request of the app's backend, with the
     * common params; 0: a plain ping.
     */
    public static class StatisticsModel {

        private String url;
        /**
         * An absent key leaves 0, so such a tracker is sent as a plain ping.
         */
        private int withphead;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getWithphead() {
            return withphead;
        }

        public void setWithphead(int withphead) {
            this.withphead = withphead;
        }
    }
}
