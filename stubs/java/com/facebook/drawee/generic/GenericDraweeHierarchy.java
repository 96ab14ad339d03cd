/*
 * Stand-in for Fresco's drawee hierarchy: keeps the placeholder image shown before loading.
 */
package com.facebook.drawee.generic;

public class GenericDraweeHierarchy {
	final int placeholderRes;

	GenericDraweeHierarchy(int placeholderRes) {
		this.placeholderRes = placeholderRes;
	}

	public int getPlaceholderRes() {
		return placeholderRes;
	}
}
