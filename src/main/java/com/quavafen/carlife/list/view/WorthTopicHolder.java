/*
 * Inflates and fills one topic row: title, date, optional content text and a full-width banner
 * image. The constructor builds shared image options, computes the banner height, stores parent
 * and then inflates, in that order because inflateViews reads parent and imageHeight. It sets
 * itself as the root view's tag so a list adapter can recover it from a recycled row, and bind is
 * then called for each topic shown.
 */
package com.quavafen.carlife.list.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.quavafen.R;
import com.quavafen.utils.ImageUrlUtils;
import com.quavafen.worth.main.model.WorthTopicData;

/**
 * @description 快报项
 */
public class WorthTopicHolder{

	private Context context;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
    private int imageHeight;
	
	private View rootView;
	private TextView titleView;
	private TextView dateView;
	private TextView contentView;
	private ImageView imageView;
	
	private ViewGroup parent;
	public WorthTopicHolder(Context context, ViewGroup parent) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		// The same default picture shows while loading, on failure and for an empty URL; loaded
		// images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.worth_main_topic_default_pic)
		.showImageForEmptyUri(R.drawable.worth_main_topic_default_pic)
		.showImageOnLoading(R.drawable.worth_main_topic_default_pic)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
        imageLoader = ImageLoader.getInstance();
		// Height is the screen width divided by a fixed factor: a 1080-pixel-wide screen gives
		// (int)(1080 / 2.5714285) = 420 pixels.
		imageHeight = (int)(DensityUtils.screenWidth / 2.5714285f);
		this.parent = parent;
		
		inflateViews();
		rootView.setTag(this);
	}

	private void inflateViews() {
		rootView = inflater.inflate(R.layout.worth_tag_topc_item_layout, parent, false);
		titleView = (TextView) rootView.findViewById(R.id.worth_tag_topic_title);
		dateView = (TextView) rootView.findViewById(R.id.worth_tag_topic_date);
        contentView = (TextView) rootView.findViewById(R.id.worth_tag_topic_content);
		imageView = (ImageView) rootView.findViewById(R.id.worth_tag_topic_img);

        // The height is set on the inflated layout params before layout, so every row's image area
        // has the same fixed height whatever image arrives.
        imageView.getLayoutParams().height = imageHeight;
	}
	
	public void bind(WorthTopicData topic) {
		titleView.setText(topic.getTitle());
		dateView.setText(topic.getDate());
		
		// Empty or null content collapses the text view with GONE so it takes no space, and a
		// reused row that previously hid it is made VISIBLE again.
		if (!TextUtils.isEmpty(topic.getContent())) {
            contentView.setText(topic.getContent());
            contentView.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.GONE);
        }

        int imageWidth = DensityUtils.screenWidth;
        // The image is requested at the full screen width by the computed height, matching the
        // size given to the image view.
        String imgUrl = ImageUrlUtils.getWebpUrl(imageWidth, imageHeight, topic.getImageUrl());
        imageLoader.displayImage(imgUrl, imageView, options);
	}
	
	public View getRootView(){
		return rootView;
	}
}
