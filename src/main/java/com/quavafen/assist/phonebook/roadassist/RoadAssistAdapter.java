/*
 * Supplies road assistance entries to a ListView as RoadAssistItemView rows. It reuses a row when
 * the ListView offers one and binds each row to its entry with a shared image loader and shared
 * display options. setItems stores the caller's list itself and notifies the ListView; until it is
 * called, the adapter reports zero rows.
 */
package com.quavafen.assist.phonebook.roadassist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.assist.phonebook.PhoneBookInfo;
import com.quavafen.quavafen.R;

import java.util.ArrayList;

public class RoadAssistAdapter extends BaseAdapter {

    private Context context = null;
    private ArrayList<PhoneBookInfo> items = null;
    private DisplayImageOptions displayOptions = null;
    private ImageLoader imageLoader = null;

    public RoadAssistAdapter(Context context) {
        this.context = context;
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.carlife_default_pic_list)
                .showImageForEmptyUri(R.drawable.carlife_default_pic_list)
                .showImageOnLoading(R.drawable.carlife_default_pic_list)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        imageLoader = ImageLoader.getInstance();
    }

    public void setItems(ArrayList<PhoneBookInfo> items) {
        // The list is kept by reference, not copied; passing null returns the adapter to reporting
        // zero rows and null entries.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getInfo(position);
    }

    public PhoneBookInfo getInfo(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not distinguish rows.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoadAssistItemView item = null;
        if (null == convertView) {
            item = new RoadAssistItemView(context);
        } else {
            item = (RoadAssistItemView) convertView;
        }
        item.bind(getInfo(position), imageLoader, displayOptions);

        return item;
    }

}
