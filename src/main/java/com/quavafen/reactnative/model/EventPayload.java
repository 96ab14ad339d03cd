/*
 * A plain holder of one RN event's package key, sender task key and value, set and read through
 * accessors.
 */
package com.quavafen.reactnative.model;

/**
 * What an RN page sends through EventBus inside an EventCodeHolder: the page's package (key), the
 * task key of the page that sent it (name) and the value of the event.
 */
public class EventPayload {

    private String key;
    private String name;
    /**
     * Typed as Object, so a receiver must check the actual type before casting it.
     */
    private Object value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
