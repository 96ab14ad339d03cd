/*
 * Callbacks a row uses to ask the list that owns it to add rows, remove a given row view, or note
 * a change.
 */
package com.quavafen.carlife.edit.view;

import android.view.View;

public interface AddMoreItemCallback {
	public void onAddItem();
	public void onRemoveItem(View v);
	public void onItemChanged();
}
