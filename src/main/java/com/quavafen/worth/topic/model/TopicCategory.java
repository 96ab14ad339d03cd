/*
 * Model of one subcategory: its name, id, total page count and items, with each field tagged with
 * the JSON key it maps to. TopicListAdapter lays out itemList two items per row and compares
 * totalPage with its current page in hasMore.
 */
package com.quavafen.worth.topic.model;

import com.quavafen.worth.json.JSONInject;

import java.util.ArrayList;

/**
 * 小分类model
 *
 */
public class TopicCategory {

	@JSONInject(key="categoryName")
	private String categoryName;//当前分类标签名
	
	@JSONInject(key="tcid")
	private long tcid;//当前分类的id
	
	@JSONInject(key="totalpage")
	private int totalPage;//当前分类的总页数 
	
	@JSONInject(key="itemlist", arrayClass = TopicItem.class)
	private ArrayList<TopicItem> itemList;

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public long getTcid() {
		return tcid;
	}

	public void setTcid(long tcid) {
		this.tcid = tcid;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public ArrayList<TopicItem> getItemList() {
		return itemList;
	}

	public void setItemList(ArrayList<TopicItem> itemList) {
		this.itemList = itemList;
	}
	
}
