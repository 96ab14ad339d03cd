/*
 * Shows one image that a single Matrix scales and moves, with scale tracking the zoom over the
 * fitted size. Every change of image or size calls fitImage, which resets the matrix and sets
 * scale back to 1. Pinches and double taps go through zoomTo, which clamps the zoom, scales around
 * the focus point and then calls keepInView. Drags translate the matrix only while zoomed, and
 * canScrollHorizontally reports the remaining pan room to the pager.
 */
package com.quavafen.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A page of the full-screen viewers: the image fits the view, pinch or double tap zooms it (up to
 * three times), a drag pans the zoomed image and a single tap is a click.
 */
public class CompFullScreenTouchImageView extends ImageView {

	/**
	 * zoomTo clamps the zoom to 1..MAX_SCALE, so the image never shrinks below its fitted size.
	 */
	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final Matrix imageMatrix = new Matrix();
	/**
	 * Zoom relative to the fitted image; 1 is fitted.
	 */
	private float scale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public CompFullScreenTouchImageView(Context context) {
		super(context);
		init();
	}

	public CompFullScreenTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setClickable(true);
		// setImageMatrix only takes effect under ScaleType.MATRIX.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Example: at scale 2, a pinch with factor 2 asks for 4, which zoomTo clamps to 3.
				zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down keeps the detector following the gesture, so scrolls,
				// taps and double taps are reported.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Confirmed only when no second tap follows, so a double tap never also clicks.
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A zoomed image goes back to fitted; a fitted one zooms to DOUBLE_TAP_SCALE
				// around the tapped point.
				if (scale > 1f) {
					fitImage();
				} else {
					zoomTo(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (scale > 1f) {
					// The distances are the previous position minus the current one, so they are
					// negated to move the image with the finger.
					imageMatrix.postTranslate(-distanceX, -distanceY);
					keepInView();
					setImageMatrix(imageMatrix);
				}
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Every event is consumed, so both detectors see whole gestures.
		return true;
	}

	/**
	 * True while the zoomed image can still pan that way, so the pager leaves the drag to it.
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		if (scale <= 1f || getDrawable() == null) {
			return false;
		}
		RectF rect = imageRect();
		// Half a pixel of slack absorbs float rounding, so an edge lying on the view border
		// reports no room. direction < 0 asks about the left side: there is room when the image
		// still extends past the left edge.
		return direction < 0 ? rect.left < -0.5f : rect.right > getWidth() + 0.5f;
	}

	/**
	 * Centres the whole image in the view.
	 */
	private void fitImage() {
		Drawable drawable = getDrawable();
		// This method also runs when setImageDrawable is called from the ImageView constructor,
		// before field initialisers have run, so imageMatrix can still be null then; a view not
		// yet laid out, or an image without an intrinsic size, is skipped as well.
		if (imageMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		float dw = drawable.getIntrinsicWidth();
		float dh = drawable.getIntrinsicHeight();
		// Example: a 1080x1920 view and a 2000x1000 image give fit = min(0.54, 1.92) = 0.54, a
		// 1080x540 image, shifted down by (1920 - 540) / 2 = 690.
		float fit = Math.min(getWidth() / dw, getHeight() / dh);
		imageMatrix.setScale(fit, fit);
		imageMatrix.postTranslate((getWidth() - dw * fit) / 2f, (getHeight() - dh * fit) / 2f);
		// The zoom resets with every fit, so a new image or a size change always starts unzoomed.
		scale = 1f;
		setImageMatrix(imageMatrix);
	}

	private void zoomTo(float newScale, float focusX, float focusY) {
		if (getDrawable() == null) {
			return;
		}
		newScale = Math.max(1f, Math.min(MAX_SCALE, newScale));
		// scale holds the zoom already applied to the matrix, so only the ratio is posted.
		// Example: going from 2 to a clamped 3 posts 1.5.
		float factor = newScale / scale;
		scale = newScale;
		imageMatrix.postScale(factor, factor, focusX, focusY);
		keepInView();
		setImageMatrix(imageMatrix);
	}

	/**
	 * An image smaller than the view stays centred; a larger one leaves no gap at its edges.
	 */
	private void keepInView() {
		RectF rect = imageRect();
		float dx = 0;
		float dy = 0;
		if (rect.width() <= getWidth()) {
			// A narrower image is centred: for example, width 540 in a 1080 view with left at 100
			// moves by 270 - 100 = 170.
			dx = (getWidth() - rect.width()) / 2f - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			dy = (getHeight() - rect.height()) / 2f - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		imageMatrix.postTranslate(dx, dy);
	}

	private RectF imageRect() {
		Drawable drawable = getDrawable();
		// Precondition: a drawable must be set.
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		imageMatrix.mapRect(rect);
		return rect;
	}
}
