/*
 * Filled by the same JSONInject mapping from each object of an item's "taglist", reached through
 * MainItem's tags field.
 */
package com.quavafen.worth.main.model;

import com.quavafen.worth.json.JSONInject;

/**
 * 商品标签: its name and the colour of its background (empty: the list's default).
 */
public class TopicTag {

	@JSONInject(key = "name")
	private String name;

	@JSONInject(key = "color")
	private String color;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

}
