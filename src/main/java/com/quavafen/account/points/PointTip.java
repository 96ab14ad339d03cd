/*
 * A plain bean of two strings set through its setters; a key absent from the config leaves its
 * field null.
 */
package com.quavafen.account.points;

/**
 * One point tip of the tip config: the tip code (see PointTipManager.buildTipCode) and the text
 * shown for it.
 */
public class PointTip {

    private String code;
    private String memo;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
