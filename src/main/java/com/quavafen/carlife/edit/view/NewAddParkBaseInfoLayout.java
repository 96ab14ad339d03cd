/*
 * Runs the parking-lot base-info panel, a scrolling form with three parking-type check boxes, two
 * radio groups managed by hand (four capacity options, and open or not open) and begin and end
 * time fields. After inflation, the radio buttons, time fields and buttons all report to one
 * onClick. That handler keeps each radio group to a single choice and opens the time pickers. On
 * save it copies the form into the shared ShopInfoBean, then calls the Refreshable and hides the
 * panel through EditPanelUtil. Nothing is written until setShopInfo has supplied a bean.
 */
package com.quavafen.carlife.edit.view;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavafen.carlife.edit.AddInfoActivity;
import com.quavafen.carlife.edit.EditPanelUtil;
import com.quavafen.carlife.edit.bean.ShopInfoBean;
import com.quavafen.quavafen.R;
import com.quavafen.utils.DialogUtils;

import java.util.ArrayList;

public class NewAddParkBaseInfoLayout extends ScrollView implements
		View.OnClickListener {

	/**
	 * Bean shared with the owning form; only collectFormData writes to it.
	 */
	private ShopInfoBean shopInfo;
	private CheckBox outdoorCheck;
	private CheckBox indoorCheck;
	private CheckBox roadsideCheck;
	private RadioButton count1Radio;
	private RadioButton count2Radio;
	private RadioButton count3Radio;
	private RadioButton count4Radio;
	private RadioButton openingRadio;
	private RadioButton notOpeningRadio;
	private TextView beginTimeText;
	private TextView endTimeText;
	private View closeButton;
	private View saveButton;
	/**
	 * Told to refresh after each save, so the owner can rebuild its summary from the bean.
	 */
	private Refreshable listener;

	public NewAddParkBaseInfoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Child views exist only once inflation ends, so lookups and wiring happen here and not in the
	 * constructor.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		initViews();
	}

	private void initViews() {
		outdoorCheck = (CheckBox) findViewById(R.id.addshop_park_type_out);
		indoorCheck = (CheckBox) findViewById(R.id.addshop_park_type_in);
		roadsideCheck = (CheckBox) findViewById(R.id.addshop_park_type_road);
		count1Radio = (RadioButton) findViewById(R.id.addshop_park_count1);
		count2Radio = (RadioButton) findViewById(R.id.addshop_park_count2);
		count3Radio = (RadioButton) findViewById(R.id.addshop_park_count3);
		count4Radio = (RadioButton) findViewById(R.id.addshop_park_count4);
		openingRadio = (RadioButton) findViewById(R.id.addshop_park_type_opening);
		notOpeningRadio = (RadioButton) findViewById(R.id.addshop_park_type_not_opening);
		beginTimeText = (TextView) findViewById(R.id.addshop_begin_time);
		endTimeText = (TextView) findViewById(R.id.addshop_end_time);
		closeButton = findViewById(R.id.addpark_new_baseinfo_close_bt);
		saveButton = findViewById(R.id.addpark_new_baseinfo_save_bt);

		// Default choice, so a save without touching this group records the lot as open.
		openingRadio.setChecked(true);

		count1Radio.setOnClickListener(this);
		count2Radio.setOnClickListener(this);
		count3Radio.setOnClickListener(this);
		count4Radio.setOnClickListener(this);
		openingRadio.setOnClickListener(this);
		notOpeningRadio.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		beginTimeText.setOnClickListener(this);
		endTimeText.setOnClickListener(this);
		// Makes the panel root clickable, so taps on blank areas stop here instead of reaching
		// views under the overlay.
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clears all four and re-checks the tapped one, so exactly one capacity option stays
		// checked.
		if (v == count1Radio || v == count2Radio || v == count3Radio
				|| v == count4Radio) {
			count1Radio.setChecked(false);
			count2Radio.setChecked(false);
			count3Radio.setChecked(false);
			count4Radio.setChecked(false);
			((RadioButton) v).setChecked(true);
		} else if (v == openingRadio || v == notOpeningRadio) {
			notOpeningRadio.setChecked(false);
			openingRadio.setChecked(false);
			((RadioButton) v).setChecked(true);
		} else if (v == closeButton) {
			// Only confirming the notice resets and hides the form; the other action is given
			// null.
			DialogUtils.showNoticeDialog(getContext(),
					R.string.addshop_exit_notice,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							resetForm();
							EditPanelUtil.hidePanel(NewAddParkBaseInfoLayout.this);
						}
					},
					null);
		} else if (v == saveButton) {
			// Collects before refreshing, so the owner's summary reads the values just saved.
			collectFormData();
			if (listener != null) {
				listener.refresh();
			}
			EditPanelUtil.hidePanel(NewAddParkBaseInfoLayout.this);
		} else if (v == beginTimeText) {
			// Both time fields share one picker; only the boolean flag differs, false here and
			// true for the end field.
			AddInfoActivity
					.showTimePicker(getContext(), (TextView) v, false);
		} else if (v == endTimeText) {
			AddInfoActivity
					.showTimePicker(getContext(), (TextView) v, true);
		}
	}

	/**
	 * Restores the defaults: no capacity chosen, open selected, hours 00:00 to 24:00.
	 */
	private void resetForm() {
		count1Radio.setChecked(false);
		count2Radio.setChecked(false);
		count3Radio.setChecked(false);
		count4Radio.setChecked(false);
		openingRadio.setChecked(true);
		notOpeningRadio.setChecked(false);
		count1Radio.setChecked(false);
		count1Radio.setChecked(false);
		count1Radio.setChecked(false);
		count1Radio.setChecked(false);
		beginTimeText.setText("00:00");
		endTimeText.setText("24:00");
	}

	/**
	 * Does nothing while shopInfo is null, so setShopInfo must come first for a save to be kept.
	 */
	private void collectFormData() {
		if (shopInfo != null) {
			// The list is reused and cleared, so codes from an earlier save don't pile up.
			if (shopInfo.parkTypes == null) {
				shopInfo.parkTypes = new ArrayList<Integer>();
			} else {
				shopInfo.parkTypes.clear();
			}
			// Codes are added in the fixed order 103, 102, 101; with outdoor and roadside checked
			// the list becomes [103, 101].
			if (outdoorCheck.isChecked()) {
				shopInfo.parkTypes.add(103); // 室外停车场
			}
			if (indoorCheck.isChecked()) {
				shopInfo.parkTypes.add(102); // 室内停车场
			}
			if (roadsideCheck.isChecked()) {
				shopInfo.parkTypes.add(101); // 路边停车场
			}
			if (shopInfo.parkTypes.isEmpty()) {
				shopInfo.parkTypes.add(100); // 未选择类型
			}

			// With no capacity option checked, parkSpaceType keeps whatever value the bean already
			// held.
			if (count1Radio.isChecked()) {
				shopInfo.parkSpaceType = 1;
			} else if (count2Radio.isChecked()) {
				shopInfo.parkSpaceType = 2;
			} else if (count3Radio.isChecked()) {
				shopInfo.parkSpaceType = 3;
			} else if (count4Radio.isChecked()) {
				shopInfo.parkSpaceType = 4;
			}

			if (openingRadio.isChecked()) {
				shopInfo.oprType = true;
			} else if (notOpeningRadio.isChecked()) {
				shopInfo.oprType = false;
			}

			// With the defaults this stores "00:00-24:00".
			shopInfo.openTime = beginTimeText.getText() + "-" + endTimeText.getText();
		}
	}

	public void setShopInfo(ShopInfoBean shopInfo, Refreshable refreshView) {
		this.listener = refreshView;
		this.shopInfo = shopInfo;
	}

	/**
	 * Returns true only when it hid the panel, letting the caller treat a back press as handled.
	 */
	public boolean hideIfVisible() {
		if (getVisibility() == View.VISIBLE) {
			EditPanelUtil.hidePanel(NewAddParkBaseInfoLayout.this);
			return true;
		} else {
			return false;
		}
	}

}
