package com.quavafen.carlife.edit.bean;

import android.os.Parcelable;

/**
 * A bean edited by the add-shop form: it travels between screens as a Parcelable and can tell
 * whether the user filled it in.
 */
public interface IAddshopBean extends Parcelable {

	/**
	 * True when the entry holds nothing worth sending.
	 */
	boolean isEmpty();
}
