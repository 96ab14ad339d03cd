/*
 * Stand-in for Fresco's controller listener: told when the final image is set.
 */
package com.facebook.drawee.controller;

import android.graphics.drawable.Animatable;

/**
 * Fresco's listener also has onSubmit, onIntermediateImageSet, onFailure and onRelease; only
 * onFinalImageSet exists here.
 */
public interface ControllerListener<INFO> {
	void onFinalImageSet(String id, INFO imageInfo, Animatable animatable);
}
