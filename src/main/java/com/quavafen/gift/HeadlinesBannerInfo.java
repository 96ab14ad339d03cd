/*
 * Extends CommonBannerInfo by one content string; all other fields and behaviour come from the
 * base class.
 */
package com.quavafen.gift;

/**
 * A headline entry of the carlife home (title, content, image or apps, launch JSON).
 */
public class HeadlinesBannerInfo extends CommonBannerInfo {

    private static final long serialVersionUID = 1L;

    private String mContent;

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }
}
