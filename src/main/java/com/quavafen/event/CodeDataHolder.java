/*
 * Immutable EventBus event that pairs an int code with any data object; subscribers branch on the
 * code and cast the data themselves.
 */
package com.quavafen.event;

/**
 * An EventBus event: a code and the data that goes with it.
 */
public class CodeDataHolder {

    private final int code;
    private final Object data;

    public CodeDataHolder(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
