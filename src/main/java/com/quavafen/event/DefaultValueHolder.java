/*
 * Mutable EventBus event holding a single int, which starts at DEFAULT_VALUE and can be changed
 * with setValue before posting.
 */
package com.quavafen.event;

/**
 * An EventBus event carrying one int value; DEFAULT_VALUE when the event needs no other.
 */
public class DefaultValueHolder {

    public static final int DEFAULT_VALUE = 0;

    private int value = DEFAULT_VALUE;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
