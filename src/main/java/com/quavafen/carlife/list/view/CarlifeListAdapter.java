/*
 * Feeds a ListView with an optional HTML header string, shop product rows and an optional footer,
 * and opens the matching screen when a row is clicked. getCount and getItem share one position
 * scheme: header first, then the items shifted by one, then the footer at the last position.
 * getView and getItemViewType both go through getItem. Product rows are drawn by one of three
 * holder classes chosen by service type, each recovered from a recycled view through its tag.
 * Selection state lives on the products themselves, so selectAll, getSelectedItems and
 * isAllSelected read and write the same list the rows bind from.
 */
package com.quavafen.carlife.list.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.quavafen.carlife.CarLifeActionRouter;
import com.quavafen.carlife.bean.ActionItem;
import com.quavafen.carlife.detail.CarlifeDetailActivity;
import com.quavafen.carlife.list.product.ProductEntry;
import com.quavafen.carlife.list.product.ShopProduct;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.utils.AppUtils;
import com.quavafen.webview.appinterface.WebAppInterface;
import com.quavafen.webview.appinterface.WebViewInterfaceUtils;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;

public class CarlifeListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
{
	/**
	 * Only two view types are reported, and product rows using different holders all share
	 * TYPE_ITEM. That is why getView checks the recycled view's tag class before reusing it.
	 */
	private static final int TYPE_WEB = 0;
	private static final int TYPE_ITEM = 1;
	
	private ArrayList<ShopProduct>					items;
	private boolean									hasFooter;
	private boolean									searchType;
	private Context									context;
	private View									footerView;
	private boolean									canSelect	= false;
	private CompoundButton.OnCheckedChangeListener	checkedListener;
	private WebAppInterface							webInterface;
	private WebView									webview;
	private String									header;
	
	public CarlifeListAdapter(Context context) {
		this.context = context;
	}
	
	@Override
	public int getCount()
	{
		// The footer is counted only when there is at least one header or item row. For example, 3
		// items with a header and footer give 5, while no items and no header give 0 even with
		// hasFooter set.
		int count = items == null ? 0 : items.size();
		if (header != null) {
			count++;
		}
		return (hasFooter && count != 0) ? count + 1 : count;
	}
	
	@Override
	public Object getItem(int position)
	{
		// The footer position maps to null. Otherwise position 0 is the header when one is set,
		// and later positions shift down by one, e.g. with a header, position 2 returns
		// items.get(1).
		if (!hasFooter || (position != (getCount() - 1)))
		{
			if (header != null) {
				if (position == 0) {
					return header;
				}
				position--;
			}
			
			return items == null ? null : items.get(position);
		} else {
			return null;
		}
	}
	
