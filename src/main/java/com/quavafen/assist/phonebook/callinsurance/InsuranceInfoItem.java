/*
 * Shows one insurance phone-book entry as a row with an icon loaded through the image loader, a
 * title, a phone number and a call button. The constructors inflate the row layout once and cache
 * its child views, and bind fills those views from a PhoneBookInfo each time the row is reused.
 * Tapping the button dials that entry's number and then shows a call tip popup.
 */
package com.quavafen.assist.phonebook.callinsurance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.assist.phonebook.PhoneBookInfo;
import com.quavafen.quavafen.R;
import com.quavafen.utils.AppUtils;
import com.quavafen.view.component.CallTipPopup;

public class InsuranceInfoItem extends LinearLayout {

    private ImageView iconView = null;
    private TextView phoneView = null;
    private TextView titleView = null;
    private TextView callButton = null;

    public InsuranceInfoItem(Context context) {
        this(context, null);
    }

    public InsuranceInfoItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InsuranceInfoItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * A fresh click listener is set on every call, so a recycled row dials the number of the entry
     * bound last rather than one it showed earlier.
     */
    public void bind(final PhoneBookInfo info, ImageLoader imageLoader, DisplayImageOptions options) {
        imageLoader.displayImage(info.imageUrl, iconView, options);
        titleView.setText(info.title);
        phoneView.setText(info.phone);
        callButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String phone = info.phone;
                AppUtils.callPhone(getContext(), phone);
                new CallTipPopup(getContext().getApplicationContext()).show();
            }
        });
    }

    /**
     * Inflation attaches the layout to this view, so the findViewById lookups below find its new
     * children; bind depends on these fields being set.
     */
    private void initViews(Context context) {
        inflate(getContext(), R.layout.carlife_proxy_call_insurance_list_item, this);
        iconView = (ImageView) findViewById(R.id.insurance_proxy_icon);
        titleView = (TextView) findViewById(R.id.insurance_proxy_title_textview);
        phoneView = (TextView) findViewById(R.id.insurance_proxy_phone_textview);
        callButton = (TextView) findViewById(R.id.insurance_proxy_call_bt);
    }
}
