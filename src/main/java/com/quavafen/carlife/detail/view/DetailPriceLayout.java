/*
 * Price bar for a goods detail. Either constructor inflates the buy layout into this view;
 * bindPrice then fills the current price, a struck-through old price and the bought count from a
 * GoodsDetailBean, and wires the buy button to open the bean's buy URL in a web view titled with
 * the shop name.
 */
package com.quavafen.carlife.detail.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavafen.carlife.detail.data.GoodsDetailBean;
import com.quavafen.quavafen.R;
import com.quavafen.utils.AppUtils;

public class DetailPriceLayout extends RelativeLayout {

    public DetailPriceLayout(Context context) {
        super(context);
        inflateLayout();
    }

    public DetailPriceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    private void inflateLayout() {
        // Inflating with this as the root makes the views children of this RelativeLayout, so
        // bindPrice can find them by id.
        inflate(getContext(), R.layout.carlife_detail_buy_layout, this);
    }

    public void bindPrice(final GoodsDetailBean detail) {
        TextView nowPrice = (TextView) findViewById(R.id.detail_group_price_nowprice_textview);
        nowPrice.setText(detail.newPrice);
        TextView oldPrice = (TextView) findViewById(R.id.detail_group_price_oldprice_textview);
        // oldPrice must be non-null, since it is wrapped in a SpannableString; the strikethrough
        // covers its full length.
        SpannableString oldPriceString = new SpannableString(detail.oldPrice);
        oldPriceString.setSpan(new StrikethroughSpan(), 0, oldPriceString.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        oldPrice.setText(oldPriceString);
        TextView boughtCount = (TextView) findViewById(R.id.detail_group_price_buynum_textview);
        boughtCount.setText(detail.buyNums);
        Button buyBtn = (Button) findViewById(R.id.detail_group_price_buy_button);
        buyBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The bean is captured by reference, so its buyUrl and shopName are read at click
                // time, not at bind time.
                AppUtils.openWebViewPost(getContext(), detail.buyUrl, detail.shopName);

            }
        });
    }
}
