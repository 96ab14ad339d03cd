/*
 * Adapter over a Vector of shops that hands row creation and binding to AroundItemHolder and also
 * opens the detail screen when a row is clicked. Call setItems before the list draws and register
 * the adapter as the list's OnItemClickListener; release drops both the items and the context.
 */
package com.quavafen.carlife.map.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.quavafen.carlife.detail.CarlifeDetailActivity;
import com.quavafen.carlife.list.product.ShopProduct;
import com.quavafen.carlife.list.view.AroundItemHolder;

import java.util.Vector;

public class OverlapListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	
	private Context context;
	private Vector<ShopProduct> items;
	
	public OverlapListAdapter(Context context) {
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public void setItems(Vector<ShopProduct> items) {
		this.items = items;
	}
	
	public Vector<ShopProduct> getItems() {
		return items;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ShopProduct item = (ShopProduct)getItem(position);
		AroundItemHolder holder = null;
		// A row is reused only if its tag is an AroundItemHolder. The reused holder keeps the
		// service type it was built with and is then bound to the new item.
		if(view == null || view.getTag() == null || !(view.getTag() instanceof AroundItemHolder)) {
			holder = new AroundItemHolder(context, item.getServiceType(), parent);
			view = holder.getItemView();
		} else {
			holder = (AroundItemHolder)view.getTag();
		}
		
		holder.bind(item);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is read through the parent, and the instanceof check skips null and anything
		// that is not a ShopProduct.
		Object o = parent.getItemAtPosition(position);
		if(o instanceof ShopProduct) {
			Intent intent = new Intent(context, CarlifeDetailActivity.class);
			intent.putExtra("detail_id", ((ShopProduct) o).getId());
			intent.putExtra("detail_type", ((ShopProduct) o).getServiceType());
			// NEW_TASK lets the start work from a context that is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
	
	public void release() {
		// Clears the same Vector passed to setItems, so the caller's Vector is emptied too. After
		// release, getView and onItemClick must not run, because the context is null.
		if (items != null) {
			items.clear();
			items = null;
		}
		
		context = null;
	}
}
