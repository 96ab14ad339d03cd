/*
 * Holds the page id shared by live_service controllers: it starts at 0, and -1 means no page,
 * which hasPage reports as false.
 */
package com.quavafen.carlife.net;

import com.quavafen.base.net.BaseNetController;

public class LiveServiceBase extends BaseNetController {

    protected int pageId = 0;

    @Override
    protected String getServiceName() {
        return "live_service";
    }

    public boolean hasPage() {
        return pageId != -1;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public int getPageId() {
        return this.pageId;
    }
}
