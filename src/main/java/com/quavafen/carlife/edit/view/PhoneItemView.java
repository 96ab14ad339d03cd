/*
 * One phone number row: an editable number, a type label that opens a chooser of phone types, and
 * a delete icon that asks the callback to remove the row. phoneType is 1-based: picking index
 * which stores which+1, and setData maps it back with type-1. The type label is hidden unless the
 * service type is 5. validate requires a number when editType is 2 and checks the format with
 * Validator whenever text is present. fillBean copies the label text, number and type into the
 * bean.
 */
package com.quavafen.carlife.edit.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavafen.carlife.edit.bean.ShopPhone;
import com.quavafen.quavafen.R;
import com.quavafen.utils.Validator;

public class PhoneItemView extends LinearLayout implements View.OnClickListener,
		AddshopFormItem<ShopPhone> {

	private ImageView delIcon;
	private EditText phoneEdit;
	private TextView typeLabel;
	private AddMoreItemCallback callback;
	/**
	 * Starts at 1 to match typeNames[0], which initViews shows first.
	 */
	private int phoneType = 1;
	private boolean deleted;
	private int editType;
	private String[] typeNames;

	public PhoneItemView(Context context, AddMoreItemCallback callback, int serviceType) {
		super(context);
		setAddMoreItemCallback(callback);
		// Must be loaded before initViews, which reads typeNames[0].
		typeNames = getResources().getStringArray(R.array.addshop_phone_type);
		initViews();
		setServiceType(serviceType);
	}

	private void initViews() {
		inflate(getContext(), R.layout.carlife_addshop_phone_item, this);
		delIcon = (ImageView) findViewById(R.id.supply_phont_del_icon);
		typeLabel = (TextView) findViewById(R.id.supply_phone_name);
		typeLabel.setText(typeNames[0]);
		phoneEdit = (EditText) findViewById(R.id.supply_phone_edit);

		delIcon.setOnClickListener(this);
		typeLabel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == delIcon) {
			// A row marked deleted ignores delete taps; markDeleted also clears the icon.
			if (!deleted)
				callback.onRemoveItem(this);
		} else if (v == typeLabel) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
					.setTitle(R.string.addinfo_phone_chooes_type).setItems(
							typeNames, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									typeLabel.setText(typeNames[which]);
									phoneType = which+1;
								}
							});
			builder.show();
		}
	}

	void markDeleted() {
		deleted = true;
		delIcon.setImageDrawable(null);
	}

	public void setAddMoreItemCallback(AddMoreItemCallback callback) {
		this.callback = callback;
	}

	public void setEditType(int editType) {
		this.editType = editType;
	}

	@Override
	public boolean validate() {
		boolean pass = true;
		if (editType == 2) {
			if (phoneEdit.getText().toString().isEmpty()) {
				pass = false;
				// Duration 0 is Toast.LENGTH_SHORT. An empty field skips the format check below,
				// so at most one toast appears.
				Toast.makeText(getContext(), getContext().getString(R.string.addinfo_phone_check) + typeLabel.getText(), 0).show();
			}
		}

		if (!phoneEdit.getText().toString().isEmpty()) {
			String phone = phoneEdit.getText().toString();
			if (!Validator.isValidPhone(phone)) {
				pass = false;
				Toast.makeText(getContext(), 
						typeLabel.getText() + getContext().getString(R.string.addinfo_phone_format_error), 
						Toast.LENGTH_SHORT).show();
			}
		}
		return pass;
	}

	@Override
	public void fillBean(ShopPhone bean) {
		bean.name = typeLabel.getText().toString();
		bean.phone = phoneEdit.getText().toString();
		// The label text is copied even when the label is hidden, so name stays the default type
		// name.
		bean.type = phoneType;
	}

	@Override
	public void setData(ShopPhone bean) {
		phoneType = bean.type;
		phoneEdit.setText(bean.phone);
		
		// bean.type must run from 1 to typeNames.length: type 2 shows typeNames[1], while 0 would
		// index out of bounds.
		typeLabel.setText(typeNames[phoneType - 1]);
	}
	
	private void setServiceType(int serviceType) {
		if (serviceType != 5) {
			typeLabel.setVisibility(View.GONE);
		}
	}

}
