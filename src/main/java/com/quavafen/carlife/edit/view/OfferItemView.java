/*
 * One row of the offer editor: a text field, an action button and a reason icon. In edit type 4
 * the field is editable, validate requires text, and fillBean emits op 1 with that text. In edit
 * type 5 the field is read-only, and tapping the row, field or button opens a dialog to choose why
 * the offer is wrong. The choice is stored in offerInfo with op 3, the button and text turn gray,
 * and fillBean copies offerInfo out. setData seeds offerInfo from an existing offer.
 */
package com.quavafen.carlife.edit.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavafen.carlife.edit.bean.OfferOptionInfo;
import com.quavafen.carlife.type.CarlifeTypeNames;
import com.quavafen.carlife.util.ToastHelper;
import com.quavafen.quavafen.R;

public class OfferItemView extends RelativeLayout implements
		View.OnClickListener, AddshopFormItem<OfferOptionInfo> {

	private ImageView actionButton;
	private EditText valueEdit;
	private AddMoreItemCallback callback;
	/**
	 * Defaults to the adding mode, so rows that never get setEditType behave as new offers.
	 */
	private int editType = 4;
	private OfferOptionInfo offerInfo = new OfferOptionInfo(); // only valid for
																// update offer
	private ImageView reasonIcon; // reason icon

	public OfferItemView(Context context, AddMoreItemCallback callback) {
		super(context);
		setAddMoreItemCallback(callback);
		initViews();
	}

	private void initViews() {
		inflate(getContext(), R.layout.carlife_addshop_offer_item_layout, this);
		actionButton = (ImageView) findViewById(R.id.addshop_offer_bt);
		valueEdit = (EditText) findViewById(R.id.addshop_offer_edit);

		actionButton.setOnClickListener(this);
		valueEdit.setOnClickListener(this);
		reasonIcon = (ImageView) findViewById(R.id.addshop_offer_del_reason);
	}

	@Override
	public void onClick(View v) {
		// In any other edit type, clicks do nothing.
		if (editType == 5) {
			showReasonDialog();
		}
	}
	
	public String getText() {
		return valueEdit.getText().toString();
	}
	
	private void setAddMoreItemCallback(AddMoreItemCallback callback) {
		this.callback = callback;
	}

	private void showReasonDialog() {
		// The order of these four options matches switch cases 0 to 3 below.
		final String[] array = new String[] { getContext().getString(R.string.addinfo_offer_old),
				getContext().getString(R.string.addinfo_offer_notexist),
				getContext().getString(R.string.addinfo_offer_not_pair),
				getContext().getString(R.string.other) };

		new AlertDialog.Builder(getContext())
				.setTitle(R.string.addinfo_choose_offet_error_reason)
				.setItems(array, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String reason = null;
						// The last option opens the free-text dialog and returns early, so nothing
						// is marked unless that dialog is confirmed.
						switch (which) {
						case 0:
							reasonIcon
									.setBackgroundResource(R.drawable.addshop_offer_outdate);
							reason = array[which];
							break;
						case 1:
							reasonIcon
									.setBackgroundResource(R.drawable.addshop_offer_noexist);
							reason = array[which];
							break;
						case 2:
							reasonIcon
									.setBackgroundResource(R.drawable.addshop_offer_notright);
							reason = array[which];
							break;
						case 3:
							showCustomReasonDialog();
							return;
						}
						// Only the button stops taking clicks; the field and row still open the
						// dialog, and a new choice overwrites the stored reason.
						actionButton.setClickable(false);
						actionButton
								.setImageResource(R.drawable.addshop_offer_del_icon_gray);
						offerInfo.reason = reason;
						// Op 3 is the value OfferListView.fillBean keeps in edit type 5.
						offerInfo.op = 3;
						offerInfo.content = valueEdit.getText().toString();
						valueEdit.setTextColor(getResources().getColor(R.color.auxiliary_hint_color));
					}
				}).show();
	}
	
	private void showCustomReasonDialog() {
		// Cancel leaves the row unmarked. Confirming empty text stores an empty reason, which
		// OfferListView.validate skips.
		final EditText et = new EditText(getContext());
		new AlertDialog.Builder(getContext())
				.setTitle(R.string.addinfo_choose_offet_error_custom_reason)
				.setView(et)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								reasonIcon
										.setBackgroundResource(R.drawable.addshop_offer_other);
								actionButton.setClickable(false);
								actionButton
										.setImageResource(R.drawable.addshop_offer_del_icon_gray);
								offerInfo.reason = et.getText().toString();
								offerInfo.op = 3;
								offerInfo.content = valueEdit.getText().toString();
								valueEdit.setTextColor(getResources().getColor(R.color.auxiliary_hint_color));
							}
						}).setNegativeButton(R.string.cancel, null).show();
	}

	@Override
	public boolean validate() {
		boolean pass = true;
		// Type 5 always passes here; the list checks that at least one row got a reason.
		if (editType == 5) {
			// do nothing
		} else if (editType == 4) {
			if (valueEdit.getText().toString().isEmpty()) {
				ToastHelper.showOfferTip(getContext());
				pass = false;
			}
		}
		return pass;
	}

	@Override
	public void fillBean(OfferOptionInfo info) {
		// In any other edit type the info is left untouched.
		if (editType == 5) {
			info.copyFrom(offerInfo);
		} else if (editType == 4) {
			info.op = 1;
			info.content = valueEdit.getText().toString();
		}
	}

	@Override
	public void setData(OfferOptionInfo info) {
		offerInfo.copyFrom(info);
		valueEdit.setText(offerInfo.content);
	}

	public void setEditType(int editType) {
		this.editType = editType;
		if(editType == 5) {
			// Removing the key listener blocks typing, but click listeners still fire.
			valueEdit.setKeyListener(null);
			actionButton.setVisibility(View.VISIBLE);
			// The whole row also opens the reason dialog.
			setOnClickListener(this);
		}
	}

	public void setServiceType(int serviceType) {
		String typeName =  CarlifeTypeNames.getTypeName(getContext(), serviceType);
		// The hint is built from the service type's display name.
		String hint = getResources().getString(R.string.addshop_offer_hint, typeName);
		valueEdit.setHint(hint);
	}

}
