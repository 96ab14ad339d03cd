/*
 * Lays out children in a fixed grid of perLineCount equal-width columns, with at most maxCount
 * children and with side, item, line and top/bottom gaps. onMeasure sizes each child to the column
 * width and sets its own height from the first child's height times the row count. onLayout splits
 * the actual height evenly across rows and places child i by its index. Settings come from
 * resources, XML attributes or setters, and they take effect on the next measure and layout.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.quavafen.util.display.DensityUtils;
import com.quavafen.quavafen.R;

public class ServiceItemContainer extends ViewGroup {

	/**
	 * 0 means it is derived on the first measure or layout as the rows needed for maxCount; after
	 * that it stays fixed unless setLine changes it.
	 */
	private int lineCount;// LineCount

	private int maxCount = 5;

	private int perLineCount = 5;

	private int itemPadding;// Item间的Padding

	private int linePadding;// 行间Padding

	private int topPadding;

	private int sidePadding;// 边距Padding

	public ServiceItemContainer(Context context) {
		super(context);

		itemPadding = getResources().getDimensionPixelSize(
				R.dimen.equallyitemcontainer_itempadding);
		linePadding = getResources().getDimensionPixelSize(
				R.dimen.equallyitemcontainer_linepadding);
		topPadding = getResources().getDimensionPixelSize(
				R.dimen.equallyitemcontainer_toppadding);
		// Here the side gap is a fixed 3 dp, whereas the XML constructor defaults it to the item
		// gap.
		sidePadding = DensityUtils.dip2px(3.0F);
	}

	public ServiceItemContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.ServiceItemContainer);

		// Attributes are read by index: 0 max count, 1 per line, 2 top, 3 item, 4 line and 5 side
		// padding.
		maxCount = array.getInt(0, maxCount);
		perLineCount = array.getInt(1, perLineCount);
		itemPadding = array.getDimensionPixelOffset(
				3,
				getResources().getDimensionPixelSize(
						R.dimen.equallyitemcontainer_itempadding));
		linePadding = array.getDimensionPixelOffset(4, 
				getResources().getDimensionPixelSize(
						R.dimen.equallyitemcontainer_linepadding));
		topPadding = array.getDimensionPixelOffset(
				2,
				getResources().getDimensionPixelSize(
						R.dimen.equallyitemcontainer_toppadding));
		//设置边距默认为itempadding
		sidePadding = array.getDimensionPixelOffset(5, itemPadding);
		array.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		if (getChildCount() > 0) {
			if (lineCount == 0) {
				// Ceiling of maxCount over perLineCount: 5 and 5 give 1 row, and 8 and 4 give 2.
				lineCount = (maxCount - 1) / perLineCount + 1;
			}

			int width = MeasureSpec.getSize(widthMeasureSpec);

			int itemHeight = 0;

			// Example: width 1080, itemPadding 20, sidePadding 30 and 5 per line give (1080 - 80 -
			// 60) / 5 = 188 px per column; integer division drops any remainder.
			int itemWidth = (width - itemPadding * (perLineCount - 1)
					- sidePadding * 2)
					/ perLineCount;

			int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(itemWidth,
					MeasureSpec.EXACTLY);

			for (int i = 0; i < getChildCount(); i++) {
				final View child = getChildAt(i);

				LayoutParams childLayoutParams = child.getLayoutParams();

				// Width is forced to the column width, while height follows each child's own
				// layout params.
				final int childHeightMeasureSpec = getChildMeasureSpec(
						heightMeasureSpec, getPaddingTop()
								+ getPaddingBottom(), childLayoutParams.height);

				child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
			}

			// Every row is taken as tall as the first child, and topPadding counts both above and
			// below.
			itemHeight = getChildAt(0).getMeasuredHeight() * lineCount
					+ linePadding * (lineCount - 1) + topPadding * 2;

			setMeasuredDimension(widthMeasureSpec, resolveSizeAndState(
					itemHeight, heightMeasureSpec, 0));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = this.getChildCount();

		int width = r - l;

		if (lineCount == 0) {
			lineCount = (maxCount - 1) / perLineCount + 1;
		}

		int itemWidth = (width - itemPadding * (perLineCount - 1)
				- sidePadding * 2)
				/ perLineCount;
		// Rows share the real height left after the gaps, so it can differ from the measured child
		// height.
		int itemHeight = (b - t - linePadding * (lineCount - 1) - topPadding
				* 2)
				/ lineCount;

		for (int i = 0; i < count; i++) {
			View convertView = getChildAt(i);

			if (convertView.getVisibility() != GONE) {
				int left;
				int top;
				int right;
				int bottom;

				// Child 7 with 5 per line lands in row 1, column 2. GONE children are skipped but
				// keep their slot, which leaves a gap.
				int lineNum = i / perLineCount;
				int pos = i % perLineCount;

				left = sidePadding + pos * itemWidth + pos * itemPadding;
				top = lineNum * itemHeight + topPadding + lineNum * linePadding;
				right = sidePadding + (pos + 1) * itemWidth + pos * itemPadding;
				bottom = topPadding + itemHeight * (lineNum + 1) + linePadding
						* lineNum;

				convertView.layout(left, top, right, bottom);
			}
		}
	}

	@Override
	public void addView(View view) {

		// Rejects a child once maxCount are present; only this one-argument overload is checked.
		if (getChildCount() == maxCount) {
			throw new IllegalStateException(
					"ServiceItemContainer can only hava" + maxCount + "child");
		}

		super.addView(view);
	}

	public void setItemAndLinePadding(int itemPadding, int linePadding) {
		this.itemPadding = itemPadding;
		// Also resets the side gap to the item gap.
		this.sidePadding = itemPadding;
		this.linePadding = linePadding;
	}

	public void setTopBottomPadding(int padding) {
		this.topPadding = padding;
	}

	public int getMaxCount() {
		return this.maxCount;
	}

	public int getPerLineCount() {
		return perLineCount;
	}

	/**
	 * Makes a single row of count items, because maxCount becomes equal to perLineCount.
	 */
	public void setSingleLineCount(int count) {
		perLineCount = count;
		maxCount = perLineCount;
	}

	public void setSidePadding(int padding) {
		this.sidePadding = padding;
	}

	public void setLine(int lineCount) {
		this.lineCount = lineCount;
	}

	public void setMaxAndPerLineCount(int maxCount, int perLineCount) {
		this.maxCount = maxCount;
		this.perLineCount = perLineCount;
	}
}
