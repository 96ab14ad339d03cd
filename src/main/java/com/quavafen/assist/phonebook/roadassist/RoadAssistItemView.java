/*
 * Shows one road assistance entry as a row with an icon, title, phone number, a starting price, a
 * set of tag labels and two actions. The row handles its own clicks: initViews registers it once
 * as the listener on both buttons and their surrounding layouts. bind records the current entry in
 * a field that onClick reads. Call dials the entry's number and shows a call tip popup, while more
 * opens the entry's service URL in a web view titled with the entry's title.
 */
package com.quavafen.assist.phonebook.roadassist;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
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
import com.quavafen.view.component.LinesLayout;

public class RoadAssistItemView extends LinearLayout implements View.OnClickListener {

    private ImageView iconView = null;
    private TextView phoneView = null;
    private TextView titleView = null;
    private TextView priceView = null;
    private LinesLayout tagContainer = null;

    private View moreButton = null;
    private View callButton = null;

    private View moreButtonLayout = null;
    private View callButtonLayout = null;

    /**
     * Set by bind and read by onClick, so a recycled row always acts on the entry it currently
     * shows.
     */
    private PhoneBookInfo info = null;

    public RoadAssistItemView(Context context) {
        super(context);
        initViews();
    }

    public RoadAssistItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.carlife_proxy_roadassit_list_item, this);
        iconView = (ImageView) findViewById(R.id.road_proxy_icon);
        titleView = (TextView) findViewById(R.id.road_proxy_title_textview);
        phoneView = (TextView) findViewById(R.id.road_proxy_phone_textview);
        tagContainer = (LinesLayout) findViewById(R.id.road_proxy_tag_container);
        moreButton = findViewById(R.id.road_proxy_more_price_info_btn);
        callButton = findViewById(R.id.road_proxy_call_btn);
        priceView = (TextView) findViewById(R.id.road_proxy_price_textview);

        moreButtonLayout = findViewById(R.id.road_proxy_more_price_info_btn_layout);
        callButtonLayout = findViewById(R.id.road_proxy_call_btn_layout);

        moreButton.setOnClickListener(this);
        callButton.setOnClickListener(this);

        callButtonLayout.setOnClickListener(this);
        moreButtonLayout.setOnClickListener(this);

        tagContainer.setLinePadding(getResources()
                .getDimensionPixelSize(R.dimen.carlife_proxy_tag_line_margin));
        tagContainer.setItemPadding(getResources()
                .getDimensionPixelSize(R.dimen.carlife_proxy_tag_item_margin));
    }

    public void bind(PhoneBookInfo info, ImageLoader imageLoader, DisplayImageOptions options) {
        this.info = info;
        imageLoader.displayImage(info.imageUrl, iconView, options);
        titleView.setText(info.title);
        phoneView.setText(info.phone);

        // Entries that RoadAssitsContentView.isFree treats as free (null, empty or "0" price) hide
        // the price; the rest show it with a ￥ prefix and a 起 suffix.
        if (RoadAssitsContentView.isFree(info.price)) {
            priceView.setVisibility(View.GONE);
        } else {
            priceView.setVisibility(View.VISIBLE);
            // For a price of "50" the text is "￥50起", four characters long. The span below starts
            // at the price length plus one for the ￥, which is index 3, and runs to the end, so
            // only the suffix is drawn at 75% size.
            SpannableString ss = new SpannableString("￥" + info.price + "起");

            // Shrink the suffix that follows the price
            ss.setSpan(new RelativeSizeSpan(0.75f),
                    info.price.length() + 1,
                    ss.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            priceView.setText(ss);
        }

        // Tags from an earlier bind are removed first because the row may be recycled. One
        // TextView is then built per tag, with the tag icon on its left.
        tagContainer.removeAllViews();
        for (String tag : info.tags) {
            TextView textView = new TextView(getContext());
            textView.setTextSize(12);
            textView.setTextColor(getResources().getColor(R.color.light_text_color));
            textView.setText(tag);
            LayoutParams params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // The gap between icon and text reuses the tag line margin dimension.
            textView.setCompoundDrawablePadding(getResources()
                    .getDimensionPixelSize(R.dimen.carlife_proxy_tag_line_margin));
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.carlife_proxy_tag_icon, 0, 0, 0);
            tagContainer.addView(textView, params);
        }
    }

    @Override
    public void onClick(View v) {
        // Both the button and its wrapping layout are accepted, so a tap anywhere in either area
        // triggers the same action.
        if (v == callButton || v == callButtonLayout) {
            String phone = info.phone;
            AppUtils.callPhone(getContext(), phone);
            new CallTipPopup(getContext().getApplicationContext()).show();
        } else if (v == moreButton || v == moreButtonLayout) {
            String url = info.serviceUrl;
            String title = info.title;
            AppUtils.openWebView(getContext(), url, title);
        }
    }
}
