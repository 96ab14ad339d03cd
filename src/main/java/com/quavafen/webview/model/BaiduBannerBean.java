/*
 * Plain holder with a getter and setter for each field; the field names follow the JSON keys in
 * the class comment. Keys left out stay null or 0, so need_animation defaults to no slide-in.
 */
package com.quavafen.webview.model;

/**
 * The article page's bottom banner ad (Platform.setBannerView("type_baidu_ad", true, json)):
 * {"id": ad place id, "height": dp, "need_animation": 1 to slide in}.
 */
public class BaiduBannerBean {

    private String id;

    private int height;

    private int need_animation;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getNeed_animation() {
        return need_animation;
    }

    public void setNeed_animation(int need_animation) {
        this.need_animation = need_animation;
    }
}
