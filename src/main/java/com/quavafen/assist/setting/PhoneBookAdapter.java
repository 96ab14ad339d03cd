/*
 * ListView adapter for the phone book choice dialog: it holds the list handed to setData and draws
 * each entry's title and phone number in a recycled item view. With no data it reports zero rows
 * and getPhoneBook returns null.
 */
package com.quavafen.assist.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavafen.assist.phonebook.PhoneBookInfo;
import com.quavafen.quavafen.R;

import java.util.ArrayList;

public class PhoneBookAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<PhoneBookInfo> data;

	public void setData(ArrayList<PhoneBookInfo> data) {
		// Keeps the given list itself; callers must call notifyDataSetChanged afterwards for the
		// list to redraw.
		this.data = data;
	}

	public PhoneBookAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return getPhoneBook(position);
	}

	public PhoneBookInfo getPhoneBook(int position) {
		// Returns null only while no list has been set; otherwise the position must be within the
		// list.
		return data != null ? data.get(position) : null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// Every row reports id 0; clicks are told apart by position only.
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A new item view is inflated only when none is recycled; its TextViews are cached in a
		// ViewHolder tag so reuse skips findViewById.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(
					R.layout.assist_setting_choose_listitem_layout,
					parent, false);
			holder.nameView = (TextView) view
					.findViewById(R.id.assist_setting_choose_item_name);
			holder.telView = (TextView) view
					.findViewById(R.id.assist_setting_choose_item_tel);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		PhoneBookInfo phoneBook = getPhoneBook(position);
		// A null entry leaves the recycled view's old text in place.
		if (phoneBook != null) {
			holder.nameView.setText(phoneBook.title);
			holder.telView.setText(phoneBook.phone);
		}
		return view;
	}

	private class ViewHolder {
		TextView nameView, telView;
	}
}
