/*
 * For editors that own a picture gallery: they give the chosen picture paths, save and restore
 * gallery state in a Bundle, and report one of the picture type constants.
 */
package com.quavafen.carlife.edit.view;

import android.os.Bundle;

import java.util.ArrayList;

public interface PicturePicker extends ActivityResultHandler {

	public static final int PIC_TYPE_ONE = 1;
	public static final int PIC_TYPE_TWO = 2;
	public static final int PIC_TYPE_THREE = 3;
	public static final int PIC_TYPE_FOUR = 4;

	public ArrayList<String> getIconPathList();

	public void restoreState(Bundle inState);

	public void saveState(Bundle outState);

	public int getPicType();
}
