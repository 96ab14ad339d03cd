/*
 * Adds nothing to FirstOnlyMessageFilter: all the filtering comes from that class, and this one
 * only passes the context up.
 */
package com.quavafen.mine.push;

import android.content.Context;

import com.quavafen.carlife.filter.FirstOnlyMessageFilter;

/**
 * The filter of the mine page's floating egg layer: the egg messages (operate 8), of which only the
 * first unhandled one shows; later ones are marked handled.
 */
public class SupernatantMessageFilter extends FirstOnlyMessageFilter {

    public SupernatantMessageFilter(Context context) {
        super(context);
    }
}
