/*
 * Holds one selectable prompt: an id and text parsed from JSON, plus a selected flag that is set
 * only locally and never serialized.
 */
package com.quavafen.mine.order.data;

public class OrderPrompt {
	private long id;
	private String prompt;
	
	private boolean selected;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getPrompt() {
		return prompt;
	}
	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
}
