/*
 * Adds a date and content to MainItem; neither has a JSONInject key, so parseTopics fills them
 * through these setters.
 */
package com.quavafen.worth.main.model;

/**
 * 快报项：a row of a topic tag (WorthMainData type 2). Title, image and action come from MainItem.
 */
public class WorthTopicData extends MainItem {

	private String date;

	private String content;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
