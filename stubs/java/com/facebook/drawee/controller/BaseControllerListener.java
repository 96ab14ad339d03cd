/*
 * Stand-in for Fresco's no-op controller listener base.
 */
package com.facebook.drawee.controller;

import android.graphics.drawable.Animatable;

public class BaseControllerListener<INFO> implements ControllerListener<INFO> {
	@Override
	public void onFinalImageSet(String id, INFO imageInfo, Animatable animatable) {
	}
}
