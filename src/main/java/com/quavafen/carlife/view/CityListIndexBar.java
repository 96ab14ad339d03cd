/*
 * Draws a vertical column of index labels in equal-height slots and turns touches along the column
 * into label selections. dispatchTouchEvent maps the touch's y position to a slot, stores it in
 * selectedIndex, notifies the listener and shows the label in the optional TextView. onDraw reads
 * selectedIndex to draw that label in bold, and lifting the finger clears the selection.
 */
package com.quavafen.carlife.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quavafen.util.display.DensityUtils;

public class CityListIndexBar extends View {

	/**
	 * Array order fixes each label's slot: index 0 is the top slot. Both drawing and touch mapping
	 * divide the view height by this array's length.
	 */
	public final static String[] indexLetters = { "热门", "A", "B", "C", "D", "E",
			"F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
			"S", "T", "U", "V", "W", "X", "Y", "Z" };

	/**
	 * -1 means no label is selected, so the first touch in any slot always counts as a change.
	 */
	private int selectedIndex = -1;
	private Paint paint = new Paint();
	private TextView textView;
	private OnTouchingLetterChangedListener listener;

	public CityListIndexBar(Context context) {
		super(context);
	}

	public CityListIndexBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CityListIndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Integer division: a 540 px view with 27 labels gives 20 px per slot, and any remainder
		// pixels at the bottom belong to no label.
		int singleHeight = height / indexLetters.length;

		for (int i = 0; i < indexLetters.length; i++) {
			paint.setColor(Color.parseColor("#0291d1"));
			paint.setAntiAlias(true);
			paint.setTextSize(DensityUtils.spToPx(13));
			// 选中的状态
			if (i == selectedIndex) {
				paint.setFakeBoldText(true);
			}
			float xPos = width / 2
					- paint.measureText(indexLetters[i]) / 2;
			// The text baseline sits at the bottom of its slot, so slot 0 draws at y=20 and slot 1
			// at y=40 with 20 px slots.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(indexLetters[i], xPos, yPos, paint);
			// Resetting clears the bold flag so it does not carry over to later labels, which is
			// why color, antialiasing and size are set again on every pass.
			paint.reset();
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldSelectedIndex = selectedIndex;
		final OnTouchingLetterChangedListener listener = this.listener;
		// Worked example: y=105 on a 540 px view gives 105/540*27 = 5.25, truncated to slot 5
		// ("E"); y beyond the height gives 27 or more and is rejected below.
		final int selectedIndex = (int) (y / getHeight() * indexLetters.length);

		switch (action) {
		// Every action except ACTION_UP lands here, including DOWN and MOVE; repeated events
		// inside the same slot do nothing.
		default:
			if (oldSelectedIndex != selectedIndex) {
				if (selectedIndex >= 0 && selectedIndex < indexLetters.length) {
					if (listener != null) {
						listener.onTouchingLetterChanged(indexLetters[selectedIndex]);
					}
					if (textView != null) {
						textView.setText(indexLetters[selectedIndex]);
						textView.setVisibility(View.VISIBLE);
					}
					this.selectedIndex = selectedIndex;
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			this.selectedIndex = -1;
			invalidate();
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
			break;
		}
		// Always returns true, so this view consumes every touch it receives.
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
