/*
 * Builds a titled group of FilterCheckBoxes, one per child of a FilterItem, inside a LinesLayout,
 * and tracks the values of the checked children. setData creates the boxes and registers this view
 * as each box's listener. onCheckedChanged then applies single-select (type 1) or multi-select
 * with an exclusive "unlimited" entry (type 2), unchecking other boxes without callbacks and
 * updating selectedValues. A brand-choose child instead stays checked and opens the brand list, so
 * setActivity must be called before it is tapped. putSelectedValues publishes the selection under
 * the item's key.
 */
package com.quavafen.carlife.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.carlife.bean.FilterData;
import com.quavafen.carlife.carchoose.CarBrandChooseListActivity;
import com.quavafen.quavafen.R;
import com.quavafen.view.component.LinesLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分流查询项中标签分类的组件，支持单选和多选类型<br>
 * VIEW 结构为<br>
 * <li>LinearLayout:多条件选中显示容器</li>
 * -TextView:显示标题
 * -LinesLayout:存放FilterCheckBox，带图标可不带图标
 *
 */
public class FilterMultiView extends LinearLayout implements FilterCheckBox.OnCheckedChangeListener {
    /**
     * Child value that marks the brand-choose entry; tapping it opens the brand list instead of
     * changing the selection.
     */
    private static final String BRAND_CHOOSE_ID = "-100";//选择品牌
    /**
     * Child value that marks the "unlimited" entry, which in multi-select cannot be checked
     * together with other entries.
     */
    private static final String UNLIMITED_ID = "0";//不限
    private Activity activity;
    private TextView titleView;
    private LinesLayout conditionContainer;
    /**
     * Copied from the item's type in setData: 1 means single-select, 2 means multi-select.
     */
    private int filterType;
    private FilterData.FilterItem filterBean;
    /**
     * Values of the checked children, recreated empty in setData and kept in step by
     * onCheckedChanged.
     */
    private ArrayList<String> selectedValues;// 单条件的选中值

