/*
 * Builds and binds a list row with one image. The constructor sets up image-loading options,
 * inflates the row layout and tags the root view with this holder so the adapter can take it back
 * from convertView. bindData lets the base class fill the text views, then loads the first URL
 * from brandIds or hides the image.
 */
package com.quavafen.carlife.list.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.carlife.list.product.ProductQuery;
import com.quavafen.quavafen.R;

import java.util.ArrayList;

public class OneImageHolder extends BaseItemHolder {

	private DisplayImageOptions imageOptions;
	
	public OneImageHolder(ViewGroup parent){
		BitmapFactory.Options ops = new BitmapFactory.Options();
        // RGB_565 decodes at two bytes per pixel instead of four, halving bitmap memory for list
        // thumbnails.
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

		// attachToRoot is false, so the parent's layout params apply while the AdapterView adds
		// the view itself.
		itemView = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.info_list_1l_image_item, parent, false);

		titleView = (TextView) itemView.findViewById(cn.udesk.R.id.title);
		imageView = (ImageView) itemView.findViewById(cn.udesk.R.id.image);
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
			imageView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(imgs.get(0), imageView, imageOptions);
		} else {
			// GONE removes the image's space, so a row without URLs lays out as text only.
			imageView.setVisibility(View.GONE);
		}
	}

}
