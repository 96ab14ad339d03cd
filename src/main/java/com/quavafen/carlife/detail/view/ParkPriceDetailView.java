/*
 * Row view for one hourly parking rate, showing the time span, the price and an optional cap; it
 * inflates its layout on construction, and setData fills it.
 */
package com.quavafen.carlife.detail.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavafen.carlife.edit.bean.ParkingPriceDetailBean;
import com.quavafen.quavafen.R;
import com.quavafen.utils.StringUtils;

public class ParkPriceDetailView extends LinearLayout {

	private TextView timeText;

	private TextView priceText;

	private TextView topPriceText;
	
	
	public ParkPriceDetailView(Context context) {
		super(context);
		initViews();
	}
	
	public ParkPriceDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	
	private void initViews() {
		inflate(getContext(), R.layout.carlife_detail_park_price_hour_item, this);
		
		timeText = (TextView) findViewById(R.id.carlife_park_price_hour_time); 
		priceText = (TextView) findViewById(R.id.carlife_park_price_hour_price); 
		topPriceText = (TextView) findViewById(R.id.carlife_park_price_hour_top_price); 
		
	}
	
	public void setData(ParkingPriceDetailBean data) {
		// Example: beginTime 08:00 and endTime 20:00 display as 08:00-20:00; the price line is the
		// formatted price prefixed with ￥.
		timeText.setText(joinRange(data.beginTime, data.endTime));
		priceText.setText("￥" + StringUtils.formatPrice(data.price));
		// A zero cap hides both the cap text and its separator line, so the row shows only the
		// time and the price.
		if(data.topPrice == 0) {
			findViewById(R.id.carlife_park_price_hour_top_price_line).setVisibility(View.GONE);
			topPriceText.setVisibility(View.GONE);
		} else {
			String rawString = "封顶价：￥" + StringUtils.formatPrice(data.topPrice);
			SpannableString string = new SpannableString(rawString);
			String priceText = String.valueOf(data.topPrice);
			// The enlarged span covers as many trailing characters as
			// String.valueOf(data.topPrice) has, counted back from the end of the formatted
			// string.
			string.setSpan(new RelativeSizeSpan(1.21f), rawString.length() - priceText.length(), rawString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			topPriceText.setText(string);
		}
	}
	
	private String joinRange(String begin, String end) {
		return begin + "-" + end;
	}
	
}
