/*
 * Built by JsonMapper from one "tablist" object, after which WorthMainParser settles items. After
 * parseTabList, items is never null, so isValid then turns on type alone.
 */
package com.quavafen.worth.main.model;

import com.quavafen.worth.json.JSONInject;

import java.util.ArrayList;

/**
 * 值得买的一个标签及其已加载的内容. type 1 holds products (MainItem), type 2 topics
 * (WorthTopicData). nextPage is the page to load next for this tag, 0 when there is none.
 */
public class WorthMainData {

	public static final int TYPE_PRODUCT = 1;
	public static final int TYPE_TOPIC = 2;

	@JSONInject(key = "tagid")
	private int tagId;

	@JSONInject(key = "name")
	private String name;

	@JSONInject(key = "type")
	private int type;

	@JSONInject(key = "nextpage")
	private int nextPage;

	/**
	 * For topic tags the parser replaces this with WorthTopicData rows and drops whatever the
	 * mapping built.
	 */
	@JSONInject(key = "itemlist", arrayClass = MainItem.class)
	private ArrayList<MainItem> items;

	public int getTagId() {
		return tagId;
	}

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getNextPage() {
		return nextPage;
	}

	public void setNextPage(int nextPage) {
		this.nextPage = nextPage;
	}

	public ArrayList<MainItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<MainItem> items) {
		this.items = items;
	}

	/**
	 * A tag can be shown once its type is known and its item list exists (it may be empty).
	 */
	public boolean isValid() {
		// A type 3 tag fails even when it has items, and WorthTagListTitleContainer shows no title
		// for it.
		return (type == TYPE_PRODUCT || type == TYPE_TOPIC) && items != null;
	}

}
