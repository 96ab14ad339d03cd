/*
 * Immutable event for messages between pages; the code and data are fixed at construction, so
 * subscribers receive exactly what the sender built.
 */
package com.quavafen.event;

/**
 * An EventBus event between pages (web, React Native, native): an event code and its payload,
 * which may be null.
 */
public class EventCodeHolder {

    private final int code;
    private final Object data;

    public EventCodeHolder(int code, Object data) {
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
