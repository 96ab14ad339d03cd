/*
 * Builds and binds the small-image list row: the constructor prepares load options, inflates the
 * small-image layout and sets this holder as the root view's tag so getView can reuse it. bindData
 * fills the shared text through the base class and shows only the first brandIds URL.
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

public class OneSmallImageHolder extends BaseItemHolder {

	private DisplayImageOptions imageOptions;
	
	public OneSmallImageHolder(ViewGroup parent){
		BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inPreferredConfig = Bitmap.Config.RGB_565;
        
        // resetViewBeforeLoading clears a recycled ImageView before the new load, and a 500 ms
        // fade-in runs as each bitmap appears; images are cached in memory and on disk.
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
				R.layout.info_list_1s_image_item, parent, false);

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
			// INVISIBLE, unlike GONE in the one-image row, keeps the image's space, so rows with
			// and without a picture share one layout.
			imageView.setVisibility(View.INVISIBLE);
		}
	}

}
