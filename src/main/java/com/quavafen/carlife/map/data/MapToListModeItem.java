/*
 * Serializable holder for the name, value, id and action an ActionItem exposes, all set once by
 * the constructor.
 */
package com.quavafen.carlife.map.data;

import com.quavafen.carlife.bean.ActionItem;

import java.io.Serializable;

public class MapToListModeItem implements ActionItem ,Serializable {

	public MapToListModeItem(String mName, String mValue, long mId,
			int mAction) {
		super();
		this.mName = mName;
		this.mValue = mValue;
		this.mId = mId;
		this.mAction = mAction;
	}
	
	private String mName;
	private	String mValue;
	private long mId;
	private int mAction;
	
	@Override
	public String getName() {
		return mName;
	}

	@Override
	public String getValue() {
		return mValue;
	}

	@Override
	public long getId() {
		return mId;
	}

	@Override
	public int getAction() {
		return mAction;
	}

	/**
	 * A fixed version id lets serialized items load back as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 0x10001L;

}
