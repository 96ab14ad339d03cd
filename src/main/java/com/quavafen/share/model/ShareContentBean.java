/*
 * A plain serializable holder for one share's fields, with getters and setters and no checks.
 * ShareContentParser fills it from JSON with optInt and optString, so an absent key arrives as
 * media 0 or as an empty string rather than null.
 */
package com.quavafen.share.model;

import java.io.Serializable;

/**
 * What to share to one platform: title, text, link, icon, the URL to call once shared, and the id
 * the server counts the share under. media is the app's platform code: 1 WeChat moments, 2 WeChat,
 * 3 Sina Weibo, 4 Qzone, 5 QQ; 0 means every platform.
 */
public class ShareContentBean implements Serializable {

    /**
     * Since 0 stands for every platform, a description that leaves out media applies to all
     * platforms.
     */
    private int media;

    private String title;

    private String content;

    private String targetUrl;

    private String iconUrl;

    private String callbackUrl;

    /**
     * Kept as text even when the server sends a number, because the parser reads it with
     * optString.
     */
    private String shareId;

    public int getMedia() {
        return media;
    }

    public void setMedia(int media) {
        this.media = media;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }
}
