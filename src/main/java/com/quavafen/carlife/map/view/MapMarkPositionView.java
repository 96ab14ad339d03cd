/*
 * Draws a fixed pin over the map and publishes the map-view pixel under its tip. onMeasure sizes
 * the view so the pin's bottom lands on the centre, onLayout computes that centre and writes it to
 * the static fields, and onDraw paints the drawable with its bottom edge on the middle line. The
 * statics are shared by every instance and hold the values of the most recent layout.
 */
package com.quavafen.carlife.map.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.MapView;
import com.quavafen.quavafen.R;

/**
 * The fixed pin of the point-picking map: it stands over the map while the map moves under it,
 * its tip at the view's centre. centerX/centerY give that point in the map view's pixels, for
 * turning it into a map position.
 */
public class MapMarkPositionView extends View {

	/** The point the pin marks, in the map view's pixels; updated on every layout. */
	public static int centerX;
	public static int centerY;

	private Drawable markDrawable;

	public MapMarkPositionView(Context context) {
		super(context);
		init();
	}

	public MapMarkPositionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		markDrawable = getResources().getDrawable(R.drawable.map_location_position_mark_selected);
	}

	/**
	 * As wide as the pin and twice as high, so the pin's tip (its bottom) sits at the centre.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = markDrawable.getIntrinsicWidth();
		int height = markDrawable.getIntrinsicHeight() * 2;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	/**
	 * The centre in the parent's pixels, moved into the map view's when the map is a sibling.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The centre in the parent's coordinates, since the layout bounds are relative to the
		// parent; for example left 100, right 160, top 0 and bottom 120 give (130, 60).
		int x = (left + right) / 2;
		int y = (top + bottom) / 2;
		if (getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) getParent();
			// Only the first MapView child is used. Its offset in the same parent moves the point
			// into that map's pixels, so a map at top 40 turns y 60 into 20. Without a MapView
			// sibling the parent coordinates stay.
			for (int i = 0; i < parent.getChildCount(); i++) {
				View child = parent.getChildAt(i);
				if (child instanceof MapView) {
					x -= child.getLeft();
					y -= child.getTop();
					break;
				}
			}
		}
		centerX = x;
		centerY = y;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = markDrawable.getIntrinsicWidth();
		int height = markDrawable.getIntrinsicHeight();
		// The drawable is centred horizontally, and its bottom sits at half the view height. That
		// is the centre whenever the size from onMeasure is kept, because the view is then twice
		// the pin's height.
		int left = (getWidth() - width) / 2;
		int bottom = getHeight() / 2;
		markDrawable.setBounds(left, bottom - height, left + width, bottom);
		markDrawable.draw(canvas);
	}
}
