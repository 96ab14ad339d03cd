/*
 * Adapts a list of NoteInfo to note rows. Every row is built by NoteItemBinder.getView with
 * display options made once in the constructor. showGroup decides whether rows show the group
 * name.
 */
package com.quavafen.carfriends;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.quavafen.carfriends.data.NoteInfo;

import java.util.ArrayList;

/**
 * A list of notes in the rows of NoteItemBinder; showGroup adds each note's group name.
 */
public class NoteAdapter extends BaseAdapter {

    private final Context context;
    private final DisplayImageOptions displayOptions;
    private final boolean showGroup;
    private ArrayList<NoteInfo> data;

    protected NoteAdapter(Context context, boolean showGroup) {
        this.context = context;
        this.showGroup = showGroup;
        // Built once per adapter, so all rows share the same loading, failure and bitmap settings.
        displayOptions = NoteItemBinder.createDisplayOptions(context);
    }

    public ArrayList<NoteInfo> getData() {
        return data;
    }

    public void setData(ArrayList<NoteInfo> data) {
        // The list is used as given; the caller must call notifyDataSetChanged after setting it.
        this.data = data;
    }

    public boolean hasData() {
        return data != null && !data.isEmpty();
    }

    public NoteInfo findNote(long noteId) {
        // Linear scan that skips null entries and returns the first note with the id, or null.
        if (data != null) {
            for (NoteInfo info : data) {
                if (info != null && info.getId() == noteId) {
                    return info;
                }
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public NoteInfo getItem(int position) {
        // No null check: this is valid only for a position below getCount, which is 0 while data
        // is null.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return NoteItemBinder.getView(context, convertView, parent, getItem(position), displayOptions, showGroup);
    }
}
