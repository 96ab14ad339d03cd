/*
 * Measures to the width its parent offers and a height that keeps the image's aspect ratio. The
 * image size is recorded when it is set through setImageSize, setImageBitmap, setImageResource or
 * an AnimationDrawable background (from its first frame). onMeasure falls back to the current
 * BitmapDrawable's bitmap when either dimension is still -1, the unknown value.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 宽度取测量宽度，高度按图片的宽高比计算。
 */
public class AdaptationImageView extends ImageView{

	private int imageHeight = -1;
	private int imageWidth = -1;

	private Context context;

	public AdaptationImageView(Context context) {
		this(context, null);
	}

	public AdaptationImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AdaptationImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public void setImageSize(int width, int height){
		this.imageWidth = width;
		this.imageHeight = height;
		invalidate();
	}

	@Override
	public void setBackgroundDrawable(Drawable background) {
		// Only a first frame that is a BitmapDrawable with an unrecycled bitmap supplies the size;
		// other backgrounds keep the previous values.
		if(background != null && background instanceof AnimationDrawable) {
			AnimationDrawable animationDrawable = (AnimationDrawable)background;
			if(animationDrawable.getNumberOfFrames() > 0) {
				Drawable frame = animationDrawable.getFrame(0);
				if(frame != null && frame instanceof BitmapDrawable) {
					Bitmap bmp = ((BitmapDrawable)frame).getBitmap();
					if(bmp != null && !bmp.isRecycled()){
						imageWidth = bmp.getWidth();
						imageHeight = bmp.getHeight();
					}
				}
			}
		}
	    super.setBackgroundDrawable(background);
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		if(bm != null && !bm.isRecycled()){
			imageWidth = bm.getWidth();
			imageHeight = bm.getHeight();
		}
		super.setImageBitmap(bm);
	}

	@Override
	public void setImageResource(int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inJustDecodeBounds fills only outWidth and outHeight without allocating the bitmap; a
		// resource that cannot be decoded as a bitmap leaves both at -1.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(),
				resId, options);
		imageHeight = options.outHeight;
		imageWidth = options.outWidth;
		super.setImageResource(resId);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec's size is used whatever its mode; super.onMeasure still runs, but its result is
		// replaced below.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (imageWidth == -1 || imageHeight == -1) {
			Drawable drawable = getDrawable();
			if(drawable != null && drawable instanceof BitmapDrawable) {
				Bitmap bmp = ((BitmapDrawable)drawable).getBitmap();
				if(bmp != null && !bmp.isRecycled()){
					imageWidth = bmp.getWidth();
					imageHeight = bmp.getHeight();
				}
			}
		}
		// For example, width 1080 and an 800x600 image give ratio 1.35 and height 810. If both
		// sizes are still -1, the two negatives cancel and the view is measured square.
		double ratio = (1.0 * width / imageWidth);
		int height = (int)(ratio * imageHeight);
		setMeasuredDimension(width, height);
	}
}
