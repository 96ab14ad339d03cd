/*
 * Holds whether a page is enabled together with its ReactPageInfo; the constructor sets both
 * values and the setters can replace either one later.
 */
package com.quavafen.carlife.state;

import com.quavafen.reactnative.model.ReactPageInfo;

public class PageState {
    private boolean enabled;
    private ReactPageInfo reactInfo;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public ReactPageInfo getReactInfo() {
        return reactInfo;
    }

    public void setReactInfo(ReactPageInfo reactInfo) {
        this.reactInfo = reactInfo;
    }

    public PageState(boolean enabled, ReactPageInfo info) {
        this.enabled = enabled;
        this.reactInfo = info;
    }
}
