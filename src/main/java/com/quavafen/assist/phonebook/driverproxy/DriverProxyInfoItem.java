/*
 * Shows one driver proxy phone-book entry as a row with an icon, title, phone number, an optional
 * price and two actions, call and more price info. The row only displays data and records
 * positions. Its click listeners come from outside through setCallClickListener and
 * setMoreClickListener, which tag each button and its surrounding layout with the row position.
 * That way one shared listener can tell which entry was tapped.
 */
package com.quavafen.assist.phonebook.driverproxy;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.assist.phonebook.PhoneBookInfo;
import com.quavafen.quavafen.R;

public class DriverProxyInfoItem extends LinearLayout {

    private ImageView iconView = null;
    private View moreButton = null;
    private View callButton = null;
    private View moreButtonLayout = null;
    private View callButtonLayout = null;
    private TextView phoneView = null;
    private TextView titleView = null;

    public DriverProxyInfoItem(Context context) {
        this(context, null);
    }

    public DriverProxyInfoItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DriverProxyInfoItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public void bind(PhoneBookInfo info, ImageLoader imageLoader, DisplayImageOptions options) {
        imageLoader.displayImage(info.imageUrl, iconView, options);
        titleView.setText(info.title);
        phoneView.setText(info.phone);
        // A null or empty price hides the whole price block; otherwise the price gets a ￥ prefix,
        // so a price of "88" shows as ￥88.
        if (TextUtils.isEmpty(info.price)) {
            findViewById(R.id.driver_proxy_price_base).setVisibility(View.GONE);
        } else {
            findViewById(R.id.driver_proxy_price_base).setVisibility(View.VISIBLE);
            TextView priceView = (TextView) findViewById(R.id.driver_proxy_price_textview);
            priceView.setText("￥" + info.price);
        }
    }

    /**
     * The button and its wrapping layout get the same listener and the same tag, so a tap on
     * either reports the same position. The tags must be reset on every bind because rows are
     * recycled.
     */
    public void setCallClickListener(OnClickListener listener, int position) {
        callButton.setOnClickListener(listener);
        callButtonLayout.setOnClickListener(listener);

        callButtonLayout.setTag(Integer.valueOf(position));
        callButton.setTag(Integer.valueOf(position));
    }

    /**
     * Uses the same scheme as the call listener: the Integer tag is what the shared listener reads
     * back to find the entry.
     */
    public void setMoreClickListener(OnClickListener listener, int position) {
        moreButton.setOnClickListener(listener);
        moreButtonLayout.setOnClickListener(listener);

        moreButtonLayout.setTag(Integer.valueOf(position));
        moreButton.setTag(Integer.valueOf(position));
    }

    private void initViews(Context context) {
        inflate(getContext(), R.layout.carlife_proxy_driver_list_item, this);
        iconView = (ImageView) findViewById(R.id.driver_proxy_icon);
        titleView = (TextView) findViewById(R.id.driver_proxy_title_textview);
        phoneView = (TextView) findViewById(R.id.driver_proxy_phone_textview);
        callButton = findViewById(R.id.driver_proxy_call_btn);
        moreButton = findViewById(R.id.driver_proxy_more_price_info_btn);

        callButtonLayout = findViewById(R.id.driver_proxy_call_btn_layout);
        moreButtonLayout = findViewById(R.id.driver_proxy_more_price_info_btn_layout);
    }
}
