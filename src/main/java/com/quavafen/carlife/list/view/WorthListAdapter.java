/*
 * Backs a list view that shows either product items (data type 1) or topic entries (data type 2)
 * from one WorthMainData, and also serves as that list's click listener. getCount, getItem and
 * getItemViewType together decide whether a row is a real entry (view type 0) or a blank
 * placeholder (view type 1). getView builds a holder for real entries or recovers one from a
 * recycled row's tag. onItemClick looks up the clicked object again and hands it to a launcher
 * chosen by data type and, for items, by item type.
 */
package com.quavafen.carlife.list.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.worth.main.model.MainItem;
import com.quavafen.worth.main.model.WorthMainData;
import com.quavafen.worth.main.model.WorthTopicData;
import com.quavafen.worth.utils.TaokeLauncher;

import java.util.ArrayList;

/**
 * @description 值**頁面ListView
 */
public class WorthListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private Context context;
	private WorthMainData data;

	public WorthListAdapter(Context context) {
		this.context = context;
	}

	public void setData(WorthMainData data) {
		this.data = data;
	}

	public WorthMainData getData(){
		return data;
	}
	
	public boolean hasItems() {
		return (data != null && data.getItems() != null && !data.getItems().isEmpty());
	}

	public void clearData() {
		if (data != null) {
			// The item list is emptied in place, so any other holder of that same list object sees
			// it empty too.
			if (data.getItems() != null) data.getItems().clear();
			data.setItems((ArrayList<MainItem>) null);
			data = null;
		}
	}

	@Override
	public int getCount() {
		// With no data or a null item list one row is still reported; getItem returns null for it,
		// so it renders as the blank placeholder. An empty but non-null list gives zero rows.
		return data != null && data.getItems() != null ? data.getItems().size() :  1;
	}

	@Override
	public Object getItem(int position) {
		if (data != null && data.getItems() != null && position < data.getItems().size()) {
			return data.getItems().get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep recycled placeholder views apart from recycled entry views.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position) != null ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		switch (getItemViewType(position)) {
			case 0:
				//item
				MainItem item = null;
				if (data.getType() == 1) {
					WorthItemHolder itemHolder;
					// A recycled view is reused only if its tag holds the matching holder type;
					// the holders store themselves as their root view's tag, which is what this
					// lookup relies on.
					if (view == null || view.getTag() == null
							|| !(view.getTag() instanceof WorthItemHolder)) {
						itemHolder = new WorthItemHolder(context, parent);
						view = itemHolder.getItemView();
					} else {
						itemHolder = (WorthItemHolder) view.getTag();
					}

					item = (MainItem) getItem(position);
					itemHolder.bind(item);
				} else if (data.getType() == 2){
					WorthTopicData topic = (WorthTopicData) getItem(position);
					WorthTopicHolder topicHolder;
					// Same tag check as for items, so a recycled item row is never rebound as a
					// topic row.
					if (view == null || view.getTag() == null 
							|| !(view.getTag() instanceof WorthTopicHolder)) {
						topicHolder = new WorthTopicHolder(context, parent);
						view = topicHolder.getRootView();
					} else {
						topicHolder = (WorthTopicHolder) view.getTag();
					}

					topicHolder.bind(topic);
					break;
				}
				
				break;
			case 1:
				// A recycled placeholder is kept as is, since it shows nothing.
				if (view == null) {
					view = new View(parent.getContext());
				}
				break;
		}

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		if (data != null) {
			// The clicked object is looked up through the list view's own adapter rather than
			// through this adapter directly.
			Object item = parent.getAdapter().getItem(position);
			if (data.getType() == 2) {
				if (item != null && (item instanceof WorthTopicData)) {
					WorthTopicData topic = (WorthTopicData) item;
					LaunchDispatcher.dispatchJson(context, topic.getAction());
				}
			} else if (data.getType() == 1){
				if (item != null && (item instanceof MainItem)) {
					MainItem mainItem = (MainItem) item;
					// Launching needs an Activity, so item clicks do nothing when the adapter was
					// built with any other Context.
					if (context instanceof Activity) {
						Activity activity = (Activity) context;
						// 如果是搜淘宝链接
						if (mainItem.getType() == 4) {
							TaokeLauncher.openMainItemWithStat(activity, mainItem);
						} else {
							TaokeLauncher.openOutlinkOrDetail(activity, mainItem);
						}
					}
				}
			}
		}
	}

	
}
