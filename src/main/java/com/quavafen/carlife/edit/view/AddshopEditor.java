package com.quavafen.carlife.edit.view;

import android.view.View;

import com.quavafen.carlife.edit.bean.IAddshopBean;

/**
 * One page of the add-shop form. Callers place getView in their layout and configure it through
 * the setters below.
 */
public interface AddshopEditor<T extends IAddshopBean> extends AddshopFormItem<T> {
	/**
	 * Use this interface to return the real view of the editor
	 * @return the view
	 */
	public View getView();
	
	/**
	 * set edit type
	 * @param editType
	 */
	public void setEditType(int editType);
	
	/**
	 * set whether the editor is in update mode
	 * @param update
	 */
	public void setEditMode(boolean update);
	
	/**
	 * set service type
	 * @param type
	 */
	public void setServiceType(int type);
}
