/*
 * Builds a gas-station form with two sections: a single-choice brand group and a multi-choice
 * label group whose captions come from a config store when the view is inflated. setEditType
 * decides which sections are visible and which ones validate, fillBean and setData act on: 7 means
 * brands only, 8 means labels only, and -1 means both for validate and fillBean. The brand buttons
 * stay mutually exclusive because onClick clears every radio button in brandLayout before checking
 * the clicked one. Call setEditType before setData and setEditMode, since both read editType.
 */
package com.quavafen.carlife.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quavafen.account.points.PointTipManager;
import com.quavafen.carlife.edit.bean.GasConfigBean;
import com.quavafen.carlife.edit.bean.GasStationPriceBean;
import com.quavafen.carlife.edit.bean.ShopInfoBean;
import com.quavafen.carlife.util.ToastHelper;
import com.quavafen.constants.config.AppStartConfig;
import com.quavafen.quavafen.R;
import com.quavafen.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class AddGasStationBrandView extends LinearLayout implements View.OnClickListener, AddshopEditor<ShopInfoBean> {

    // 油品的品牌
    private static final long OTHER_BRAND_ID = 0, SINOPEC_ID = 1, CNPC_ID = 2, CNOOC_ID = 3, SHELL_ID = 4, BP_ID = 5;
    private TextView pointTipView;
    private RadioButton cnpcButton, sinopecButton, cnoocButton, shellButton, bpButton, otherButton;
    private CheckBox labelBox0, labelBox1, labelBox2, labelBox3, labelBox4, labelBox5;
    private LinearLayout brandLayout, labelLayout;
    private ViewGroup labelTitleView;
    /**
     * While still -1, validate and fillBean handle both sections, but setData restores neither.
     */
    private int editType = -1;

    public AddGasStationBrandView(Context context) {
        super(context);
        initViews();
    }

    public AddGasStationBrandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.carlife_addshop_gasstation_brand, this);
        pointTipView = (TextView) findViewById(R.id.addshop_gas_brand_point_tip);
        labelTitleView = (ViewGroup) findViewById(R.id.addshop_gas_lable_title);
        brandLayout = (LinearLayout) findViewById(R.id.addshop_gas_brand_layout);

        cnpcButton = (RadioButton) findViewById(R.id.addshop_gas_cnpc);
        cnpcButton.setTag(CNPC_ID);
        cnpcButton.setOnClickListener(this);
        sinopecButton = (RadioButton) findViewById(R.id.addshop_gas_sinopec);
        sinopecButton.setTag(SINOPEC_ID);
        sinopecButton.setOnClickListener(this);
        cnoocButton = (RadioButton) findViewById(R.id.addshop_gas_cnooc);
        cnoocButton.setTag(CNOOC_ID);
        cnoocButton.setOnClickListener(this);
        shellButton = (RadioButton) findViewById(R.id.addshop_gas_shell);
        shellButton.setTag(SHELL_ID);
        shellButton.setOnClickListener(this);
        bpButton = (RadioButton) findViewById(R.id.addshop_gas_bp);
        bpButton.setTag(BP_ID);
        bpButton.setOnClickListener(this);
        otherButton = (RadioButton) findViewById(R.id.addshop_gas_other);
        otherButton.setTag(OTHER_BRAND_ID);
        otherButton.setOnClickListener(this);

        labelLayout = (LinearLayout) findViewById(R.id.addshop_gas_lable_layout);
        labelBox0 = (CheckBox) findViewById(R.id.addshop_gas_lable_0);
        labelBox1 = (CheckBox) findViewById(R.id.addshop_gas_lable_1);
        labelBox2 = (CheckBox) findViewById(R.id.addshop_gas_lable_2);
        labelBox3 = (CheckBox) findViewById(R.id.addshop_gas_lable_3);
        labelBox4 = (CheckBox) findViewById(R.id.addshop_gas_lable_4);
        labelBox5 = (CheckBox) findViewById(R.id.addshop_gas_lable_5);

        // Config entries are given out in child order to the CheckBox children only. For example,
        // 4 configs and 6 boxes give the first four boxes text and key, and the last two become
        // INVISIBLE, so they keep their space but cannot be tapped.
        ArrayList<GasConfigBean> gasConfigList = AppStartConfig.getInstance(getContext()).getConfigStore().loadGasConfigs();
        List<View> childViews = ViewUtils.getChildViews(labelLayout);
        // Fill the label boxes in order; boxes without a config entry are hidden
        for (int i = 0, configIndex = 0; i < childViews.size(); i++) {
            View childV = childViews.get(i);
            if (childV instanceof CheckBox) {
                final CheckBox cb = (CheckBox) childV;
                if (configIndex < gasConfigList.size()) {
                    GasConfigBean cfg = gasConfigList.get(configIndex);
                    cb.setText(cfg.value);
                    // The tag holds the config key. fillBean reads it back through toString, and
                    // setData matches it against gas price keys.
                    cb.setTag(cfg.key);
                    configIndex++;
                } else {
                    cb.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void setEditType(int type) {
        editType = type;
        if (type == 7) {
            labelLayout.setVisibility(View.GONE);
            labelTitleView.setVisibility(View.GONE);
        } else if (type == 8) {
            brandLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean validate() {
        if (editType == 7 || editType == -1) {
            List<View> childViews = ViewUtils.getChildViews(brandLayout);
            boolean checked = false;
            for (int i = 0; i < childViews.size(); i++) {
                View childV = childViews.get(i);
                if (childV instanceof RadioButton) {
                    final RadioButton button = (RadioButton) childV;
                    if (button.isChecked()) {
                        checked = true;
                        break;
                    }
                }
            }
            if (!checked) {
                ToastHelper.showGasBrandTip(getContext());
                return false;
            }

        }
        if (editType == 8 || editType == -1) {
            List<View> childViews = ViewUtils.getChildViews(labelLayout);
            boolean checked = false;
            for (int i = 0; i < childViews.size(); i++) {
                View childV = childViews.get(i);
                if (childV instanceof CheckBox) {
                    final CheckBox cb = (CheckBox) childV;
                    if (cb.isChecked()) {
                        checked = true;
                        break;
                    }
                }
            }
            if (!checked) {
                ToastHelper.showGasLabelTip(getContext());
                return false;
            }
        }
        return true;
    }

    @Override
    public void fillBean(ShopInfoBean bean) {
        if (editType == 7 || editType == -1) {
            // 品牌
            List<View> childViews = ViewUtils.getChildViews(brandLayout);
            for (int i = 0; i < childViews.size(); i++) {
                View childV = childViews.get(i);
                if (childV instanceof RadioButton) {
                    final RadioButton button = (RadioButton) childV;
                    if (button.isChecked()) {
                        bean.brandIds = new ArrayList<Long>();
                        bean.brandIds.add((Long) button.getTag());
                        break;
                    }
                }
            }
        }
        if (editType == 8 || editType == -1) {
            // 服务标签
            bean.gasTypes = new ArrayList<GasConfigBean>();
            List<View> childViews = ViewUtils.getChildViews(labelLayout);
            for (int i = 0; i < childViews.size(); i++) {
                View childV = childViews.get(i);
                if (childV instanceof CheckBox) {
                    final CheckBox cb = (CheckBox) childV;
                    if (cb.isChecked()) {
                        // Each entry is rebuilt from the box's tag (the config key) and its
                        // displayed caption.
                        GasConfigBean config = new GasConfigBean(cb.getTag().toString(), cb.getText().toString());
                        bean.gasTypes.add(config);
                    }
                }
            }
        }
    }

    @Override
    public void setData(ShopInfoBean bean) {
        if (editType == 7) {
            if (null != bean.brandIds && !bean.brandIds.isEmpty()) {
                List<View> childViews = ViewUtils.getChildViews(brandLayout);
                for (int i = 0; i < childViews.size(); i++) {
                    View childV = childViews.get(i);
                    if (childV instanceof RadioButton) {
                        final RadioButton button = (RadioButton) childV;
                        // Only the first brand id is used; any further ids are ignored.
                        long id = bean.brandIds.get(0);
                        if ((Long) button.getTag() == id) {
                            button.setChecked(true);
                            break;
                        }
                    }
                }
            }
        }
        if (editType == 8) {
            if (null != bean.gasPrices && !bean.gasPrices.isEmpty()) {
                List<View> childViews = ViewUtils.getChildViews(labelLayout);
                for (int i = 0; i < childViews.size(); i++) {
                    View childV = childViews.get(i);
                    if (childV instanceof CheckBox) {
                        final CheckBox checkbox = (CheckBox) childV;
                        // Invisible boxes have no config entry, so they are skipped along with
                        // untagged ones.
                        if (checkbox.getVisibility() != View.INVISIBLE && null != checkbox.getTag()) {
                            String code = checkbox.getTag().toString();
                            if (containsLabelCode(bean.gasPrices, code)) {
                                checkbox.setChecked(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear scan that returns true on the first price whose key equals the box code.
     */
    private boolean containsLabelCode(ArrayList<GasStationPriceBean> gasPrices, String code) {
        for (GasStationPriceBean price : gasPrices) {
            if (price.key.equals(code)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setServiceType(int type) {

    }

    @Override
    public void onClick(View v) {
        // Clearing every radio button in brandLayout and then checking the clicked one keeps
        // exactly one brand selected.
        if (v == cnpcButton || v == sinopecButton || v == cnoocButton || v == shellButton || v == bpButton || v == otherButton) {
            List<View> childViews = ViewUtils.getChildViews(brandLayout);
            for (int i = 0; i < childViews.size(); i++) {
                View childV = childViews.get(i);
                if (childV instanceof RadioButton) {
                    final RadioButton button = (RadioButton) childV;
                    button.setChecked(false);
                }
            }
            ((RadioButton) v).setChecked(true);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setEditMode(boolean editMode) {
        String tipCode = null;
        if (editMode) {
            // 编辑模式
            if (editType == 7) {
                tipCode = PointTipManager.buildTipCode(true, 5, 4, 4);
            }
        } else {
            if (editType == 7) {
                tipCode = PointTipManager.buildTipCode(true, 6, 6, 4);
            } else if (editType == 8) {
                tipCode = PointTipManager.buildTipCode(true, 6, 7, 4);
            }
        }
        PointTipManager.getInstance().showTipFor(tipCode, pointTipView);
    }

}
