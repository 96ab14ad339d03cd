/*
 * An editor page that holds a vertical list of OfferItemView rows plus an offer photo gallery, and
 * acts as the rows' callback. In edit type 4, or when unset (-1), it collects new offers:
 * setServiceType adds the first blank row and onAddItem appends more. In edit type 5, setData
 * loads existing offers and fillBean keeps only the ones the user marked wrong. validate and
 * fillBean walk the rows and branch on the same edit type, so setEditType should come before
 * setData and before rows are added. Picture handling is passed to the gallery.
 */
package com.quavafen.carlife.edit.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavafen.account.points.PointTipManager;
import com.quavafen.carlife.edit.bean.OfferOptionInfo;
import com.quavafen.carlife.edit.bean.ShopInfoBean;
import com.quavafen.carlife.type.CarlifeTypeNames;
import com.quavafen.carlife.util.ToastHelper;
import com.quavafen.quavafen.R;
import com.quavafen.view.component.AddMorePictureComp;

import java.util.ArrayList;

public class OfferListView extends ScrollView implements
		AddMoreItemCallback, AddshopEditor<ShopInfoBean>, PicturePicker {

	private LinearLayout container;
	/**
	 * -1 means no type has been set; fillBean treats it like type 4, and validate lets it pass.
	 */
	private int editType = -1;
	private AddMorePictureComp picGallery;
	private TextView deleteTip;
	private int serviceType;
	private TextView photoTitle;
	private LinearLayout photoLayout;
	private TextView pointTip;
	private TextView photoPointTip;

	public OfferListView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		inflate(getContext(), R.layout.carlife_addshop_offer_layout, this);
		container = (LinearLayout) findViewById(R.id.addshop_offer_container);
		picGallery = (AddMorePictureComp) findViewById(R.id.addshop_offer_gallery_gridview);
		picGallery.setEditType(4);
		deleteTip = (TextView) findViewById(R.id.addshop_offer_del_tip);
		photoTitle = (TextView) findViewById(R.id.addshop_offer_phont_title);
		photoLayout = (LinearLayout) findViewById(R.id.addshop_offer_photo_layout);
		pointTip = (TextView) findViewById(R.id.addshop_offer_point_tip);
		photoPointTip = (TextView) findViewById(R.id.addshop_offer_photo_point_tip);
	}

	@Override
	public void setEditType(int type) {
		editType = type;
		if (editType == 4) {
			deleteTip.setVisibility(View.GONE);
		} else if (editType == 5) {
			deleteTip.setVisibility(View.VISIBLE);
			photoLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAddItem() {
		addOfferRow();
	}

	@Override
	public void onItemChanged() {
	}

	@Override
	public void onRemoveItem(View itemView) {
		container.removeView(itemView);
	}

	private void addOfferRow() {
		// A new row is added only if the list is empty or the last row has text. For example, with
		// one blank row, a second add shows the toast instead. The cast assumes every child is an
		// OfferItemView.
		if (container.getChildCount() == 0
				|| !((OfferItemView) container.getChildAt(container
						.getChildCount() - 1)).getText().isEmpty()) {

			OfferItemView item = new OfferItemView(getContext(), this);
			// Rows added here take the list's edit type, unlike the first row added by
			// setServiceType.
			item.setEditType(editType);
			container.addView(item);
			item.setServiceType(serviceType);
			// scroll to bottom
			postDelayed(new Runnable() {

				@Override
				public void run() {
					// The scroll is delayed 200 ms so it runs after the new row has been laid out.
					fullScroll(FOCUS_DOWN);
				}
			}, 200);
		} else {
			// The toast asks the user to fill in the previous offer row first.
			Toast.makeText(getContext(), "请先填写上条优惠信息的内容", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean validate() {
		boolean pass = false;
		ArrayList<OfferOptionInfo> offerInfos = null;
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i) instanceof OfferItemView) {
				OfferItemView item = (OfferItemView) container.getChildAt(i);
				// In type 4, the first row that fails (and shows its own toast) stops the check
				// with false.
				if (editType == 4) {
					if (!item.validate()) {
						return false;
					}
				} else if (editType == 5) {
					// In type 5, rows are collected only to count those with a non-empty reason.
					if (offerInfos == null) {
						offerInfos = new ArrayList<OfferOptionInfo>();
					}
					OfferOptionInfo info = new OfferOptionInfo();
					item.fillBean(info);

					if (TextUtils.isEmpty(info.reason)) {
						continue;
					}
					offerInfos.add(info);
				}
			}
		}
		// For example, three rows with one marked give a list of size 1, which passes; with none
		// marked, a toast is shown and the check returns false. Other edit types pass here.
		if (editType == 5 && (offerInfos == null || offerInfos.isEmpty())) {
			ToastHelper.showOfferBugTip(getContext());
		} else {
			pass = true;
		}
		return pass;
	}

	@Override
	public void fillBean(ShopInfoBean bean) {
		// Every row is emitted with op 1. An existing offers list is cleared and reused rather
		// than replaced.
		if(editType == 4 || editType == -1) {
			if(bean.offers == null) {
				bean.offers = new ArrayList<OfferOptionInfo>();
			} else {
				bean.offers.clear();
			}
			
			for (int i = 0; i < container.getChildCount(); i++) {
				if (container.getChildAt(i) instanceof OfferItemView) {
					OfferItemView item = (OfferItemView) container
							.getChildAt(i);
					OfferOptionInfo info = new OfferOptionInfo();
					item.fillBean(info);
					bean.offers.add(info);
				}
			}
		} else if(editType == 5) {
			if(bean.offers == null) {
				bean.offers = new ArrayList<OfferOptionInfo>();
			} else {
				bean.offers.clear();
			}
			for (int i = 0; i < container.getChildCount(); i++) {
				if (container.getChildAt(i) instanceof OfferItemView) {
					OfferItemView item = (OfferItemView) container
							.getChildAt(i);
					OfferOptionInfo offerInfo = new OfferOptionInfo();
					item.fillBean(offerInfo);
					// Only rows the user marked with a reason (op 3) are kept.
					if (3 == offerInfo.op) {
						bean.offers.add(offerInfo);
					}
				}
			}
		}
	}

	@Override
	public void setData(ShopInfoBean bean) {
		// setData acts only in type 5 and only when offers exist; otherwise the blank row from
		// setServiceType stays.
		if (editType != 5) {
			return;
		}

		if(bean.offers == null) {
			return;
		}
		
		// Removes the blank row that setServiceType added.
		container.removeAllViews();
		for (OfferOptionInfo info : bean.offers) {
			OfferItemView item = new OfferItemView(getContext(), this);
			// Data is set before the edit type, so the text is in place before the field becomes
			// read-only.
			item.setData(info);
			item.setEditType(editType);
			container.addView(item);
		}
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
		picGallery.handleActivityResult(requestCode, data);
	}

	@Override
	public void setServiceType(int type) {
		serviceType = type;
		String typeName = CarlifeTypeNames.getTypeName(getContext(), serviceType);
		String title = getResources().getString(R.string.addshop_offer_photo_title, typeName);
		photoTitle.setText(title);
		// Each call adds another blank row, which keeps the row's default edit type 4.
		OfferItemView item = new OfferItemView(getContext(), this);
		item.setServiceType(serviceType);
		container.addView(item);
	}

	@Override
	public View getView() {
		return this;
	}
	
	@Override
	public int getPicType(){
		return PIC_TYPE_FOUR;
	}

	@Override
	public void setEditMode(boolean isUpdate) {
		// Update mode fills both tips; otherwise only the text tip is filled, with different
		// codes. Both use serviceType, so setServiceType should be called first.
		if (isUpdate) {
			String tipCode = PointTipManager.buildTipCode(true, 5, 3,
					serviceType);
			PointTipManager.getInstance().showTipFor(tipCode, pointTip);
			String photoTipCode = PointTipManager.buildTipCode(false, 5, 3,
					serviceType);
			PointTipManager.getInstance().showTipFor(photoTipCode,
					photoPointTip);
		} else {
			String tipCode = PointTipManager.buildTipCode(true, 6, 8,
					serviceType);
			PointTipManager.getInstance().showTipFor(tipCode, pointTip);
		}
	}
}
