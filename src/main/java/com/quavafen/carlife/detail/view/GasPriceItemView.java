/*
 * Builds a fuel price cell in code. setData fills the two texts from a price bean. refresh, called
 * once the cell sits in its row, decides whether the right-hand divider shows.
 */
package com.quavafen.carlife.detail.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavafen.carlife.edit.bean.GasStationPriceBean;
import com.quavafen.quavafen.R;
import com.quavafen.utils.StringUtils;

/**
 * One fuel price cell of a gas station's detail: the price with its unit above the fuel name, and
 * a divider after it unless it is the last cell of its row.
 */
public class GasPriceItemView extends LinearLayout {

	private TextView priceView;
	private TextView nameView;
	private View divider;

	public GasPriceItemView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		setOrientation(HORIZONTAL);
		LinearLayout content = new LinearLayout(getContext());
		content.setOrientation(VERTICAL);
		content.setGravity(Gravity.CENTER);
		priceView = new TextView(getContext());
		priceView.setTextColor(getResources().getColor(R.color.maincolor));
		priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		nameView = new TextView(getContext());
		nameView.setTextColor(getResources().getColor(R.color.light_text_color));
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		content.addView(priceView);
		content.addView(nameView);
		// Zero width with weight 1 makes the cells of one row share its width equally, while the
		// divider keeps a fixed width of one pixel.
		addView(content, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		divider = new View(getContext());
		divider.setBackgroundColor(getResources().getColor(R.color.mine_item_divider_color));
		addView(divider, new LayoutParams(1, LayoutParams.MATCH_PARENT));
	}

	public void setData(GasStationPriceBean bean) {
		String price = StringUtils.formatPrice(bean.price);
		// The unit is appended only when present, directly after the formatted price with no
		// space; without a unit only the formatted price shows.
		priceView.setText(TextUtils.isEmpty(bean.unit) ? price : price + bean.unit);
		nameView.setText(bean.value);
	}

	/**
	 * Updates the divider for the cell's place: the last cell of its row has none.
	 */
	public void refresh() {
		// Must run after the cell is added. With no parent, or a parent that is not a
		// LinearLayout, the cell counts as not last and keeps its divider. In a row of three, the
		// third cell (index 2 of count 3) hides it.
		boolean last = getParent() instanceof LinearLayout
				&& ((LinearLayout) getParent()).indexOfChild(this) == ((LinearLayout) getParent()).getChildCount() - 1;
		divider.setVisibility(last ? GONE : VISIBLE);
	}
}
