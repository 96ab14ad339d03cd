/*
 * Stand-in for Fresco's controller builder: collects the URI and listener for a DraweeController.
 */
package com.facebook.drawee.backends.pipeline;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;

public class PipelineDraweeControllerBuilder {
	private String uri;
	private ControllerListener listener;

	public PipelineDraweeControllerBuilder setUri(String uri) {
		this.uri = uri;
		return this;
	}

	/**
	 * The flag is dropped, so nothing animates, while Fresco starts animated images by itself when
	 * it is set.
	 */
	public PipelineDraweeControllerBuilder setAutoPlayAnimations(boolean autoPlay) {
		return this;
	}

	public PipelineDraweeControllerBuilder setControllerListener(ControllerListener listener) {
		this.listener = listener;
		return this;
	}

	public AbstractDraweeController build() {
		return new AbstractDraweeController(uri, listener);
	}
}
