/*
 * Contract for a filter panel: it holds FilterData, supplies its content View, links to a
 * FilterCategoryView, and reports string-keyed selected values through FilterValueCallback.
 */
package com.quavafen.carlife.view;

import android.view.View;

import com.quavafen.carlife.bean.FilterData;

import java.util.ArrayList;
import java.util.HashMap;

public interface FilterView {
    
    public interface FilterValueCallback {
        void onValuesChanged(HashMap<String, ArrayList<String>> values);
    }
    
    void setFilterValueCallback(FilterValueCallback callback);

    void setData(FilterData data);

    FilterData getData();

    View getContent();

    void setFilterCategoryView(FilterCategoryView filterCategoryView);
}
