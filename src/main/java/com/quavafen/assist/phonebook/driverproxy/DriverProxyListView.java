/*
 * Lists driver proxy phone-book entries in a ListView, and implements PhoneBookListView so callers
 * can feed it data and obtain the widget. setData passes entries to an inner adapter, which keeps
 * its own list, recycles DriverProxyInfoItem rows and binds each one to its entry. The adapter
 * builds one call listener and one more-info listener up front and shares them across all rows.
 * Each row stores its position as a tag, and the listeners read that tag to look up the entry in
 * the adapter's current list. Calling dials the number and shows a call tip popup, while more info
 * opens the service URL in a web view.
 */
package com.quavafen.assist.phonebook.driverproxy;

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
import com.quavafen.utils.AppUtils;
import com.quavafen.view.component.CallTipPopup;

import java.util.ArrayList;

public class DriverProxyListView extends ListView implements PhoneBookListView {

    public DriverProxyListView(Context context) {
        super(context);
        init(context);
    }

    public DriverProxyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setDivider(new ColorDrawable(getResources().getColor(R.color.common_bg_color)));
        setDividerHeight(getResources().getDimensionPixelSize(R.dimen.carlife_proxy_list_divider_height));
        // The field is assigned here even though it is declared later in the class: its null
        // initializer runs before the constructor body, so this value survives.
        adapter = new DriverProxyAdapter(context);
        setAdapter(adapter);
    }

    private DriverProxyAdapter adapter = null;

    @Override
    public void setData(ArrayList<PhoneBookInfo> list) {
        adapter.replaceData(list);
    }

    @Override
    public View getView() {
        return this;
    }

    private class DriverProxyAdapter extends BaseAdapter {

        private Context context = null;
        private ArrayList<PhoneBookInfo> items = null;
        private DisplayImageOptions imageOptions = null;
        private ImageLoader imageLoader = null;

        /**
         * Both listeners are created once in the constructor and reused by every row; getView only
         * updates the position tags.
         */
        private OnClickListener moreClickListener = null;
        private OnClickListener callClickListener = null;

        public DriverProxyAdapter(Context context) {
            this.context = context;
            items = new ArrayList<PhoneBookInfo>(10);

            imageOptions = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.carlife_default_pic_list)
                    .showImageForEmptyUri(R.drawable.carlife_default_pic_list)
                    .showImageOnLoading(R.drawable.carlife_default_pic_list).cacheInMemory(true)
                    .cacheOnDisk(true).build();

            imageLoader = ImageLoader.getInstance();
            createClickListeners();
        }

        public void replaceData(ArrayList<PhoneBookInfo> list) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

        private void createClickListeners() {
            callClickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The tag holds the position getView set for this row, so the third row
                    // carries 2, which indexes items directly.
                    int position = (Integer) v.getTag();
                    String phone = items.get(position).phone;
                    AppUtils.callPhone(context, phone);
                    new CallTipPopup(context.getApplicationContext()).show();
                }
            };
            moreClickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    String url = items.get(position).serviceUrl;
                    // The web page title is a fixed string resource, not the entry's title.
                    String title = context.getResources().getString(R.string.carlife_driver_proxy_price_more);
                    AppUtils.openWebView(context, url, title);
                }
            };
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DriverProxyInfoItem item = null;
            if (null == convertView) {
                item = new DriverProxyInfoItem(context);
            } else {
                item = (DriverProxyInfoItem) convertView;
            }
            item.bind(items.get(position), imageLoader, imageOptions);
            // Listeners are reattached with the current position each time, because a recycled row
            // may have shown a different position before.
            item.setCallClickListener(callClickListener, position);
            item.setMoreClickListener(moreClickListener, position);

            return item;
        }
    }
}
