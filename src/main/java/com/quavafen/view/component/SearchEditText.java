/*
 * An EditText with a clear button as its right compound drawable. The icon is shown while the
 * field has text, and on focus changes only when it is focused. A touch released over the icon
 * empties the text. The view registers itself as its own text watcher and focus listener during
 * construction.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.quavafen.util.display.DensityUtils;
import com.quavafen.quavafen.R;

public class SearchEditText extends EditText implements TextWatcher,
		View.OnFocusChangeListener {
	private Drawable clearDrawable;

	public SearchEditText(Context context) {
		super(context);
		initClearDrawable();
	}

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initClearDrawable();
	}

	public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initClearDrawable();
	}

	private void initClearDrawable() {
		// Index 2 is the right drawable: one set in XML is reused, otherwise the bundled clear
		// icon is used.
		Drawable drawableRight = getCompoundDrawables()[2];
		if (drawableRight == null) {
			drawableRight = getResources().getDrawable(
					R.drawable.carlife_citylist_search_clear);
		}
		clearDrawable = drawableRight;
		// Bounds start 7 dp left of zero, so the icon is drawn shifted left by that amount.
		clearDrawable.setBounds(-DensityUtils.dip2px(7.0F), 0,
				clearDrawable.getIntrinsicWidth() - DensityUtils.dip2px(7.0F),
				clearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getCompoundDrawables()[2] != null
				&& event.getAction() == MotionEvent.ACTION_UP) {
			// The hit area is the icon's intrinsic width just inside the right padding: width 600,
			// padding 20 and icon 40 give 540 < x < 580. The event still goes to super either way.
			boolean touchable = (event.getX() > getWidth() - getPaddingRight() - 
					clearDrawable.getIntrinsicWidth())
					&& (event.getX() < ((getWidth() - getPaddingRight())));
			if (touchable) {
				this.setText("");
			}
		}

		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}
	
	/**
	 * Only stores and sizes the drawable; it appears on the next setClearIconVisible call.
	 */
	public void setClearDrawable(Drawable drawable) {
		this.clearDrawable = drawable;
		clearDrawable.setBounds(-DensityUtils.dip2px(7.0F), 0,
				clearDrawable.getIntrinsicWidth() - DensityUtils.dip2px(7.0F),
				clearDrawable.getIntrinsicHeight());
	}

	protected void setClearIconVisible(boolean visible) {
		Drawable right = visible ? clearDrawable : null;
		// Keeps the left, top and bottom drawables and swaps only the right one.
		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs on every edit, even without focus.
		setClearIconVisible(s.length() > 0);

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
