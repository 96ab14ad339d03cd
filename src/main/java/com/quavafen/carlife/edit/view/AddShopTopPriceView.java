/*
 * Builds an option row in code. A clickable wrapper holds a non-interactive check box. The view's
 * own selected flag drives both the check mark and the amount field. Callers set the drawable,
 * title and length, route clicks through setOnClickListener and call toggle from their listener.
 * getText and setText read and fill the amount whether or not the field is shown.
 */
package com.quavafen.carlife.edit.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * An optional price of the parking price form (a top price, an hourly or a monthly price): a
 * check row with its title and, while checked, a field for the amount. Clicks on the row reach
 * the listener given to setOnClickListener, which toggles the option through toggle().
 */
public class AddShopTopPriceView extends LinearLayout {

	private LinearLayout clickableView;
	private CheckBox checkView;
	private EditText priceEdit;

	public AddShopTopPriceView(Context context) {
		super(context);
		initViews();
	}

	public AddShopTopPriceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		clickableView = new LinearLayout(getContext());
		clickableView.setGravity(Gravity.CENTER_VERTICAL);
		// The check box only shows the state; the row around it takes the clicks.
		checkView = new CheckBox(getContext());
		checkView.setClickable(false);
		checkView.setFocusable(false);
		checkView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		clickableView.addView(checkView);
		// The title row wraps its content on the left, and the amount field after it takes the
		// remaining width through weight 1.
		addView(clickableView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		priceEdit = new EditText(getContext());
		priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		priceEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		priceEdit.setVisibility(GONE);
		addView(priceEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	/**
	 * The check drawable, a selector on state_checked.
	 */
	public void setRadionButton(int drawableRes) {
		checkView.setButtonDrawable(drawableRes);
	}

	public void setTopPriceTitle(int titleRes) {
		checkView.setText(titleRes);
	}

	public void setEditMaxLength(int maxLength) {
		// Replaces any input filters set earlier. With a length of 5, "123456" is cut to "12345".
		priceEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		// Overridden so the listener sits on the check row, not on this view, and a touch on the
		// amount field's area never triggers it.
		clickableView.setOnClickListener(listener);
	}

	/**
	 * The view whose clicks reach the listener.
	 */
	public LinearLayout getClickAbleView() {
		return clickableView;
	}

	public void toggle() {
		// Goes through the overridden setSelected, so the check mark and the field's visibility
		// follow the new state.
		setSelected(!isSelected());
	}

	/**
	 * Checks or clears the option; the amount field shows only while it is checked.
	 */
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		// Guards calls that arrive before initViews has created the child views.
		if (checkView != null) {
			checkView.setChecked(selected);
			priceEdit.setVisibility(selected ? VISIBLE : GONE);
		}
	}

	/**
	 * Returns the amount even while the field is hidden, so an unchecked option can still hold an
	 * old value.
	 */
	public String getText() {
		return priceEdit.getText().toString();
	}

	public void setText(String text) {
		priceEdit.setText(text);
	}
}
