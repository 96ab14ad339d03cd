/*
 * Shows the shop's chosen 4S car brands as a list of rows and lets the user pick them again
 * through the brand chooser activity. setData takes the brand list from the bean and draws it. The
 * edit button starts the chooser with request code 109 and passes the current list.
 * handleActivityResult then replaces the list with the returned one and redraws. setActivity must
 * be called before a click or validate, since both use the stored activity. validate requires at
 * least one brand, and fillBean copies the brand ids into the bean.
 */
package com.quavafen.carlife.edit.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.carlife.carchoose.CarBrandChooseListActivity;
import com.quavafen.carlife.edit.bean.Car4SBrandBean;
import com.quavafen.carlife.edit.bean.ShopInfoBean;
import com.quavafen.carlife.util.ToastHelper;
import com.quavafen.quavafen.R;

import java.util.ArrayList;

public class Brand4sView extends ScrollView implements View.OnClickListener, ActivityResultHandler,
		AddshopEditor<ShopInfoBean> {

	private TextView editButton;
	private LinearLayout brandContainer;
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;
	private Activity activity;
	private ArrayList<Car4SBrandBean> brands;

	public Brand4sView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		imageLoader = ImageLoader.getInstance();
		inflate(getContext(), R.layout.carlife_addshop_4sbrand_layout, this);
		editButton = (TextView) findViewById(R.id.addshop_4s_edit_bt);
		brandContainer = (LinearLayout) findViewById(R.id.addshop_4sbrand_container);
		editButton.setOnClickListener(this);
	}

	@Override
	public boolean validate() {
		boolean pass = true;
		if (brands == null || brands.isEmpty()) {
			ToastHelper.show4sBrandTip(activity);
			pass = false;
		}
		return pass;
	}

	@Override
	public void fillBean(ShopInfoBean bean) {
		// Builds a fresh id list on each call and iterates brands directly, so it expects validate
		// to have passed first and brands to be non-null.
		bean.brandIds = new ArrayList<Long>();
		for (Car4SBrandBean brand : brands) {
			bean.brandIds.add(brand.id);
		}
	}

	@Override
	public void setData(ShopInfoBean bean) {
		brands = bean.car4sBrands;
		showBrands();
	}

	@Override
	public void onClick(View v) {
		if (v == editButton) {
			// The current picks are passed along only when a list exists, so the chooser can start
			// from them.
			Intent it = new Intent(activity, CarBrandChooseListActivity.class);
			if (brands != null) {
				it.putParcelableArrayListExtra(
						"already_choosed_brands",
						brands);
			}
			// Request code 109 must match the check in handleActivityResult, or the chosen brands
			// are never read back.
			activity.startActivityForResult(it,
					109);
		}
	}

	public void showBrands() {
		// Clearing first lets a new pick redraw the list instead of appending duplicate rows.
		brandContainer.removeAllViews();
		for (Car4SBrandBean brand : brands) {
			// Each row is inflated without a parent and then added by hand, one row per brand in
			// list order.
			View view = inflate(getContext(),
					R.layout.carchoose_brand_list_item, null);
			TextView label = (TextView) view.findViewById(R.id.car_brand_name);
			ImageView icon = (ImageView) view.findViewById(R.id.car_brand_icon);

			label.setText(brand.name);
			imageLoader.displayImage(brand.url, icon, displayOptions);
			brandContainer.addView(view);
		}
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Cancelled results, and results for other request codes, leave the current brands
		// unchanged.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == 109) {
			brands = data
					.getParcelableArrayListExtra("choosed_brands");
			showBrands();
		}
	}

	@Override
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void setEditType(int type) {
	}

	@Override
	public void setServiceType(int type) {
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void setEditMode(boolean isUpdate) {
	}
}
