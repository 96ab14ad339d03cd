/*
 * Builds and binds a list row with three image slots. The constructor prepares load options,
 * inflates the layout, finds the three ImageViews and tags the root view with this holder.
 * bindData fills the shared text through the base class, then maps brandIds entries 0, 1 and 2
 * onto the slots in order, clearing each slot that has no URL.
 */
package com.quavafen.carlife.list.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.carlife.list.product.ProductQuery;
import com.quavafen.quavafen.R;

import java.util.ArrayList;

public class ThreeImageHolder extends BaseItemHolder {

	private DisplayImageOptions imageOptions;	
	private ImageView secondImage;
	private ImageView thirdImage;
	
	public ThreeImageHolder(ViewGroup parent){
		BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inPreferredConfig = Bitmap.Config.RGB_565;
        
        imageOptions = new DisplayImageOptions.Builder()
        .showImageOnFail(R.drawable.worth_main_topic_default_pic)
        .showImageForEmptyUri(R.drawable.worth_main_topic_default_pic).resetViewBeforeLoading(true)
        .decodingOptions(ops)
        .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(500))
        .cacheInMemory(true).cacheOnDisk(true).build();
        
		inflateItem(parent);
		itemView.setTag(this);
	}
	
	private void inflateItem(ViewGroup parent) {

		itemView = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.info_list_3s_image_item, parent, false);

		titleView = (TextView) itemView.findViewById(cn.udesk.R.id.title);
		// The first slot goes into the inherited imageView field; secondImage and thirdImage exist
		// only in this class.
		imageView = (ImageView) itemView.findViewById(R.id.image1);
		secondImage = (ImageView) itemView.findViewById(R.id.image2);
		thirdImage = (ImageView) itemView.findViewById(R.id.image3);
		tagView = (TextView) itemView.findViewById(R.id.tag);
		sourceView = (TextView) itemView.findViewById(R.id.source);
		timeView = (TextView) itemView.findViewById(cn.udesk.R.id.time);
		countView = (TextView) itemView.findViewById(R.id.count);
	}
	
	@Override
	public void bindData(ProductQuery data) {
		super.bindData(data);
		ArrayList<String> imgs = data.getBrandIds();
		if (imgs != null && imgs.size() > 0) {
			ImageLoader.getInstance().displayImage(imgs.get(0), imageView, imageOptions);
		} else {
			// Cancelling first stops a load started for the previous item from landing in this
			// recycled slot after it has been cleared.
			ImageLoader.getInstance().cancelDisplayTask(imageView);
			imageView.setImageDrawable(null);
		}
		
		// For example, with two URLs the first two slots load indices 0 and 1, while this check
		// fails for the third slot, which is cancelled and emptied. Every slot stays visible
		// either way.
		if (imgs != null && imgs.size() > 1) {
			ImageLoader.getInstance().displayImage(imgs.get(1), secondImage, imageOptions);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(secondImage);
			secondImage.setImageDrawable(null);
		}
		if (imgs != null && imgs.size() > 2) {
			ImageLoader.getInstance().displayImage(imgs.get(2), thirdImage, imageOptions);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(thirdImage);
			thirdImage.setImageDrawable(null);
		}
	}

}
