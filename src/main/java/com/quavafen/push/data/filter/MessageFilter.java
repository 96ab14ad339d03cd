package com.quavafen.push.data.filter;

import java.util.ArrayList;

/**
 * Picks the messages one consumer (a screen, a handler) acts on.
 */
public interface MessageFilter<T> {

    /**
     * True when this consumer must not act on the message.
     */
    boolean shouldDrop(T info);

    /**
     * A new list of the entries kept, in input order; the input list is not changed.
     */
    ArrayList<T> filterList(ArrayList<T> infos);
}
