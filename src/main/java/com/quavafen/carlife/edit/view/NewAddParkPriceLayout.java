/*
 * Runs the parking price panel, a price text field and one optional photo shown as a full-window
 * overlay. A photo is picked through ImageChooser on the Activity given by setActivity. The owner
 * forwards the result to handleActivityResult, and the photo is shown with Universal Image Loader
 * in place of the add-picture placeholder. Save writes the price text into the shared
 * ShopInfoBean, calls the Refreshable and hides the panel; close clears the input, asking first if
 * anything was entered. A tips overlay is inflated on first use, added to the window once, and
 * dismissed by a tap or a back press.
 */
package com.quavafen.carlife.edit.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.quavafen.carlife.edit.EditPanelUtil;
import com.quavafen.carlife.edit.bean.ShopInfoBean;
import com.quavafen.imagechoose.ImageChooser;
import com.quavafen.quavafen.R;
import com.quavafen.utils.DialogUtils;

import java.util.ArrayList;

public class NewAddParkPriceLayout extends ScrollView implements View.OnClickListener, ActivityResultHandler {

	private ShopInfoBean shopInfo;
	private ImageLoader imageLoader;
	private EditText priceEdit;
	private ImageView pictureView;
	private View addPicView;
	private View closeButton;
	private View saveButton;
	/**
	 * Tapping this area opens the image chooser.
	 */
	private View picLayout;
	private Refreshable listener;
	private Activity activity;
	private DisplayImageOptions displayOptions;
	private View showExampleButton;
	/**
	 * Stays null until the example button is first tapped.
	 */
	private View exampleLayout;

	public NewAddParkPriceLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		initImageLoader();
	}

	private void initImageLoader() {
		// A failed, empty or still-loading image shows the same placeholder drawable; results are
		// cached in memory and on disk, and EXIF orientation is applied.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.carlife_default_pic_list)
				.showImageForEmptyUri(R.drawable.carlife_default_pic_list)
				.showImageOnLoading(R.drawable.carlife_default_pic_list)
				.cacheInMemory(true).considerExifParams(true).cacheOnDisk(true).build();
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		priceEdit = (EditText) findViewById(R.id.addshop_park_new_price_edit);
		pictureView = (ImageView) findViewById(R.id.addpark_new_price_edit_pic);
		picLayout = findViewById(R.id.addpark_new_price_edit_pic_layout);
		addPicView = findViewById(R.id.addpark_new_price_edit_pic_add);
		closeButton = findViewById(R.id.addpark_new_price_close_bt);
		saveButton = findViewById(R.id.addpark_new_price_save_bt);
		showExampleButton = findViewById(R.id.addshop_park_new_price_show_example);
		saveButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		showExampleButton.setOnClickListener(this);
		picLayout.setOnClickListener(this);
		// Makes the panel root clickable, so taps on blank areas don't fall through to views
		// beneath the overlay.
		setOnClickListener(this);
	}

	@Override
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores both codes and relies on the owner to forward only picture results; data must
		// not be null, as setPic reads it straight away.
		setPic(data);
	}

	private void setPic(Intent picIntent) {
		ArrayList<String> iconPaths = picIntent.getStringArrayListExtra("key_select_image_paths");
		if (iconPaths == null || iconPaths.isEmpty()) {
			return;
		}
		// Only the first selected path is shown.
		String iconPath = iconPaths.get(0);
		// plain paths need a file:// scheme for the image loader
		if (ImageDownloader.Scheme.ofUri(iconPath) == ImageDownloader.Scheme.UNKNOWN) {
			iconPath = ImageDownloader.Scheme.FILE.wrap(iconPath);
		}
		// Swaps the add-picture placeholder for the preview, which is also the state close checks
		// to decide whether to confirm.
		addPicView.setVisibility(View.GONE);
		pictureView.setVisibility(View.VISIBLE);
		pictureView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageLoader.displayImage(iconPath, pictureView, displayOptions);
	}

	public void setShopInfo(ShopInfoBean shopInfo, Refreshable refreshView) {
		this.shopInfo = shopInfo;
		this.listener = refreshView;
	}

	@Override
	public void onClick(View v) {
		if (v == saveButton) {
			if (listener != null) {
				String priceText = priceEdit.getText().toString();
				shopInfo.priceAdd = priceText;
				listener.refresh();
			}
			EditPanelUtil.hidePanel(NewAddParkPriceLayout.this);
		} else if (v == closeButton) {
			// Counts as entered if there is price text or a preview is showing; the preview
			// becomes visible only through setPic.
			if (!priceEdit.getText().toString().isEmpty() || pictureView.getVisibility() != View.GONE) {
				DialogUtils.showNoticeDialog(getContext(), R.string.addshop_exit_notice,
											 new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						priceEdit.setText("");
						pictureView.setVisibility(GONE);
						addPicView.setVisibility(VISIBLE);
						EditPanelUtil.hidePanel(NewAddParkPriceLayout.this);
					}
				},
				null);
			} else {
				// With nothing to lose, clears and hides without asking.
				priceEdit.setText("");
				pictureView.setVisibility(GONE);
				addPicView.setVisibility(VISIBLE);
				EditPanelUtil.hidePanel(NewAddParkPriceLayout.this);
			}
		} else if (v == picLayout) {
			ImageChooser.chooseImage(activity, null, 1, 3);
		} else if (v == showExampleButton) {
			if (exampleLayout == null) {
				exampleLayout = inflate(getContext(), R.layout.carlife_addpark_newstyle_price_example, null);
				exampleLayout.setOnClickListener(this);
				ImageView imageView = (ImageView)exampleLayout.findViewById(cn.udesk.R.id.image);
                ImageLoader.getInstance().displayImage("http://img.parkapp.example/app/parking_lot_price_tips.webp",imageView);
			}
			// Added to the window only the first time; later taps just make it visible again.
			if (exampleLayout.getParent() == null) {
				activity.getWindow().addContentView(exampleLayout,
						new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
								FrameLayout.LayoutParams.MATCH_PARENT));
			}
			exampleLayout.setVisibility(View.VISIBLE);
		} else if (v == exampleLayout) {
			// The overlay hides itself when tapped, because it is registered with this same
			// listener.
			exampleLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Closes the example overlay before the panel, one per back press, and returns false when
	 * neither is open so the caller can go on handling the press.
	 */
	public boolean handleBackPress() {
		if (exampleLayout != null && exampleLayout.getVisibility() == View.VISIBLE) {
			exampleLayout.setVisibility(View.GONE);
			return true;
		} else if (getVisibility() == View.VISIBLE) {
			EditPanelUtil.hidePanel(NewAddParkPriceLayout.this);
			return true;
		} else {
			return false;
		}
	}

}
