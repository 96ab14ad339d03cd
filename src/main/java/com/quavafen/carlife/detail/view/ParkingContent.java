/*
 * Renders the detail page for the parking-style types the factory sends here (1, 4, 6, 8, 9).
 * fillContent inflates the parking layout and then branches on detailType. Type 1 builds the
 * current-price line and collapsible price rules, type 4 shows the gas-price panel, and the rest
 * just hide the price block. All types then share address, recommendations, comments and an HTML
 * introduction in the inherited WebView, under a title built from the type's display name.
 */
package com.quavafen.carlife.detail.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavafen.carlife.detail.check.DetailChecks;
import com.quavafen.carlife.detail.data.ServiceDetailBean;
import com.quavafen.carlife.detail.data.ShopDetailBean;
import com.quavafen.carlife.edit.bean.GasStationPriceBean;
import com.quavafen.carlife.edit.bean.ParkingPriceBean;
import com.quavafen.carlife.type.CarlifeTypeNames;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.quavafen.R;
import com.quavafen.utils.StringUtils;
import com.tencent.smtt.sdk.WebView;

public class ParkingContent extends CarlifeDetailContentBase<ServiceDetailBean> {

	public ParkingContent(Context context, ServiceDetailBean dataBean,
			int detailType, long shopId) {
		super(context, dataBean, detailType, shopId);
	}
	
	@Override
	protected void fillContent(Context context, ServiceDetailBean detail) {
		fillParkingContent(context, detail);
	}
	
	private void fillParkingContent(Context context,
			ServiceDetailBean mDataBean) {
		LayoutInflater.from(context).inflate(R.layout.carlife_detail_for_parking, this);
		
		// Type 1 hides the phone block instead of listing phones; type 4 and the remaining types
		// list phones and hide the parking price block.
		if(detailType == 1) {					// 停车场的详情
			fillPriceInfo(context, mDataBean);
			findViewById(R.id.detail_phone_inner_relativelayout).setVisibility(View.GONE);
		}else if(detailType == 4) {					// 加油站的详情
			findViewById(R.id.detail_price_linearLayout).setVisibility(View.GONE);
			findViewById(R.id.detail_gas_price_layout).setVisibility(View.VISIBLE);
			startNavigation(mDataBean);
			showPhones(context, mDataBean.phones);
		}else {
			findViewById(R.id.detail_price_linearLayout).setVisibility(View.GONE);
			showPhones(context, mDataBean.phones);
		}
		showAddress(context, mDataBean);
		/* 填充推荐列表 */
		addRecommendList(context, mDataBean.recommends);
		showCommentsTitle(context, mDataBean.commentsNum);
		addCommentsList(context, mDataBean.comments);
		
		//显示商家信息的标题，通过类型获取
		((TextView)findViewById(R.id.detail_shopinfo_title)).setText(CarlifeTypeNames.getTypeName(context,detailType) 
				+ getResources().getString(R.string.detail_server_station_info));
		// Unlike the 4S view, no WebViewClient is set here, so nothing asks the WebView to lay out
		// again when the page finishes.
		webView = (WebView) findViewById(R.id.detail_shop_info_introductions_textview);
		webView.loadDataWithBaseURL("", mDataBean.introduce, "text/html", "utf-8", null);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		
		
	}
	
