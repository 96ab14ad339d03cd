/*
 * Top-level category group holding its subcategories, read from the sublist JSON array with each
 * element built as a TopicCategory.
 */
package com.quavafen.worth.topic.model;

import com.quavafen.worth.json.JSONInject;

import java.util.ArrayList;

/**
 * 大分类Model
 *
 */
public class TopicCategoryGroup {

	@JSONInject(key="sublist", arrayClass = TopicCategory.class)
	private ArrayList<TopicCategory> sublist;
	
	public ArrayList<TopicCategory> getSublist() {
		return sublist;
	}
	public void setSublist(ArrayList<TopicCategory> sublist) {
		this.sublist = sublist;
	}
	
}
