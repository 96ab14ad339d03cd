/*
 * Contract for the list views both activities fill with fetched entries and attach to a container.
 */
package com.quavafen.assist.phonebook;

import android.view.View;

import java.util.ArrayList;

public interface PhoneBookListView {

	void setData(ArrayList<PhoneBookInfo> array);
	
	View getView();
}
