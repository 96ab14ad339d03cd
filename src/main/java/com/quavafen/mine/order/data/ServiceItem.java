/*
 * Holds one offer from an order, its id and name, as filled by OrderJsonParser.parseServiceItem.
 */
package com.quavafen.mine.order.data;

public class ServiceItem {
	private long id;
	private String name;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
