/*
 * Holds the two tracking addresses of an ad. The field and accessor names match the JSON keys
 * impr_url and click_url, which is how fastjson fills them. Both are null when absent.
 */
package com.quavafen.carlife.bean;

import java.io.Serializable;

/**
 * The "ads_model" of a banner or icon: the tracking URLs reported on exposure and on click.
 * Filled by fastjson from the server's JSON text.
 */
public class AdModelInfo implements Serializable {

    /**
     * Fixed, so stored copies stay readable for as long as the fields themselves do not change.
     */
    private static final long serialVersionUID = 1L;

    private String impr_url;
    private String click_url;

    public String getImpr_url() {
        return impr_url;
    }

    public void setImpr_url(String impr_url) {
        this.impr_url = impr_url;
    }

    public String getClick_url() {
        return click_url;
    }

    public void setClick_url(String click_url) {
        this.click_url = click_url;
    }
}
