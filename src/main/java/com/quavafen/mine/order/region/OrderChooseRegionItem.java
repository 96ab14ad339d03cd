/*
 * A RelativeLayout list row that holds its own ViewHolder, so a recycled row reuses its name
 * TextView without looking it up by id again.
 */
package com.quavafen.mine.order.region;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class OrderChooseRegionItem extends RelativeLayout {

	public OrderChooseRegionItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OrderChooseRegionItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OrderChooseRegionItem(Context context) {
		super(context);
	}	
	
	public ViewHolder getViewHolder(){
		return viewHolder;
	}
	
	public void setViewHolder(ViewHolder viewHolder){
		this.viewHolder = viewHolder;
	}
	
	public static class ViewHolder{
		public TextView nameView;
		
		/**
		 * Clears the previous row's name before the row is bound again.
		 */
		public void clearText(){
			if(nameView != null){
				nameView.setText(null);
			}
		}
	}
	
	private ViewHolder viewHolder;
}
