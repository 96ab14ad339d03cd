/*
 * A plain holder of the four strings that name an embedded RN block's JS module, bundle,
 * registered component and the extra passed to it, each read and written through its own accessor
 * pair with no checks.
 */
package com.quavafen.reactnative.model;

/**
 * Configuration of an RN block shown inside a page (ReactNativeView): pageName is the JS module
 * name, pageUrl the bundle name, pageTitle the registered component and pageId the extra passed
 * to it.
 */
public class ReactPageInfo {

    private String pageName;
    private String pageUrl;
    private String pageTitle;
    private String pageId;

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }
}
