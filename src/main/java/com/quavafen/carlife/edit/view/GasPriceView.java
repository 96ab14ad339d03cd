/*
 * Edits a gas station's fuel prices, with one row per fuel grade read from app start config, plus
 * a gallery that holds one picture. setData must come first: it keeps the bean's gasPrices list
 * and builds the rows, filling each with its matching stored price. fillBean clears that same list
 * instance and refills it from the rows, keeping only nonzero prices keyed by each row's tag.
 * Activity results, state save and restore, and picture paths are all passed to the gallery.
 */
package com.quavafen.carlife.edit.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavafen.account.points.PointTipManager;
import com.quavafen.carlife.edit.bean.GasConfigBean;
import com.quavafen.carlife.edit.bean.GasStationPriceBean;
import com.quavafen.carlife.edit.bean.ShopInfoBean;
import com.quavafen.constants.config.AppStartConfig;
import com.quavafen.quavafen.R;
import com.quavafen.view.component.AddMorePictureComp;

import java.util.ArrayList;

public class GasPriceView extends ScrollView implements View.OnClickListener, 
	AddshopEditor<ShopInfoBean>, PicturePicker {

	private LinearLayout container;
	private AddMorePictureComp picGallery;
	private ArrayList<GasStationPriceBean> priceList;
	private TextView pointTip;
	private TextView photoPointTip;
	private int index = -1;

	public GasPriceView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		inflate(getContext(), R.layout.carlife_addshop_gasprice_layout, this);
		container = (LinearLayout) findViewById(R.id.addshop_gasprice_container);
		picGallery = (AddMorePictureComp) findViewById(R.id.addshop_gasprice_gallery_gridview);
		picGallery.setEditType(3);
		// The gallery accepts at most one picture.
		picGallery.setMaxCount(1);
		pointTip = (TextView) findViewById(R.id.addshop_gasprice_point_tip);
		// The two tip codes differ only in the first flag: one fills the price tip and the other
		// fills the photo tip.
		String tipCode = PointTipManager.buildTipCode(true, 5, 2, 4);
		PointTipManager.getInstance().showTipFor(tipCode, pointTip);
		photoPointTip = (TextView) findViewById(R.id.addshop_gasprice_photo_point_tip);
		String photoTipCode = PointTipManager.buildTipCode(false, 5, 2, 4);
		PointTipManager.getInstance().showTipFor(photoTipCode, photoPointTip);
	}

	/**
	 * Always passes, so no price is required.
	 */
	@Override
	public boolean validate() {
		return true;
	}

	private void addPriceItems() {
		// Configs are loaded on every call, and rows are appended without clearing the container,
		// so each setData call adds a full set of rows.
		ArrayList<GasConfigBean> configs = AppStartConfig.getInstance(getContext())
				.getConfigStore().loadGasConfigs();
		for (int i = 0; i < configs.size(); i++) {
			GasConfigBean config = configs.get(i);
			GasPriceItemView item = new GasPriceItemView(getContext());
			GasStationPriceBean priceBean = findPrice(config);
			
			String price = null;
			// A stored price of 0 counts as unset, so the field is left empty instead of showing
			// "0.0".
			if(priceBean != null && priceBean.price != 0) {
				price = String.valueOf(priceBean.price);
			}

			item.setPrice(price);
			
			// Label backgrounds cycle through the five colors by position. For example, the config
			// at index 6 gets 6 % 5 = 1, the yellow label.
			item.setLabel(config.value, i % item.labelColors.length);
			// The tag holds the config key, which fillBean reads back as the price key.
			item.setTag(config.key);
			container.addView(item);
		}
	}

	private GasStationPriceBean findPrice(GasConfigBean config) {
		// Linear search by key; priceList must already be set by setData, and the first match
		// wins.
		for (GasStationPriceBean priceBean : priceList) {
			if (priceBean.key.equals(config.key)) {
				return priceBean;
			}
		}
		return null;
	}

	@Override
	public void fillBean(ShopInfoBean bean) {
		// Writes into the list kept from setData, not into the bean argument, so the result
		// reaches a bean only through that shared list instance.
		priceList.clear();
		for (int i = 0; i < container.getChildCount(); i++) {
			if(container.getChildAt(i) instanceof GasPriceItemView) {
				GasPriceItemView item = (GasPriceItemView) container.getChildAt(i);
				float price = item.readPrice();
				// A zero comes from an empty or unparsable field (see readPrice), so such rows are
				// left out.
				if(price != 0) {
					GasStationPriceBean priceBean = new GasStationPriceBean();
					priceBean.key = (String)item.getTag();
					priceBean.price = price;
					priceList.add(priceBean);
				}
				
			}
		}
	}

	@Override
	public void setData(ShopInfoBean bean) {
		priceList = bean.gasPrices;
		addPriceItems();
	}

	/**
	 * One fuel grade row: a colored label with the grade name and a price text field.
	 */
	private class GasPriceItemView extends LinearLayout {

		private TextView labelView;
		private TextView priceEdit;
		private int[] labelColors = new int[] {
				R.drawable.addshop_gasprice_lable_red,
				R.drawable.addshop_gasprice_lable_yellow,
				R.drawable.addshop_gasprice_lable_green,
				R.drawable.addshop_gasprice_lable_blue,
				R.drawable.addshop_gasprice_lable_purple };

		public GasPriceItemView(Context context) {
			super(context);
			initViews();
		}

		private void initViews() {
			inflate(getContext(), R.layout.carlife_addshop_gasprice_item_layout,
					this);
			labelView = (TextView) findViewById(R.id.addshop_gasprice_lable);
			priceEdit = (TextView) findViewById(R.id.addshop_gasprice_edit);
		}

		private void setLabel(String label, int color) {
			labelView.setText(label);
			labelView.setBackgroundResource(labelColors[color]);
		}

		private void setPrice(String price) {
			priceEdit.setText(price);
		}

		/**
		 * Any parse failure, such as empty text or "abc", gives 0f, while "7.5" gives 7.5f. The
		 * caller unboxes the result into a float.
		 */
		private Float readPrice() {
			Float price;
			try {
				price = Float.valueOf(priceEdit.getText().toString());
			} catch (Exception e) {
				price = 0f;
			}
			return price;
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void setActivity(Activity activity) {
		picGallery.setActivityForDefaultAdd(activity);
	}

	@Override
	public ArrayList<String> getIconPathList() {
		return picGallery.getIconPathList();
	}

	@Override
	public void restoreState(Bundle inState) {
		picGallery.restoreState(inState);
	}

	@Override
	public void saveState(Bundle outState) {
		picGallery.saveState(outState);
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		// resultCode is not checked here; the gallery decides from requestCode and data alone.
		picGallery.handleActivityResult(requestCode, data);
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
	public int getPicType(){
		return PIC_TYPE_THREE;
	}

	@Override
	public void setEditMode(boolean isUpdate) {
	}
}
