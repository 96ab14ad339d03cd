/*
 * Callbacks a host implements to show and hide a loading indicator.
 */
package com.quavafen.gallery;

public interface ImagePagerListener {
	void showProgress();
	void hideProgress();
}
