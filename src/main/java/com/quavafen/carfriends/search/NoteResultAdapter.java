package com.quavafen.carfriends.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.quavafen.carfriends.NoteItemBinder;
import com.quavafen.carfriends.data.NoteInfo;

import java.util.ArrayList;

/**
 * The notes found by a search.
 */
public class NoteResultAdapter extends BaseAdapter {

    private final Context context;
    private final DisplayImageOptions displayOptions;
    private ArrayList<NoteInfo> data;

    public NoteResultAdapter(Context context) {
        this.context = context;
        displayOptions = NoteItemBinder.createDisplayOptions(context);
    }

    public ArrayList<NoteInfo> getData() {
        return data;
    }

    public void setData(ArrayList<NoteInfo> data) {
        this.data = data;
    }

    public NoteInfo findNote(long noteId) {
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
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return NoteItemBinder.getView(context, convertView, parent, getItem(position), displayOptions, true);
    }
}
