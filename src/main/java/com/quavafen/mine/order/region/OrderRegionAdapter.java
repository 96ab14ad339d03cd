/*
 * Binds a list of OrderRegionInfo to rows that show each region's name. When highlightFirst is
 * set, row 0 uses the parent text color. Each bound row is tagged with its OrderRegionInfo, which
 * click handlers read. The list is held by reference, so the caller calls notifyDataSetChanged
 * after setRegions.
 */
package com.quavafen.mine.order.region;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavafen.mine.order.data.OrderRegionInfo;
import com.quavafen.quavafen.R;

import java.util.ArrayList;

public class OrderRegionAdapter extends BaseAdapter {
	
	private ArrayList<OrderRegionInfo> regions;
	private boolean highlightFirst = false;
	
	private Context context;
	private LayoutInflater inflater;
	private int itemHeight;
	
	public OrderRegionAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		// Row height comes from a dimension resource and is applied to each newly inflated row.
		itemHeight = context.getResources().getDimensionPixelSize(R.dimen.mine_order_choose_region_item_height);
	}

	@Override
	public int getCount() {
		return regions != null ? regions.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return regions != null && position < regions.size()
				? regions.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every id is 0; clicks identify the row by its tag instead.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderChooseRegionItem itemView;
		OrderChooseRegionItem.ViewHolder viewHolder;
		
		// A convert view is reused only if it is an OrderChooseRegionItem. A row inflated without
		// a parent gets no list layout params from its XML, so they are set explicitly.
		if(convertView == null || !(convertView instanceof OrderChooseRegionItem)){
			itemView = (OrderChooseRegionItem)inflater.inflate(
					R.layout.mine_order_choose_region_item, null);
			itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT
					, itemHeight));
			viewHolder = new OrderChooseRegionItem.ViewHolder();
			viewHolder.nameView = (TextView)itemView.findViewById(R.id.name);
			itemView.setViewHolder(viewHolder);
		}else{
			itemView = (OrderChooseRegionItem)convertView;
			viewHolder = itemView.getViewHolder();
			viewHolder.clearText();
		}
		
		OrderRegionInfo info = regions.get(position);
		if(info != null && viewHolder != null){
			int txtColorRes = R.color.mine_order_choose_region_item_text_color;
			// For example, with highlightFirst true, position 0 gets the parent color and position
			// 1 the normal color.
			if(highlightFirst && position == 0){
				txtColorRes = R.color.mine_order_choose_region_item_parent_text_color;
			}
			// The color is set on every bind because a recycled row may earlier have been row 0.
			viewHolder.nameView.setTextColor(context.getResources().getColor(txtColorRes));
			viewHolder.nameView.setText(info.getName());
			itemView.setTag(info);
		}
		
		return itemView;
	}
	
	public ArrayList<OrderRegionInfo> getRegions(){
		return regions;
	}
	
	public void setRegions(ArrayList<OrderRegionInfo> regions){
		this.regions = regions;
	}

	public boolean isHighlightFirst() {
		return highlightFirst;
	}

	public void setHighlightFirst(boolean highlightFirst) {
		this.highlightFirst = highlightFirst;
	}

}
