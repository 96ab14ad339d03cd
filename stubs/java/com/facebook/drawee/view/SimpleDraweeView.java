/*
 * Stand-in for Fresco's SimpleDraweeView: an ImageView that shows the hierarchy's placeholder and
 * the controller's image.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;

public class SimpleDraweeView extends ImageView {
	private AbstractDraweeController controller;

	public SimpleDraweeView(Context context) {
		super(context);
	}

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHierarchy(GenericDraweeHierarchy hierarchy) {
		if (hierarchy.getPlaceholderRes() != 0) {
			setImageResource(hierarchy.getPlaceholderRes());
		}
	}

	public void setController(AbstractDraweeController controller) {
		this.controller = controller;
		if (controller != null) {
			controller.attach(this);
		}
	}

	public AbstractDraweeController getController() {
		return controller;
	}

	public void setImageURI(Uri uri) {
		setController(new AbstractDraweeController(uri == null ? null : uri.toString(), null));
	}
}
