/*
 * Supplies one page per image to a PagerAdapter, creating a fresh ImageView for each page and
 * loading the image's path through the shared image loader. instantiateItem adds the view and
 * returns it as the page key, isViewFromObject matches by identity, and destroyItem clears and
 * removes that same view. Unlike the bucket adapter's options, these honour EXIF orientation.
 */
package com.quavafen.imagechoose;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quavafen.quavafen.R;

import java.util.ArrayList;

public class ImageChoosePagerAdapter extends PagerAdapter {

	private ArrayList<ImageInfo> images;

	private Context context;
	private DisplayImageOptions imageOptions;

	private final boolean selectable = false;
	private final String tag = "ImageChoosePagerAdapter";

	public ImageChoosePagerAdapter(Context context) {
		super();
		this.context = context;
		imageOptions = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.carlife_default_pic_list)
			.showImageForEmptyUri(R.drawable.carlife_default_pic_list)
			.showImageOnLoading(R.drawable.carlife_default_pic_list)
			.cacheInMemory(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.considerExifParams(true).build();
	}

	@Override
	public int getCount() {
		return (images != null) ? images.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View itemView = null;

		ImageInfo info = images.get(position);
		// No view reuse: each page gets a new ImageView that lives until destroyItem.
		ImageView imageView = new ImageView(context);
		container.addView(imageView);
		ImageLoader.getInstance()
			.displayImage(info.getPath(), imageView, imageOptions);

		itemView = imageView;

		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		ImageView imageView = (ImageView) object;
		// The drawable is dropped before removal so the detached view no longer references the
		// loaded bitmap.
		imageView.setImageDrawable(null);
		container.removeView(imageView);
	}

	public ArrayList<ImageInfo> getImages() {
		return images;
	}

	public void setImages(ArrayList<ImageInfo> images) {
		this.images = images;
	}

}
