/*
 * Shows one FilterData's categories as a single-choice list and reports the tapped entry's value
 * under the data's key to the filter callback, also putting the entry's name on the title view.
 * setData refills the adapter and then fixes the list's height to fit every row.
 */
package com.quavafen.carlife.view;

import android.content.Context;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quavafen.carlife.bean.FilterData;
import com.quavafen.util.display.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CarlifeOneListFilterView extends ListView implements AdapterView.OnItemClickListener, FilterView {
    private FilterListAdapter categoryAdapter;
    private FilterData data;
    private FilterView.FilterValueCallback filterValueCallback;
    private FilterCategoryView titleView;

    public CarlifeOneListFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public CarlifeOneListFilterView(Context context) {
        super(context);
        init();
    }

    private void init(){
        setDividerHeight(0);
        setBackgroundColor(0xffffffff);
        setChoiceMode(CHOICE_MODE_SINGLE);
        categoryAdapter = new FilterListAdapter(getContext(),2);
        setAdapter(categoryAdapter);
        setOnItemClickListener(this);
        // The first row starts highlighted before any data is set.
        categoryAdapter.setSelectedPosition(0);
    }
    @Override
    public void setFilterValueCallback(FilterValueCallback callback) {
        this.filterValueCallback = callback;
    }

    @Override
    public void setData(FilterData data) {
        this.data = data;
        ArrayList<Pair<String, String>> dataArr = this.data.getCategories();
        categoryAdapter.setItems(dataArr);
        categoryAdapter.notifyDataSetChanged();
        updateListHeight();
    }

    @Override
    public FilterData getData() {
        return this.data;
    }

    @Override
    public View getContent() {
        return this;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        categoryAdapter.setSelectedPosition(position);
        ArrayList<String> values = new ArrayList<>();
        // The tapped position indexes data.getItems() directly, so the shown categories must line
        // up with the items; the value goes out as a one-element list.
        values.add(this.data.getItems().get(position).getValue());
        HashMap<String,ArrayList<String>> map = new HashMap<>();
        map.put(this.data.getKey(),values);
        // Needs setFilterValueCallback and setFilterCategoryView to have run before the first tap.
        filterValueCallback.onValuesChanged(map);
        titleView.setText(this.data.getItems().get(position).getName());
    }
    /**
     * Gives each row 37.34dp converted to pixels plus the divider height, which init set to 0, so
     * five rows come to five times dip2px(37.34F); with no adapter the layout is left unchanged.
     */
    public void updateListHeight(){
        if(getAdapter()!=null) {
            int h = 0;
            for (int i = 0; i < getAdapter().getCount(); i++) {
                h += DensityUtils.dip2px(37.34F)+getDividerHeight();
            }
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, h));
        }
    }

    @Override
    public void setFilterCategoryView(FilterCategoryView v){
        titleView = v;
    }
}
