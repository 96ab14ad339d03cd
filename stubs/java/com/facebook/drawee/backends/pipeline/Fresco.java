/*
 * Stand-in for Fresco's entry point (an image renderer whose pipeline needs native code and
 * framework classes that Android 15 under Robolectric lacks). It keeps the calls the app makes and
 * hands the loading itself to Universal Image Loader, a served package that does that work.
 */
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipeline;

public class Fresco {
	private static final ImagePipeline PIPELINE = new ImagePipeline();

	/**
	 * Does nothing here, while Fresco's initialize sets up the image pipeline its views need.
	 */
	public static void initialize(Context context) {
	}

	public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
		return new PipelineDraweeControllerBuilder();
	}

	public static ImagePipeline getImagePipeline() {
		return PIPELINE;
	}
}
