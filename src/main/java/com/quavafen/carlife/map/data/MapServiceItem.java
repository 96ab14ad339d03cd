/*
 * An immutable pair of service type and tab title, set once in the constructor and only read
 * afterwards.
 */
package com.quavafen.carlife.map.data;

import java.io.Serializable;

/**
 * One service tab of the nearby-services map: the service type it searches (4 gas, 1 parking,
 * 5 4S, 2 car wash, 21 traffic) and its title. Serializable, so a list of them can come in the
 * map's intent.
 */
public class MapServiceItem implements Serializable {

	/**
	 * Fixed, so a list serialized into the intent reads back with the same class id.
	 */
	private static final long serialVersionUID = 0x10001L;

	private int serviceType;
	private String title;

	public MapServiceItem(int serviceType, String title) {
		this.serviceType = serviceType;
		this.title = title;
	}

	public int getServiceType() {
		return serviceType;
	}

	public String getTitle() {
		return title;
	}
}
