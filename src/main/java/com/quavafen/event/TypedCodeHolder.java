/*
 * Mutable EventBus event filled through setters; type and code read 0 and data reads null until
 * set, and subscribers read the code within its type.
 */
package com.quavafen.event;

/**
 * An EventBus event with a type, a code within that type and optional data.
 */
public class TypedCodeHolder {

    private int type;
    private int code;
    private Object data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