    public FilterMultiView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.carlife_advance_filter_multi_container, this);
        setOrientation(LinearLayout.VERTICAL);
        titleView = (TextView) findViewById(R.id.filter_condition_title);
        conditionContainer = (LinesLayout) findViewById(R.id.filter_multi_condition_container);
        // Spacing between boxes on a line and between lines of the wrapping container.
        conditionContainer.setItemPadding( getResources().getDimensionPixelSize(R.dimen.carlife_filter_checkbox_item_padding));
        conditionContainer.setLinePadding(getResources().getDimensionPixelSize(R.dimen.carlife_filter_checkbox_line_padding));

    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * 设置配置项数据
     *
     * @param field 配置项
     */
    void setData(FilterData.FilterItem field) {
        this.filterBean = field;
        // Each call starts a fresh, empty selection.
        selectedValues = new ArrayList<>();
        titleView.setText(field.getName());

        filterType = filterBean.getType();
        // 2: 多选, 1: 单选
        if (filterBean.getType() == 2) {
            for (FilterData.FilterItem child : filterBean.getChildItems()) {
                FilterCheckBox radioButton;
                // A child with a non-empty icon URL gets the icon variant, and its image is loaded
                // into the box by ImageLoader.
                if (!(child.getIconUrl() == null || child.getIconUrl().isEmpty())) {
                    radioButton = new FilterCheckBox(getContext(), true);
                    ImageLoader.getInstance().displayImage(child.getIconUrl(), radioButton);
                } else {
                    radioButton = new FilterCheckBox(getContext(), false);
                }
                // Checked before the listener is attached, so no callback fires and selectedValues
                // starts empty even though these boxes look checked.
                if (isUnlimited(child) || isBrandChoose(child)) {
                    radioButton.setChecked(true);
                }
                // The text is set before the box is added so it can be measured when laid out.
                radioButton.setText(child.getName());
                radioButton.setTag(child);
                radioButton.setOnCheckedChangeListener(this);
                conditionContainer.addView(radioButton);
            }
        } else if (filterBean.getType() == 1) {
            for (FilterData.FilterItem child : filterBean.getChildItems()) {
                FilterCheckBox radioButton;
                if (!(child.getIconUrl() == null || child.getIconUrl().isEmpty())) {
                    radioButton = new FilterCheckBox(getContext(), true);
                    ImageLoader.getInstance().displayImage(child.getIconUrl(), radioButton);
                } else {
                    radioButton = new FilterCheckBox(getContext(), false);
                }
                // In single-select no box starts checked.
                radioButton.setText(child.getName());
                radioButton.setTag(child);
                radioButton.setOnCheckedChangeListener(this);
                conditionContainer.addView(radioButton);
            }
        }
    }

    @Override
    public void onCheckedChanged(FilterCheckBox buttonView, boolean isChecked) {
        FilterData.FilterItem item = (FilterData.FilterItem) buttonView.getTag();
        // The brand entry is forced back to checked even when a tap unchecks it, then request code
        // 109 starts the brand list. selectedValues is left unchanged.
        if (item.getValue().equals(BRAND_CHOOSE_ID)) {//选择品牌多选或者单选都触发点击
            buttonView.setCheckedWithoutCallback(true);
            Intent intent = new Intent(activity, CarBrandChooseListActivity.class);
            activity.startActivityForResult(intent, 109);
        } else {
            // Unchecks every other box and drops its value. Tapping the already checked box
            // toggles it off, leaving nothing selected.
            if (filterType == 1) {// 单选定类型时，所有的check项全部设为未选,并移出选中值
                for (int i = 0; i < conditionContainer.getChildCount(); i++) {
                    View view = conditionContainer.getChildAt(i);
                    if (view instanceof FilterCheckBox && view != buttonView) {
                        FilterData.FilterItem innerBean = (FilterData.FilterItem) view.getTag();
                        ((FilterCheckBox) view).setCheckedWithoutCallback(false);
                        if (selectedValues.contains(innerBean.getValue())) {
                            selectedValues.remove(innerBean.getValue());
                        }
                    }
                }
            } else if (filterType == 2) {// 多选类型，初始状态和点击不限，将其他项设为未选
                // Tapping "unlimited" clears all other boxes and their values, whether the tap
                // checked or unchecked it.
                if (isUnlimited(item)) {
                    for (int i = 0; i < conditionContainer.getChildCount(); i++) {
                        View view = conditionContainer.getChildAt(i);
                        if (view instanceof FilterCheckBox && view != buttonView) {
                            FilterData.FilterItem innerBean = (FilterData.FilterItem) view.getTag();
                            ((FilterCheckBox) view).setCheckedWithoutCallback(false);
                            if (selectedValues.contains(innerBean.getValue())) {
                                selectedValues.remove(innerBean.getValue());
                            }
                        }
                    }
                } else {
                    // Tapping any ordinary entry unchecks the "unlimited" box and removes its
                    // value.
                    for (int i = 0; i < conditionContainer.getChildCount(); i++) {
                        View view = conditionContainer.getChildAt(i);
                        if (view instanceof FilterCheckBox) {
                            if (view.getTag() != null) {
                                FilterData.FilterItem innerBean = (FilterData.FilterItem) view
                                        .getTag();
                                if (isUnlimited(innerBean)) {
                                    ((FilterCheckBox) view).setCheckedWithoutCallback(false);
                                    if (selectedValues.contains(innerBean.getValue())) {
                                        selectedValues.remove(innerBean.getValue());
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // add or remove selected value
            if (isChecked) {
                selectedValues.add(item.getValue());
            } else {
                // remove(Object) drops only the first matching string; the contains check skips
                // values that are absent.
                if (selectedValues.contains(item.getValue())) {
                    selectedValues.remove(item.getValue());
                }
            }
        }
    }

    /**
     * 是否是"不限"的条件
     *
     * @param item 条件项
     * @return 是否为不限
     */
    private boolean isUnlimited(FilterData.FilterItem item) {
        // Compared by string value, so every child needs a non-null value.
        return item.getValue().equals(UNLIMITED_ID);
    }

    private boolean isBrandChoose(FilterData.FilterItem item) {
        return item.getValue().equals(BRAND_CHOOSE_ID);
    }

    /**
     * 将当前项的选中值附加在传入的HashMap中
     *
     * @param params 选中值集合
     */
    void putSelectedValues(HashMap<String, ArrayList<String>> params) {
        // Does nothing before setData. Otherwise the live list itself is stored, so later taps
        // show up in the map.
        if (filterBean != null) {
            params.put(filterBean.getKey(), selectedValues);
        }
    }

    /**
     * The item passed to setData, or null before it is called.
     */
    public FilterData.FilterItem getMuiltFilterBean() {
        return filterBean;
    }
}
