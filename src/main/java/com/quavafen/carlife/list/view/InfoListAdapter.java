/*
 * Feeds a list of ProductQuery rows to an AdapterView and handles clicks on them. getView picks a
 * holder class from each item's pageIndex, takes it back from convertView's tag when the tag has
 * the same class, and binds the item. A click launches the item's startDate payload and requests
 * its category ids. For an item whose totalCount is 1, it also asks the CarlifeServiceClient for a
 * replacement, which is written back into the list before the adapter refreshes.
 */
package com.quavafen.carlife.list.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;

import com.quavafen.carlife.list.product.ProductQuery;
import com.quavafen.carlife.net.CarlifeServiceClient;
import com.quavafen.carlife.net.ServiceRequestHelper;
import com.quavafen.jump.LaunchDispatcher;

import java.util.ArrayList;

public class InfoListAdapter extends BaseAdapter  implements AdapterView.OnItemClickListener{
	
	/**
	 * Held by reference: setItems stores the caller's list, and onLoaded later writes into that
	 * same list.
	 */
	private ArrayList<ProductQuery> items;
		
	private CarlifeServiceClient listener;
	
	/**
	 * The context is not stored; holders take their context from the parent view in getView.
	 */
	public InfoListAdapter(Context cxt) {
		
	}
	
	public void setItems(ArrayList<ProductQuery> items) {
		this.items = items;
	}
	
	public void setListener(CarlifeServiceClient listener) {
		this.listener = listener;
	}
		
		
	public boolean hasItems() {
		return items != null && !items.isEmpty();
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return itemAt(position);
	}
	
	public ProductQuery itemAt(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return items != null ? items.get(position).getQueryId() : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 7;
	}

	@Override
	public int getItemViewType(int position) {
		ProductQuery data = itemAt(position);
		// pageIndex doubles as the view type, and getView handles only -1, 4 and 6.
		return data != null ? data.getPageIndex() : 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		OneSmallImageHolder oneSmallHolder;
		OneImageHolder oneImageHolder;
		ThreeImageHolder threeHolder;
		
		switch (type) {
		case -1:
			// The instanceof check keeps a view built by another holder class from being rebound
			// with the wrong layout; a null or foreign tag falls through to a new holder.
			if(convertView != null 
					&& convertView.getTag() != null 
					&& convertView.getTag() instanceof OneSmallImageHolder){
				
				oneSmallHolder = (OneSmallImageHolder)convertView.getTag();
			}else{
				oneSmallHolder = new OneSmallImageHolder(parent);
				convertView = oneSmallHolder.getItemView();
			}
			oneSmallHolder.bindData(itemAt(position));
			break;
		case 4:
			if(convertView != null 
					&& convertView.getTag() != null 
					&& convertView.getTag() instanceof ThreeImageHolder){
				
				threeHolder = (ThreeImageHolder)convertView.getTag();
			}else{
				threeHolder = new ThreeImageHolder(parent);
				convertView = threeHolder.getItemView();
			}
			
			threeHolder.bindData(itemAt(position));
			break;
		case 6:
			if(convertView != null 
					&& convertView.getTag() != null 
					&& convertView.getTag() instanceof OneImageHolder){
				
				oneImageHolder = (OneImageHolder)convertView.getTag();
			}else{
				oneImageHolder = new OneImageHolder(parent);
				convertView = oneImageHolder.getItemView();
			}
			oneImageHolder.bindData(itemAt(position));
			break;
		// Any other type builds and binds nothing and returns convertView as it was passed in.
		default:
			break;
		}
		
		return convertView;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Asking parent.getAdapter() rather than items lets a header-wrapping adapter map the raw
		// position; any item that is not a ProductQuery is ignored.
		Object item = parent.getAdapter().getItem(position);
		if(item instanceof ProductQuery){
			ProductQuery data = (ProductQuery)item;
			LaunchDispatcher.dispatchJson(view.getContext(), data.getStartDate());
			
			
			ServiceRequestHelper.getInstance().requestTexts(data.getCategoryIds());
			
			if(data.getTotalCount() == 1 && listener != null){
				Adapter adapter = parent.getAdapter();
				// list headers shift the clicked position
				if(adapter instanceof HeaderViewListAdapter){
					// For example, with 2 headers a click at position 5 is sent as index 3, which
					// matches the items list.
					position -= ((HeaderViewListAdapter) adapter).getHeadersCount();
				}
				listener.loadServiceItem(data.getPageIndex(), position , new CarlifeServiceClient.ServiceItemListener() {
					
					@Override
					public void onEmpty(int pageIndex) {
					}
					
					@Override
					public void onLoaded(ProductQuery item, int pageIndex) {
						// The index reported by the callback is used directly as a position in
						// items, and notifyDataSetChanged redraws the replaced row.
						items.set(pageIndex, item);
						notifyDataSetChanged();
					}
				});
			}
		}
	}
}
