/*
 * Holds the shared text views of an info-list row and fills them from a ProductQuery. Subclasses
 * inflate a layout, assign these fields, call bindData here and then bind their own images.
 * bindData maps each query field to one view and hides views whose value is empty or not positive.
 * It then picks a tag style, sizes the row, and reports the item's tag ids once per item by
 * flipping its hasMore flag.
 */
package com.quavafen.carlife.list.view;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavafen.carlife.list.product.ProductQuery;
import com.quavafen.carlife.net.ServiceRequestHelper;
import com.quavafen.quavafen.R;

public class BaseItemHolder {

	View itemView;
	TextView titleView;
	ImageView imageView;
	TextView tagView;
	TextView sourceView;
	TextView timeView;
	TextView countView;

	public void bindData(ProductQuery data) {
		titleView.setText(data.getKeyword());
		sourceView.setVisibility(TextUtils.isEmpty(data.getSortField()) ? View.GONE:View.VISIBLE);
		sourceView.setText(data.getSortField());
		
		timeView.setVisibility(TextUtils.isEmpty(data.getCity()) ? View.GONE:View.VISIBLE);
		timeView.setText(data.getCity());
		
		// The count is hidden for 0 or below and shown for positive values; for example, 3 shows
		// "3". The text is set in both cases.
		countView.setVisibility(data.getSortOrder() <= 0 ? View.GONE:View.VISIBLE);
		countView.setText(Integer.toString(data.getSortOrder()));
		
		setTagType(data.getPageSize());
		
		// an item without title and images collapses to a 1px row
		if(TextUtils.isEmpty(data.getKeyword())
				&& (data.getBrandIds() == null || data.getBrandIds().isEmpty())){
			itemView.getLayoutParams().height = 1;
			itemView.requestLayout();
		}else{
			// Recycled rows keep their last LayoutParams, so the height must be reset here;
			// otherwise a view that once collapsed stays 1px tall for the next item.
			itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			itemView.requestLayout();
		}
		
		// hasMore acts as a sent flag: the tag-id request goes out the first time an item object
		// is bound, and setting the flag stops repeat requests when that object is rebound on
		// scroll.
		if(!data.isHasMore()){
			ServiceRequestHelper.getInstance().requestTexts(data.getTagIds());
			data.setHasMore(true);
		}
	}

	/**
	 * Styles tagView from the pageSize value passed by bindData. Values 1 to 6 each set a text,
	 * colour and background and make the tag visible; any other value hides it, so a recycled row
	 * never keeps a stale tag.
	 */
	void setTagType(int info) {
		switch (info) {
		case 1:
			// 原创
			tagView.setVisibility(View.VISIBLE);
			tagView.setText("\u539f\u521b");
			tagView.setTextColor(0xFFFF8929);
			tagView.setBackgroundResource(R.drawable.info_list_tag_original);
			break;

		case 2:
			tagView.setVisibility(View.VISIBLE);
			tagView.setText("\u70ed\u95e8");
			tagView.setTextColor(0xFFFF362F);
			tagView.setBackgroundResource(R.drawable.info_list_tag_hot);
			break;
		case 3:
			// 广告
			tagView.setVisibility(View.VISIBLE);
			tagView.setText("\u63a8\u5e7f");
			tagView.setTextColor(0xFF707070);
			tagView.setBackgroundResource(R.drawable.info_list_tag_ad);
			break;
		case 4:
			tagView.setVisibility(View.VISIBLE);
			tagView.setText("\u63a8\u8350");
			tagView.setTextColor(0xFFFF362F);
			tagView.setBackgroundResource(R.drawable.info_list_tag_hot);
			break;
		case 5:
			tagView.setVisibility(View.VISIBLE);
			tagView.setText("\u7f8e\u56fe");
			tagView.setTextColor(0xFFFF362F);
			tagView.setBackgroundResource(R.drawable.info_list_tag_hot);
			break;
		case 6:
			tagView.setVisibility(View.VISIBLE);
			tagView.setText("\u7f6e\u9876");
			tagView.setTextColor(0xFF445AB5);
			tagView.setBackgroundResource(R.drawable.info_list_tag_top);
			break;

		default:
			tagView.setVisibility(View.GONE);
			break;
		}
	}

	public View getItemView() {
		return itemView;
	}
}
