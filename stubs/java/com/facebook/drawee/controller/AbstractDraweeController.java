/*
 * Stand-in for Fresco's DraweeController: loads its URI into the view through Universal Image
 * Loader and reports the decoded size to its listener. Static images only: no animatable.
 */
package com.facebook.drawee.controller;

import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.view.View;
import android.widget.ImageView;

import com.facebook.imagepipeline.image.ImageInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class AbstractDraweeController {
	private final String uri;
	private final ControllerListener listener;

	public AbstractDraweeController(String uri, ControllerListener listener) {
		this.uri = uri;
		this.listener = listener;
	}

	public String getUri() {
		return uri;
	}

	public Animatable getAnimatable() {
		return null;
	}

	@SuppressWarnings("unchecked")
	public void attach(ImageView view) {
		if (uri == null || !ImageLoader.getInstance().isInited()) {
			return;
		}
		// Only a bitmap that loaded reaches the listener, so failures go unreported, while Fresco
		// reports them through onFailure.
		ImageLoader.getInstance().displayImage(uri, view, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View v, Bitmap bitmap) {
				if (listener != null && bitmap != null) {
					listener.onFinalImageSet(imageUri, new ImageInfo(bitmap.getWidth(), bitmap.getHeight()), null);
				}
			}
		});
	}
}
