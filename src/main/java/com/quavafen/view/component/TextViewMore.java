/*
 * A TextView that limits long text to two lines plus an expand icon, and each click toggles
 * between two lines and the full text. setText decides whether the text is too long by comparing
 * its measured width with twice the view's width. If it is, setText ellipsizes the text by hand,
 * shows a more icon near the bottom-right corner (turned upside down when expanded) and makes the
 * view clickable. While no width is known yet, the text is shown in full.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavafen.util.display.DensityUtils;
import com.quavafen.quavafen.R;

public class TextViewMore extends TextView implements View.OnClickListener {
	private CharSequence text;
	private Drawable moreIcon;
	private boolean ellipsized = false;
	private boolean expanded = false;

	public TextViewMore(Context context) {
		super(context);
	}

	public TextViewMore(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TextViewMore(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHasExpand(boolean has) {
		expanded = has;
	}

	public boolean getHasExpand() {
		return expanded;
	}

	@Override
	public void setText(CharSequence text, BufferType bt) {
		this.text = text;
		if (getRealWidth() > 0) {
			ellipsized = needShowMore(text);
			if (ellipsized) {
				moreIcon = getResources().getDrawable(R.drawable.more);
				moreIcon.setBounds(0, 0, moreIcon.getIntrinsicWidth(), moreIcon.getIntrinsicHeight());
				setOnClickListener(this);
				setClickable(true);
			} else {
				setClickable(false);
			}
			if (expanded) {
				setMaxLines(Integer.MAX_VALUE);
			} else {
				setMaxLines(2);
			}
		} else {
			setMaxLines(Integer.MAX_VALUE);// 容器宽度还没上边界时，不做任何处理
			ellipsized = false;
			setClickable(false);
		}
		if (ellipsized && !expanded) {
			// 手动处理ellipsize
			float width = getRealWidth() * 2 - DensityUtils.dip2px(36);
			super.setText(TextUtils.ellipsize(text, getPaint(), width, TextUtils.TruncateAt.END), bt);
		} else {
			super.setText(text, bt);
		}
	}

	private boolean needShowMore(CharSequence text) {
		// Text counts as long when its width on a single line exceeds two view widths.
		return text != null && getPaint().measureText(text.toString()) > getRealWidth() * 2;
	}

	private int getRealWidth() {
		int width = getWidth();
		// Before layout, getWidth returns 0, so a fixed layout width is used instead; wrap-content
		// and match-parent widths stay at 0.
		if (width <= 0) {
			ViewGroup.LayoutParams lp = getLayoutParams();
			if (lp != null && lp.width > 0) {
				width = lp.width;
			}
		}
		return width;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (moreIcon != null && ellipsized) {
			canvas.save();
			canvas.translate(getWidth() - moreIcon.getIntrinsicWidth() * 2, getHeight() - moreIcon.getIntrinsicHeight());
			canvas.rotate(expanded ? 180 : 0, moreIcon.getIntrinsicWidth() / 2, moreIcon.getIntrinsicHeight() / 2);
			moreIcon.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public void onClick(View v) {
		if (expanded) {
			setMaxLines(2);
			expanded = false;
		} else {
			setMaxLines(Integer.MAX_VALUE);
			expanded = true;
		}
		// Calls setText again with the stored original text so the ellipsizing matches the new
		// expanded state.
		setText(text);
	}

}
