/*
 * Lists featured notes through NoteAdapter, passing true where GroupNoteAdapter passes false.
 */
package com.quavafen.carfriends.featured;

import android.content.Context;

import com.quavafen.carfriends.NoteAdapter;

/**
 * The featured notes.
 */
public class NoteListAdapter extends NoteAdapter {

    public NoteListAdapter(Context context) {
        super(context, true);
    }
}