	@Override
	public int getViewTypeCount()
	{
		return 2;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		Object item = getItem(position);
		// Only the header is a String. The footer's null also reports TYPE_ITEM.
		if (item != null && item instanceof String) {
			return TYPE_WEB;
		}
		return TYPE_ITEM;
	}
	
	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0, so ids carry no meaning here.
		return 0;
	}
	
	public void setFooterView(View view)
	{
		this.footerView = view;
	}
	
	public void setHasFooter(boolean hasFooter)
	{
		this.hasFooter = hasFooter;
	}
	
	/**
	 * Stores the caller's list itself, not a copy, so release later clears that same list. Calling
	 * notifyDataSetChanged is left to the caller.
	 */
	public void setItems(ArrayList<ShopProduct> items)
	{
		this.items = items;
	}
	
	public ArrayList<ShopProduct> getItems()
	{
		return this.items;
	}
	
	public void setHeader(String header) {
		this.header = header;
	}
	
	public void setSearchType(boolean searchType)
	{
		this.searchType = searchType;
	}
	
	public boolean isCanSelect()
	{
		return canSelect;
	}
	
	public void setCanSelect(boolean canSelect)
	{
		this.canSelect = canSelect;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Object item = getItem(position);
		View convertView1 = convertView;
		
		AroundItemHolder holder;
		GrouponProductItem grouponHolder;
		// The footer view is returned for its position whatever convertView holds.
		if (hasFooter && position == getCount() - 1)
		{
			return footerView;
		}
		else if (item != null) {
			switch (getItemViewType(position))
			{
				case TYPE_WEB:
				{
					WebView v;
					// A recycled WebView is reused with its existing interface. A new one gets a
					// WebAppInterface exposed to page script as "Platform". Only the most recently
					// created WebView and interface are kept in fields for release.
					if (convertView1 != null && (convertView1 instanceof WebView)) {
						v = (WebView) convertView1;
					} else {
						v = new WebView(context);
						webInterface = new WebAppInterface(context);
						webInterface.setWebView(v);
						v.addJavascriptInterface(webInterface, "Platform");
						WebViewInterfaceUtils.setFullFunctionForWebView(context, v);	
						AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
						v.setLayoutParams(params);
						webview = v;
						convertView1 = v;
					}
					// The header string is loaded as HTML on every getView call, including for a
					// reused WebView.
					v.loadDataWithBaseURL("", String.valueOf(item), "text/html", "utf-8", null);
				}
				break;
				case TYPE_ITEM:
				{
					ShopProduct product = (ShopProduct) item;
					// service types 13 and 23 use the groupon layout, 27 the worth layout
					if (product.getServiceType() == 13
							|| product.getServiceType() == 23)
					{
						// Each branch reuses convertView only when its tag holds the matching
						// holder class, since all product layouts share one view type; otherwise a
						// new holder inflates its own row.
						if (convertView1 != null && convertView1.getTag() != null && (convertView1.getTag() instanceof GrouponProductItem))
						{
							grouponHolder = (GrouponProductItem) convertView1.getTag();
						}
						else
						{
							grouponHolder = new GrouponProductItem(parent, context);
							grouponHolder.setSearchType(searchType);
							grouponHolder.setGouponListItem(false);
							convertView1 = grouponHolder.getProductItemView();
						}
						// Selection and listener are set on every bind, not only on creation,
						// because canSelect and checkedListener can change between redraws.
						grouponHolder.setCanBeSelect(canSelect);
						grouponHolder.setOnCheckedChangeListener(checkedListener);
						grouponHolder.bind(product);
					} else if (product.getServiceType() == 27) {
	                    WorthItemHolder holder1;
	                    if (convertView1 == null || convertView1.getTag() == null || !(convertView1.getTag() instanceof WorthItemHolder))
	                    {
	                        holder1 = new WorthItemHolder(context, parent);
	                        convertView1 = holder1.getItemView();
	                    }
	                    else
	                    {
	                        holder1 = (WorthItemHolder) convertView1.getTag();
	                    }
	                    holder1.bind(product);
					} else {
						// setShowSearch is applied only when the holder is created. Select mode
						// and the listener are refreshed before every bind, because bind reads
						// them.
						if (convertView1 == null || convertView1.getTag() == null || !(convertView1.getTag() instanceof AroundItemHolder))
						{
							holder = new AroundItemHolder(context, product.getServiceType(), parent);
							holder.setShowSearch(searchType);
							convertView1 = holder.getItemView();
						}
						else
						{
							holder = (AroundItemHolder) convertView1.getTag();
						}
						
						holder.setSelectMode(canSelect);
						holder.setCheckedListener(checkedListener);
						
						holder.bind(product);
					}
				}
				break;
			}
		}
		
		return convertView1;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Resolving through the AdapterView accounts for any ListView header views in the
		// position. The header String and the footer's null match neither branch and are ignored.
		Object obj = parent.getItemAtPosition(position);
		
		if (obj instanceof ProductEntry) {
			ActionItem item = (ActionItem) obj;
			CarLifeActionRouter.dispatchAction(item, context);
		} else if (obj instanceof ShopProduct) {
			ShopProduct product = (ShopProduct) obj;
			int type = ((ShopProduct) obj).getServiceType();
            // Service type 27 dispatches its action JSON and does nothing when that text is empty.
            // Action 2 opens getValue() in a web view titled with the name. Everything else opens
            // CarlifeDetailActivity with the id and service type, plus the merchant id for type
            // 13.
            if (product.getServiceType() == 27) {
                String action = product.getActionText();
                if (action != null && !TextUtils.isEmpty(action)) {
                    LaunchDispatcher.dispatchJson(context, action);
                }
            } else if (product.getAction() == 2) {
				AppUtils.openWebViewWithToolbar(context, product.getValue(), product.getName());
			} else {
				Intent intent = new Intent(context, CarlifeDetailActivity.class);
				intent.putExtra("detail_id", ((ShopProduct) obj).getId());
				intent.putExtra("detail_type", type);
				if (type == 13) {
					intent.putExtra("group_merchantid", ((ShopProduct) obj).getMerchantId());
				}
				// NEW_TASK lets startActivity work when context is not an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
		
	}
	
	public void selectAll(boolean selected)
	{
		if (items != null) {
			for (ShopProduct product : items)
			{
				if (product != null) {
					product.setSelected(selected);
				}
			}
		}
	}
	
	public ArrayList<ShopProduct> getSelectedItems()
	{
		// Returns a new list each call, so changing it does not alter the adapter's items.
		ArrayList<ShopProduct> products = new ArrayList<ShopProduct>();
		if (items != null) {
			for (ShopProduct product : items)
			{
				if (product != null && product.isSelected()) {
					products.add(product);
				}
			}
		}
		return products;
	}
	
	public boolean isAllSelected()
	{
		// Returns true only when every entry is non-null and selected. An empty list counts as all
		// selected, and a null list as not.
		if (items != null) {
			for (ShopProduct product : items)
			{
				if (product != null && product.isSelected()) {
					continue;
				}
				return false;
			}
			
			return true;
		}
		
		return false;
	}
	
	public CompoundButton.OnCheckedChangeListener getCheckedListener()
	{
		return checkedListener;
	}
	
	public void setCheckedListener(CompoundButton.OnCheckedChangeListener checkedListener)
	{
		this.checkedListener = checkedListener;
	}
	
	/**
	 * Clears the caller's list in place, destroys the most recent WebView and its interface, and
	 * drops the context. The adapter must not build rows afterwards, since getView passes context
	 * to new views.
	 */
	public void release()
	{
		if (items != null) {
			items.clear();
			items = null;
		}
		
		if (webview != null) {
			webview.removeAllViews();
			webview.destroy();
			webview = null;
		}
		
		if (webInterface != null) {
			webInterface.destory();
			webInterface = null;
		}
		
		footerView = null;
		checkedListener = null;
		context = null;
	}
	
}
