/*
 * Draws, on its own canvas, a square image with one centred line of text beneath it, the pair
 * centred as a block in the view. The image is kept in its own field, with bounds of imageSize,
 * rather than shown as the image view's normal image. drawableStateChanged, verifyDrawable,
 * jumpDrawablesToCurrentState and invalidateDrawable are overridden so the image and an optional
 * text ColorStateList follow the view's states.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.quavafen.quavafen.R;

public class TextImageView extends IconImageView {
	private Drawable image;
	private String text;
	private int imageSize;// 图片的大小
	private int textSize;// 字体大小
	private int textColor;// 字体颜色
	private int imageTextPadding;// 图片和文字的间隔
	private ColorStateList textColorList;
	private Paint textPaint = new Paint();
	/**
	 * Line height used to place the text: descent minus ascent, rounded up, plus one pixel.
	 * initPaint and setTextSize keep it in step with textSize.
	 */
	private int textHeight;

	public TextImageView(Context context) {
		super(context);
		imageSize = getResources().getDimensionPixelSize(
				R.dimen.textiamgeview_imagesize);
		textColor = getResources().getColor(R.color.normal_text_color);
		textSize = getResources().getDimensionPixelSize(
				R.dimen.textimageview_textsize);
		imageTextPadding = getResources().getDimensionPixelSize(
				R.dimen.textimageview_padding);
		initPaint();
	}

	public TextImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.TextImageView);
		// Styleable indexes: 0 is image size, 1 text size, 2 colour list, 3 padding and 4 text.
		// The padding is read with getInt, so it is taken as a raw pixel count.
		imageSize = a.getDimensionPixelSize(0,
				getResources().getDimensionPixelSize(R.dimen.textiamgeview_imagesize));
		textColorList = a.getColorStateList(2);
		textSize = a.getDimensionPixelSize(1,getResources().getDimensionPixelSize(R.dimen.textimageview_textsize));
		imageTextPadding = a.getInt(3,0);
		text = a.getString(4);
		a.recycle();
		// The plain colour is only a starting value; initPaint lets a colour list, when one is
		// given, replace it with the colour for the current state.
		textColor = getResources().getColor(R.color.normal_text_color);
		initPaint();
	}

	private void initPaint() {
		updateTextColor();
		textPaint.setTextSize(textSize);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Example: an ascent of -11.1 and a descent of 2.9 give ceil(14.0) + 1 = 15 pixels.
		textHeight = (int) Math.ceil(fm.descent - fm.ascent) + 1;
		textPaint.setColor(textColor);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		image = drawable;
		if (image != null) {
			// Bounds are forced to an imageSize square whatever the drawable's own size; a null
			// drawable clears the field without requesting a redraw.
			image.setBounds(0, 0, imageSize, imageSize);
			invalidate();
		}
	}

	@Override
	public void setImageResource(int resId) {
		setImageDrawable(getResources().getDrawable(resId));
	}

	public void setImageSize(int size) {
		this.imageSize = size;
		if (image != null)
			image.setBounds(0, 0, size, size);
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setText(int res) {
		text = getResources().getString(res);
	}

	public void setTextSize(int size) {
		this.textSize = size;
		textPaint.setTextSize(size);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		textHeight = (int) Math.ceil(fm.descent - fm.ascent) + 1;
	}

	public void setTextColor(int color) {
		this.textColor = color;
		textPaint.setColor(color);
	}

	public void setTextColor(ColorStateList colorStateList) {
		if (colorStateList == null) {
			// A null list is rejected; set a plain colour through the int overload instead.
			throw new NullPointerException();
		}
		this.textColorList = colorStateList;
		updateTextColor();
	}

	private void updateTextColor() {

		boolean changed = false;
		if (null != this.textColorList) {
			int[] drawableState = getDrawableState();
			// A state with no entry in the list maps to 0, which is fully transparent.
			int colorForState = this.textColorList.getColorForState(drawableState, 0);

			if (colorForState != this.textColor) {
				this.textColor = colorForState;
				textPaint.setColor(colorForState);// 改变字体颜色
				changed = true;
			}

		}

		if (changed) {
			invalidate();
		}
	}

	public void setImageTextPadding(int padding) {
		this.imageTextPadding = padding;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (image != null) {
			// Image, padding and text are centred vertically as one block. Example: height 100,
			// image 40, padding 4 and text 15 give top = (100 - 59) / 2 = 20, with the text
			// baseline at 40 + 20 + 4 + 15 = 79.
			int top = (getHeight() - image.getBounds().height() - imageTextPadding - textHeight) / 2;
			int left = (getWidth() - image.getBounds().width()) / 2;
			int textBottom = image.getBounds().height() + top + imageTextPadding
					+ textHeight;
			canvas.save();
			canvas.translate(left, top);
			image.draw(canvas);
			canvas.restore();
			if (text != null)
				canvas.drawText(text, getWidth() / 2, textBottom, textPaint);// 绘制文字
			super.onDraw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Each press and release requests a redraw so the pressed-state colours appear.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			invalidate();
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (null != this.textColorList && this.textColorList.isStateful()) {
			updateTextColor();
		}
		final Drawable image = this.image;
		if (image != null && image.isStateful()) {
			image.setState(getDrawableState());
		}
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return image == who || super.verifyDrawable(who);
	}

	@Override
	public void jumpDrawablesToCurrentState() {
		super.jumpDrawablesToCurrentState();
		if (image != null)
			image.jumpToCurrentState();
	}

	@Override
	public void invalidateDrawable(Drawable drawable) {
		if (drawable == image) {
			invalidate();
		} else {
			super.invalidateDrawable(drawable);
		}
	}
}
