/*
 * Holds one pop-up for DialogQueue as an integer type code and a payload of type T. Both are set
 * after construction, and they stay 0 and null until then.
 */
package com.quavafen.carlife;

/**
 * A home pop-up waiting in DialogQueue: its type (1 rating guide, 2 badge pop image, 3 red packet,
 * 4 notification permission, 5 permission failed, 6 server dialog) and the data it shows.
 */
public class CarlifeEvent<T> {

    private int type;
    private T data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
