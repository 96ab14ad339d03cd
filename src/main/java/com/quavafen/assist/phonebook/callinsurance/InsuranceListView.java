/*
 * Lists insurance phone-book entries in a ListView with a themed divider, and implements
 * PhoneBookListView so callers can pass in data and get the widget back. setData hands the list to
 * an inner adapter, which copies it into its own list and notifies the ListView. The adapter's
 * getView reuses or creates InsuranceInfoItem rows and binds each one to its entry, sharing one
 * image loader and one set of display options across rows. Both constructors run init, so the
 * adapter exists before setData can be called.
 */
package com.quavafen.assist.phonebook.callinsurance;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.assist.phonebook.PhoneBookInfo;
import com.quavafen.assist.phonebook.PhoneBookListView;
import com.quavafen.quavafen.R;

import java.util.ArrayList;

public class InsuranceListView extends ListView implements PhoneBookListView {

    public InsuranceListView(Context context) {
        super(context);
        init(context);
    }

    public InsuranceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setDivider(new ColorDrawable(getResources().getColor(R.color.common_bg_color)));
        setDividerHeight(getResources().getDimensionPixelSize(R.dimen.carlife_proxy_list_divider_height));
        // The field is assigned here even though its declaration comes later in the class: field
        // initializers run before the constructor body, so the null initializer does not overwrite
        // this value.
        adapter = new InsuranceAdapter(context);
        setAdapter(adapter);
    }

    private InsuranceAdapter adapter = null;

    @Override
    public void setData(ArrayList<PhoneBookInfo> list) {
        adapter.replaceData(list);
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Keeps its own list, so adding to or removing from the caller's list does not reach the
     * ListView until setData runs again.
     */
    private class InsuranceAdapter extends BaseAdapter {

        private Context context = null;
        private ArrayList<PhoneBookInfo> items = null;
        private DisplayImageOptions imageOptions = null;
        private ImageLoader imageLoader = null;

        public InsuranceAdapter(Context context) {
            this.context = context;
            items = new ArrayList<PhoneBookInfo>(10);

            // Loading, failed and empty-URI states all show the same default picture, and loaded
            // images are cached both in memory and on disk.
            imageOptions = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.carlife_default_pic_list)
                    .showImageForEmptyUri(R.drawable.carlife_default_pic_list)
                    .showImageOnLoading(R.drawable.carlife_default_pic_list).cacheInMemory(true)
                    .cacheOnDisk(true).build();

            imageLoader = ImageLoader.getInstance();
        }

        public void replaceData(ArrayList<PhoneBookInfo> list) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids stay stable only until the data is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            InsuranceInfoItem item = null;
            // Rows are recycled: a non-null convertView was created by this adapter, so the cast
            // holds, and bind overwrites the icon, texts and listener.
            if (null == convertView) {
                item = new InsuranceInfoItem(context);
            } else {
                item = (InsuranceInfoItem) convertView;
            }
            item.bind(items.get(position), imageLoader, imageOptions);

            return item;
        }

    }

}
