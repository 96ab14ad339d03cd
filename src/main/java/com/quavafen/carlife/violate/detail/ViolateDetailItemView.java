/*
 * A list row for one violation record. It is a FrameLayout that carries a ViewHolder of its child
 * views plus its list position, so an adapter can reuse the row and refill it. ViewHolder.reset
 * returns every held view to a neutral state before the row is bound again.
 */
package com.quavafen.carlife.violate.detail;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavafen.view.component.TextViewMore;

public class ViolateDetailItemView extends FrameLayout {

	private ViewHolder holder;
	/**
	 * Only stored here; it stays 0 until a caller sets it for the row being bound.
	 */
	private int position;

	public ViolateDetailItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ViolateDetailItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViolateDetailItemView(Context context) {
		super(context);
	}

	public ViewHolder getHolder() {
		return holder;
	}

	public void setHolder(ViewHolder holder) {
		this.holder = holder;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public static class ViewHolder {

		public CheckBox checkBox;

		public TextView time;

		public TextViewMore description;

		public TextViewMore detail;

		public TextView location;

		public TextView points;

		public TextView fine;	// 罚款

		public TextView tips;	// 备注

		public View divider;

		/**
		 * Listeners are removed before setChecked(false), so unchecking a reused row doesn't fire
		 * the callback of the record it showed before. Each view is null-checked, so a layout may
		 * leave any of them out.
		 */
		public void reset() {
			if (checkBox != null) {
				checkBox.setOnTouchListener(null);
				checkBox.setOnCheckedChangeListener(null);
				checkBox.setTag(null);
				checkBox.setChecked(false);
			}
			if (time != null) {
				time.setText(null);
				time.setBackgroundColor(Color.TRANSPARENT);
			}
			if (description != null) {
				description.setText(null);
			}
			if (location != null) {
				location.setText(null);
			}
			if (detail != null) {
				detail.setText(null);
			}
			if (fine != null) {
				// The fine and the points are reset to zero texts rather than blanks, so a row
				// bound without amounts still reads 0元 and 0分.
				fine.setText("0元");
			}
			if (points != null) {
				points.setText("0分");

			}
			// The tips line is hidden as well as cleared, so a row only shows it once a caller
			// makes it visible again.
			if (tips != null) {
				tips.setVisibility(View.GONE);
			}
			if (tips != null) {
				tips.setText(null);
			}
		}
	}
}
