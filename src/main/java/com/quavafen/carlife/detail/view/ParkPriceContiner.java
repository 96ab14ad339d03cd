/*
 * Compound view for one parking price rule. It inflates a fixed layout once in either constructor.
 * setData then fills the day-range line, the 24-hour cap line and one ParkPriceDetailView row per
 * hourly detail.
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

import com.quavafen.carlife.edit.bean.ParkingPriceBean;
import com.quavafen.carlife.edit.bean.ParkingPriceDetailBean;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.quavafen.R;
import com.quavafen.utils.StringUtils;

public class ParkPriceContiner extends LinearLayout {

	private TextView weekText;
	
	private LinearLayout hourContainer;
	
	private TextView dayTopText;

	public ParkPriceContiner(Context context) {
		super(context);
		initViews();
	}
	
	public ParkPriceContiner(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}


	private void initViews() {
		inflate(getContext(), R.layout.carlife_detail_park_price_container, this);
		
		weekText = (TextView) findViewById(R.id.carlife_park_price_week);
		hourContainer = (LinearLayout) findViewById(R.id.carlife_park_price_hour_container);
		dayTopText = (TextView) findViewById(R.id.carlife_park_price_day_top);
		
	}
	
	/**
	 * 设置数据
	 */
	public void setData(ParkingPriceBean data) {
		// Type 3 is shown as a monthly-rental sentence that uses topPrice as the monthly price. In
		// this case the day-top line is hidden, the 16 dp bottom margin goes on weekText, and
		// details are never rendered.
		if(data.type == 3) {
			String text = "该停车场可包月，包月价格为" + StringUtils.formatPrice(data.topPrice) + "元";
			weekText.setText(text);
			((LinearLayout.LayoutParams)weekText.getLayoutParams()).bottomMargin = DensityUtils.dip2px(16);
			dayTopText.setVisibility(View.GONE);
		} else {
			String weekString = formatDayRange(data.beginWeek, data.endWeek);
			weekText.setText(weekString);
			// A zero cap hides the cap line and gives the 16 dp bottom margin to the hour rows
			// instead; otherwise only the trailing formatted price is enlarged 1.21x.
			if(data.topPrice != 0) {
				String priceText = StringUtils.formatPrice(data.topPrice);
				String topText = "24小时封顶价：￥" + priceText;
				SpannableString string = new SpannableString(topText);
				string.setSpan(new RelativeSizeSpan(1.21f), topText.length() - priceText.length(), topText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				dayTopText.setText(string);
			} else {
				((LinearLayout.LayoutParams)hourContainer.getLayoutParams()).bottomMargin = DensityUtils.dip2px(16);
				dayTopText.setVisibility(View.GONE);
			}
			
			// details must be non-null in this branch; null entries are skipped and add no row.
			for(ParkingPriceDetailBean detail : data.details) {
				ParkPriceDetailView detailView = new ParkPriceDetailView(getContext());
				if(detail != null) {
					detailView.setData(detail);
					
					hourContainer.addView(detailView);
				}
			}
		}
	}
	
	
	/**
	 * Example: (1, 5) gives 周一至周五, while (3, 3) gives just 周三.
	 */
	private String formatDayRange(int start, int end) {
		if(start == end) {
			return dayName(start);
		} else {
			return dayName(start) + "至" + dayName(end);
		}
	}
	
	/**
	 * Index 0 is Sunday through 6 for Saturday; any other value returns null, which string
	 * concatenation then shows as the text null.
	 */
	private String dayName(int index) {
		switch(index) {
		case 0: return "周日";
		case 1: return "周一";
		case 2: return "周二";
		case 3: return "周三";
		case 4: return "周四";
		case 5: return "周五";
		case 6: return "周六";
		}
		return null;
	}
}
