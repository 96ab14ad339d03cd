package com.quavafen.worth.main.model;

import com.quavafen.worth.json.JSONInject;

/**
 * 商品标签，列表项只显示第一个标签的名字
 */
public class TopicTag {

	@JSONInject(key = "name")
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
