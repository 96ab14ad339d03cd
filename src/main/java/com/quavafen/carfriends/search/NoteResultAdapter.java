/*
 * Shows searched notes through NoteAdapter, passing true as its second argument.
 */
package com.quavafen.carfriends.search;

import android.content.Context;

import com.quavafen.carfriends.NoteAdapter;

/**
 * The notes found by a search.
 */
public class NoteResultAdapter extends NoteAdapter {

    public NoteResultAdapter(Context context) {
        // The only difference from NoteAdapter is the fixed true.
        super(context, true);
    }
}
