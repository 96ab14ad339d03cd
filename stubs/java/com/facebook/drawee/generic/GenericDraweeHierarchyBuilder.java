/*
 * Stand-in for Fresco's hierarchy builder: the placeholder is kept, the rest only accepted.
 */
package com.facebook.drawee.generic;

import android.content.res.Resources;

public class GenericDraweeHierarchyBuilder {
	private int placeholderRes;

	public GenericDraweeHierarchyBuilder(Resources resources) {
	}

	public GenericDraweeHierarchyBuilder setFadeDuration(int durationMs) {
		return this;
	}

	public GenericDraweeHierarchyBuilder setPlaceholderImage(int resId) {
		placeholderRes = resId;
		return this;
	}

	/**
	 * Failure and retry images are never shown here, while Fresco swaps them in when loading
	 * fails.
	 */
	public GenericDraweeHierarchyBuilder setFailureImage(int resId) {
		return this;
	}

	public GenericDraweeHierarchyBuilder setRetryImage(int resId) {
		return this;
	}

	public GenericDraweeHierarchy build() {
		return new GenericDraweeHierarchy(placeholderRes);
	}
}
