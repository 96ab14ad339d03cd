package com.quavafen.carfriends.groupnotelist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.quavafen.carfriends.NoteItemBinder;
import com.quavafen.carfriends.data.NoteInfo;

import java.util.ArrayList;

/**
 * The notes of one group.
 */
public class GroupNoteAdapter extends BaseAdapter {

    private final Context context;
    private final DisplayImageOptions displayOptions;
    private ArrayList<NoteInfo> notes;

    public GroupNoteAdapter(Context context) {
        this.context = context;
        displayOptions = NoteItemBinder.createDisplayOptions(context);
    }

    public ArrayList<NoteInfo> getNotes() {
        return notes;
    }

    public void setNotes(ArrayList<NoteInfo> notes) {
        this.notes = notes;
    }

    public boolean hasData() {
        return notes != null && !notes.isEmpty();
    }

    public NoteInfo getNote(long noteId) {
        if (notes != null) {
            for (NoteInfo info : notes) {
                if (info != null && info.getId() == noteId) {
                    return info;
                }
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return notes == null ? 0 : notes.size();
    }

    @Override
    public NoteInfo getItem(int position) {
        return notes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return NoteItemBinder.getView(context, convertView, parent, getItem(position), displayOptions, false);
    }
}
