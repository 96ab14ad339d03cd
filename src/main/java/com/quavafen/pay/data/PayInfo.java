/*
 * Carries one payment option, a name, an icon, a strategy type and the content string that
 * strategy parses, through plain getters and setters.
 */
package com.quavafen.pay.data;

/**
 * @Desc 支付信息：what a pay strategy needs to start a payment. type picks the strategy
 *       (PayConstants.PayType) and content is that SDK's order string or JSON.
 */
public class PayInfo {

    private String name;
    private String icon;
    private int type;
    /**
     * WechatStrategy and WftStrategy parse this as a JSON object and fail the payment when it does
     * not parse.
     */
    private String content;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
