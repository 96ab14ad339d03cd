/*
 * Shows one group's notes through NoteAdapter, built with false where the featured list passes
 * true. It exposes the adapter's data as NoteInfo lists and lets callers look up a note by id.
 */
package com.quavafen.carfriends.groupnotelist;

import android.content.Context;

import com.quavafen.carfriends.NoteAdapter;
import com.quavafen.carfriends.data.NoteInfo;

import java.util.ArrayList;

/**
 * The notes of one group.
 */
public class GroupNoteAdapter extends NoteAdapter {

    public GroupNoteAdapter(Context context) {
        super(context, false);
    }

    public ArrayList<NoteInfo> getNotes() {
        return getData();
    }

    public void setNotes(ArrayList<NoteInfo> notes) {
        setData(notes);
    }

    public NoteInfo getNote(long noteId) {
        return findNote(noteId);
    }
}
