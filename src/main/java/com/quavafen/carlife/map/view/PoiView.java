/*
 * Marker view for a map POI, built from a base image, a price text, a gift badge, a currency badge
 * and two remote images loaded with Universal Image Loader. Child views are looked up in
 * onFinishInflate, so the setters work only on an instance inflated from a layout. loadIcon masks
 * its image according to the selected flag, while loadBrand loads its image into an 18 dp square.
 */
package com.quavafen.carlife.map.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.quavafen.utils.graphics.BitmapMaskUtil;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.quavafen.R;

public class PoiView extends RelativeLayout {
	private ImageView iconImage;
	private ImageView baseImage;
	private ImageView giftImage;
	private ImageView brandImage;
	private ImageView rmbImage;
	private TextView priceText;
	
	/**
	 * Read by the mask processor when an icon is processed, so setIsSelected must be called before
	 * loadIcon for the matching mask.
	 */
	private boolean selected;
	
	private DisplayImageOptions iconOptions;
	private DisplayImageOptions brandOptions;
	private ImageLoader imageLoader;
	
	public PoiView(Context context) {
		super(context);
	}

	public PoiView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PoiView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		brandImage = (ImageView) findViewById(R.id.map_poi_brand);
		giftImage = (ImageView) findViewById(R.id.map_poi_gift);
		iconImage = (ImageView) findViewById(R.id.map_poi_icon);
		priceText = (TextView) findViewById(R.id.map_poi_price);
		// Narrows the price glyphs horizontally to 90 percent.
		priceText.setTextScaleX(0.9f);
		baseImage = (ImageView) findViewById(R.id.map_poi_base);
		rmbImage = (ImageView) findViewById(R.id.map_poi_rmb);
		
		imageLoader = ImageLoader.getInstance();
	}
	
	public void setIsSelected(boolean ss) {
		selected = ss;
	}
	
	public void setPrice(float price) {
		// Uses the float's default string form, e.g. 7.5f shows as "7.5" and 7f as "7.0".
		priceText.setText(String.valueOf(price));
	}
	
	public void setHasOffer(boolean v) {
		giftImage.setVisibility(v ? VISIBLE : GONE);
	}
	
	public void loadBrand(String brandUrl, ImageLoadingListener ill) {
		if (TextUtils.isEmpty(brandUrl)) {
			brandImage.setVisibility(GONE);
		} else {
			// Options are built on first use and reused for every later brand load on this view.
			if (iconOptions == null) {
				initIconOptions();
			}
			brandImage.setVisibility(VISIBLE);
			com.nostra13.universalimageloader.core.imageaware.SizedImageViewAware aw = new 
					com.nostra13.universalimageloader.core.imageaware.SizedImageViewAware(brandImage);
			// The wrapper is given an 18 dp square size, converted to pixels.
			aw.setHeight(DensityUtils.dip2px(18.0f));
			aw.setWidth(DensityUtils.dip2px(18.0f));
			imageLoader.displayImage(brandUrl, aw,
					iconOptions, ill);
		}
	}
	
	public void showRmb() {
		rmbImage.setVisibility(VISIBLE);
	}
	
	public void setBrand(Bitmap b) {
		if (b == null) {
			brandImage.setVisibility(GONE);
		} else {
			brandImage.setVisibility(VISIBLE);
			brandImage.setImageBitmap(b);
		}
	}
	
	public void setPriceSize(float size) {
		priceText.setTextSize(size);
	}
	
	private void initIconOptions() {
		// EXACTLY_STRETCHED scales the decoded bitmap to the target size, and results are cached
		// in memory and on disk.
		iconOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();
	}
	
	private void initBrandOptions() {
		// masks the loaded icon, using the selected mask while this view is selected
		BitmapProcessor bmp = new BitmapProcessor() {

			@Override
			public Bitmap process(Bitmap bitmap) {
				// Runs when the image is processed, so it uses the selected value current at that
				// moment.
				return BitmapMaskUtil.applyMask(bitmap, 
						selected ? getResources().getDrawable(R.drawable.map_brand_icon_mask_selceted)
								: getResources().getDrawable(R.drawable.map_brand_icon_mask));
			}
		
		};
		brandOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.postProcessor(bmp)
				.build();
	}
	
	public void loadIcon(String iconUrl, ImageLoadingListener ill) {
		if (TextUtils.isEmpty(iconUrl)) {
			iconImage.setVisibility(GONE);
		} else {
			// The masked options are created once, on the first non-empty icon URL.
			if (brandOptions == null) {
				initBrandOptions();
			}
			iconImage.setVisibility(VISIBLE);
			imageLoader.displayImage(iconUrl, 
					new com.nostra13.universalimageloader.core.imageaware.SizedImageViewAware(iconImage), 
					brandOptions, ill);
		}
	}
	
	public void setPoiBrandIcon(Bitmap bmp) {
		// A null bitmap leaves the current icon unchanged, whereas setBrand hides its view on
		// null.
		if (bmp != null) {
			iconImage.setImageBitmap(bmp);
		}
	}

	public void setTextSize(float size) {
		priceText.setTextSize(size);
	}
	
	public void setText(CharSequence txt) {
		priceText.setText(txt);
	}

	public void setPoiType(int resid) {
		baseImage.setImageResource(resid);
	}
	
	public void setTextColor(int argb) {
		priceText.setTextColor(argb);
	}
}
