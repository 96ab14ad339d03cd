/*
 * Builds a scrollable form section that collects a price as text and, optionally, one picture, and
 * can show a full-screen example overlay. initView inflates the layout and wires click listeners.
 * Tapping the picture area opens the image chooser from the activity given through setActivity, so
 * that call must come before any click. The host forwards its result to handleActivityResult,
 * which hides the add placeholder and shows the first chosen path. validate accepts either a price
 * or a picture. fillBean copies only the price, while the chosen paths are read through
 * getIconPathList.
 */
package com.quavafen.carlife.edit.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.quavafen.carlife.edit.bean.ShopInfoBean;
import com.quavafen.imagechoose.ImageChooser;
import com.quavafen.quavafen.R;

import java.util.ArrayList;

public class PriceReportView extends ScrollView implements View.OnClickListener, AddshopFormItem<ShopInfoBean>, PicturePicker {


	private EditText priceEdit;
	private ImageView picView;
	private View picLayout;
	private View picAddView;
	private Activity activity;

	private ArrayList<String> picPaths;

	private DisplayImageOptions displayOptions;

	private ImageLoader imageLoader;
	private View exampleButton;

	private View exampleView;

	public PriceReportView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		// The same placeholder drawable is shown while loading, on failure and for an empty URI;
		// results are cached in memory and on disk, and EXIF orientation is applied.
		displayOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.carlife_default_pic_list).showImageForEmptyUri(R.drawable.carlife_default_pic_list)
				.showImageOnLoading(R.drawable.carlife_default_pic_list).cacheInMemory(true).considerExifParams(true).cacheOnDisk(true).build();
		imageLoader = ImageLoader.getInstance();

		// Inflating with this as the root attaches the layout's children directly to this
		// ScrollView, which is why the findViewById calls below can find them.
		inflate(getContext(), R.layout.carlife_addpark_newstyle_report_price, this);
		priceEdit = (EditText) findViewById(R.id.addshop_park_new_price_edit);
		picView = (ImageView) findViewById(R.id.addpark_new_price_edit_pic);
		picLayout = findViewById(R.id.addpark_new_price_edit_pic_layout);
		picAddView = findViewById(R.id.addpark_new_price_edit_pic_add);

		exampleButton = findViewById(R.id.addshop_park_new_price_show_example);


		exampleButton.setOnClickListener(this);
		picLayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		if(view == picLayout){
			// The activity comes from setActivity; the chooser's result returns through the host
			// activity, which must pass it on to handleActivityResult.
			ImageChooser.chooseImage(activity,null,1, 3);
		}else if(view == exampleButton){
			// The overlay is inflated only once and then reused; later taps only attach it again
			// or show it again.
			if(exampleView == null){
				exampleView = inflate(getContext(), R.layout.carlife_addpark_newstyle_price_example, null);
				// The overlay listens to its own clicks, so a tap anywhere on it reaches the last
				// branch and hides it.
				exampleView.setOnClickListener(this);
				ImageView exampleImage = (ImageView) exampleView.findViewById(cn.udesk.R.id.image);
				ImageLoader.getInstance().displayImage("http://img.shopapp.example/app/parking_lot_price_tips.webp",exampleImage);
			}

			// The overlay is added to the window only while it has no parent, so repeated taps
			// never attach it twice; -1, -1 means MATCH_PARENT in both directions.
			if(exampleView.getParent() == null){
				activity.getWindow().addContentView(exampleView,new FrameLayout.LayoutParams(-1, -1));
			}

			exampleView.setVisibility(VISIBLE);
		}else if(view == exampleView){
			exampleView.setVisibility(GONE);
		}
	}

	@Override
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 103){
			picAddView.setVisibility(GONE);
			setPic(data);
		}
	}

	private void setPic(Intent data){
  		// Replaces any earlier selection; getIconPathList returns this same list.
  		picPaths = data.getStringArrayListExtra("key_select_image_paths");
		if (picPaths != null && !picPaths.isEmpty()) {
			// Only the first chosen path is displayed.
			String path = picPaths.get(0);
			// paths without a scheme are local files
			if (ImageDownloader.Scheme.ofUri(path) == ImageDownloader.Scheme.UNKNOWN) {
				path = ImageDownloader.Scheme.FILE.wrap(path);
			}
			picView.setVisibility(VISIBLE);
			picView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageLoader.displayImage(path, picView, displayOptions);
		}
	}

	@Override
	public void setData(ShopInfoBean bean) {

	}
	@Override
	public ArrayList<String> getIconPathList() {
		return picPaths;
	}

	@Override
	public void restoreState(Bundle savedInstanceState) {

	}

	@Override
	public void saveState(Bundle outState) {

	}

	@Override
	public int getPicType() {
		return 3;
	}

	@Override
	public boolean validate() {
		// Passes when the price text is non-empty or at least one picture was chosen;
		// whitespace-only text counts as non-empty.
		return !priceEdit.getText().toString().isEmpty() || (picPaths != null && !picPaths.isEmpty());
	}

	@Override
	public void fillBean(ShopInfoBean bean) {
		// Only the price is written here; the picture paths are read separately through
		// getIconPathList.
		bean.priceAdd = priceEdit.getText().toString();
	}
}
