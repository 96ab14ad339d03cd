package com.quavafen.carlife.edit.view;

import com.quavafen.carlife.edit.bean.IAddshopBean;

/**
 * Basic interface for add shop bean
 */
public interface AddshopFormItem<T extends IAddshopBean> {
	/**
	 * Returns false when input is missing or invalid. fillBean copies the current input into the
	 * bean, and setData loads it back.
	 */
	public boolean validate();
	public void fillBean(T bean);
	public void setData(T bean);
}