	/**
	 * 填充价格信息
	 */
	private void fillPriceInfo(Context context, ShopDetailBean dataBean){
		
		// Sets the headline price in one of four styles, then fills the collapsible rule list, the
		// extra price note and the no-price fallback. curPrice and priceAdd must be non-null,
		// because isEmpty is called on them directly.
		ServiceDetailBean mDataBean = (ServiceDetailBean) dataBean;
		
		TextView curPriceTextView = (TextView)findViewById(R.id.detail_cur_price);
		
		TextView detailButton = (TextView)findViewById(R.id.detali_price_detail);
		String priceText = StringUtils.formatPrice(mDataBean.curPrice);
		
		// Order of checks: closed comes before unknown (empty curPrice), which comes before free
		// (formatted price equals "0"), which comes before a real price; the first three replace
		// the whole text with a red label at 1.214x size.
		if(!mDataBean.open) { //未开放
			findViewById(R.id.detail_cur_price_text).setVisibility(View.GONE);
			String priceString = getResources().getString(R.string.detail_park_is_not_opening);
			SpannableString string = new SpannableString(priceString);
			string.setSpan(new RelativeSizeSpan(1.214f), 0 , priceString.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_text_color)), 0 , priceString.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			curPriceTextView.setText(string);
		} else {
			if (mDataBean.curPrice.isEmpty()) { // 未知
				String priceString = getResources().getString(R.string.unknown);
				SpannableString string = new SpannableString(priceString);
				string.setSpan(new RelativeSizeSpan(1.214f), 0 , priceString.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_text_color)), 0 , priceString.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				curPriceTextView.setText(string);
			} else {
				if(priceText.equals("0")){ //免费
					String priceString = getResources().getString(R.string.free);
					SpannableString string = new SpannableString(priceString);
					string.setSpan(new RelativeSizeSpan(1.214f), 0 , priceString.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_text_color)), 0 , priceString.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					curPriceTextView.setText(string);
				} else {// 有价格
					String priceString = "￥" + priceText + getContext().getString(R.string.addshop_park_hour_unit);
					SpannableString string = new SpannableString(priceString);
					// Only the digits are styled: for priceText "12" the span runs from 1 to 3,
					// skipping the leading ￥ and leaving the hour unit plain.
					string.setSpan(new RelativeSizeSpan(1.214f), 1 , 1 + priceText.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_text_color)), 1 , 1 + priceText.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					curPriceTextView.setText(string);
				}
			}
		}
		
		// Adds one ParkPriceContiner per rule; a null or empty list adds no rule blocks to the
		// panel.
		LinearLayout priceInfoLayout = (LinearLayout) findViewById(R.id.detail_price_info_relativelayout);
		
		if(mDataBean.parkingPrices != null && !mDataBean.parkingPrices.isEmpty()) {
			for(ParkingPriceBean bean : mDataBean.parkingPrices) {
				ParkPriceContiner container = new ParkPriceContiner(getContext());
				container.setData(bean);
				priceInfoLayout.addView(container);
			}
		}
		
		// The extra note goes after the rule blocks, with a tip icon on its left, 10 dp of space
		// above and 14 dp below.
		if(!mDataBean.priceAdd.isEmpty()) {
			TextView priceOtherText = new TextView(getContext());
			LinearLayout.LayoutParams priceOtherTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			priceOtherText.setTextColor(getResources().getColor(R.color.title_text_color));
			priceOtherText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
			priceOtherTextParams.bottomMargin = DensityUtils.dip2px(14);
			priceOtherTextParams.topMargin = DensityUtils.dip2px(10);
			priceInfoLayout.addView(priceOtherText, priceOtherTextParams);
			priceOtherText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.carlife_detail_prcie_tip_icon, 0, 0, 0);
			priceOtherText.setCompoundDrawablePadding(DensityUtils.dip2px(9));
			priceOtherText.setText(mDataBean.priceAdd);
		}
		
		detailButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Toggles the rule panel and swaps the arrow drawable: the hide icon while
				// expanded, the show icon while collapsed.
				if(priceInfoLayout.getVisibility() == View.GONE) {
					priceInfoLayout.setVisibility(View.VISIBLE);
					detailButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.carlife_detail_price_hide, 0);
				} else {
					priceInfoLayout.setVisibility(View.GONE);
					detailButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.carlife_detail_price_show, 0);
				}
			}
		});
		
		
		//发现没有任何价格信息
		if(DetailChecks.isImageListEmpty(mDataBean)) {
			// When DetailChecks.isImageListEmpty reports true, an open lot has every child of the
			// price block hidden and a supply-info prompt added in their place, while a closed lot
			// loses the whole price detail layout.
			if(mDataBean.open) {
				//补充资料
				LinearLayout container = (LinearLayout) findViewById(R.id.detail_price_linearLayout);
				for(int index = 0 ; index < container.getChildCount() ; index ++) {
					container.getChildAt(index).setVisibility(GONE);
				}
				addSupplyItem(R.string.detail_complete_info_price, container, 3);
			} else {
				findViewById(R.id.detail_park_price_detail_layout).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Fills the gas price strip with one GasPriceItemView per price and then calls refresh() on
	 * the last child; a null or empty list adds nothing and skips the refresh.
	 */
	private void startNavigation(ServiceDetailBean mDataBean) {
		LinearLayout detailLayout = (LinearLayout) findViewById(R.id.detail_gas_price_detail);
		
		if(mDataBean.gasPrices != null && !mDataBean.gasPrices.isEmpty()) {
			for(GasStationPriceBean gas : mDataBean.gasPrices) {
				GasPriceItemView view = new GasPriceItemView(getContext());
				view.setData(gas);
				// Weight 1 on every item splits the strip's spare space evenly among them along
				// its orientation.
				detailLayout.addView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
			}
			
			GasPriceItemView view = (GasPriceItemView) detailLayout.getChildAt(detailLayout.getChildCount() -1);
			view.refresh();
			
		}
	}
	
	
	
}
