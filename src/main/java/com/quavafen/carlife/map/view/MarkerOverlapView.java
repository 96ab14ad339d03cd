/*
 * A popup that lists several shops in one ListView, with up and down arrow views and a private
 * adapter whose rows show name, price and rating. setDatas swaps the adapter's list and refreshes
 * it. The caller supplies click handling through setListItemClickListner and reads the arrows and
 * list through the getters.
 */
package com.quavafen.carlife.map.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavafen.carlife.list.product.ShopProduct;
import com.quavafen.quavafen.R;

import java.util.List;

public class MarkerOverlapView extends RelativeLayout {

	private ListView listView;
	private View upArrowView;
	private View downArrowView;
	private OverlapItemAdapter adapter;
	
	public MarkerOverlapView(Context context) {
		super(context);
		initView();
	}
	
	private void initView() {
		inflate(getContext(), R.layout.map_marker_overlap_view, this);
		this.listView = (ListView) findViewById(R.id.map_marker_overlap_list);
		this.upArrowView = findViewById(R.id.map_marker_overlap_arrow_up);
		this.downArrowView = findViewById(R.id.map_marker_overlap_arrow_down);
		adapter = new OverlapItemAdapter(getContext());
		listView.setAdapter(adapter);
	}
	
	/**
	 * Keeps the given list as is; null makes the list empty.
	 */
	public void setDatas(List<ShopProduct> list) {
		adapter.setItems(list);
		adapter.notifyDataSetChanged();
	}
	
	public View getUpArrowView() {
		return this.upArrowView;
	}
	
	public View getDownArrowView() {
		return this.downArrowView;
	}
	
	public View getListView() {
		return this.listView;
	}
	
	public void setListItemClickListner(AdapterView.OnItemClickListener listener) {
		this.listView.setOnItemClickListener(listener);
	}
	
	/**
	 * The holder is cached in each row's tag, so recycled rows skip the findViewById lookups.
	 */
	private static class ViewHolder {
		TextView title;
		TextView price;
		RatingBar star;
	}
	
	private static class OverlapItemAdapter extends BaseAdapter {
		private List<ShopProduct> items;
		private Context context;
		private LayoutInflater inflater;
		
		public OverlapItemAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}
		
		public void setItems(List<ShopProduct> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}
		
		public ShopProduct getItemAt(int position) {
			// Returns null only when no list is set; otherwise List.get applies its own bounds
			// checks.
			return items == null ? null : items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so click handlers must rely on position, not id.
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				view = inflater.inflate(R.layout.map_overlap_list_item, parent, false);
				
				holder = new ViewHolder();
				holder.title = (TextView) view.findViewById(R.id.map_overlap_item_title);
				holder.price = (TextView) view.findViewById(R.id.map_overlap_item_price);
				holder.star = (RatingBar) view.findViewById(R.id.map_overlap_item_star);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			ShopProduct item = getItemAt(position);
			// For service type 1 that is not operable, a short not-open notice replaces the price.
			if (item.getServiceType() == 1
					&& !item.isOperable()) {
				holder.price.setText(R.string.detail_park_is_not_opening_short);
			} else {
				// For service type 4 with gas prices, "-" is shown unchanged; any other value gets
				// a fixed unit suffix that contains a slash, so the shrinking below applies to it.
				String price = (item.getServiceType() == 4
						&& item.getGasPrices() != null)
						? ("-".equals(item.getGasPrice(context))
								? item.getGasPrice(context)
								: item.getGasPrice(context)
								+ " 元/升")
						: item.getPrice();
				
				int index = price.indexOf("/");
				// Text after the first slash is shrunk to 80%. Unlike MarkerDetailView, no color
				// span is applied here.
				if (index != -1) {
					SpannableString ss = new SpannableString(price);
					RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.8f);
					ss.setSpan(sizeSpan, index + 1, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.price.setText(ss);
				} else {
					holder.price.setText(price);
				}
			}
			
			holder.title.setText(item.getName());
			holder.star.setRating(item.getStar());
			
			return view;
		}
		
	}

}
