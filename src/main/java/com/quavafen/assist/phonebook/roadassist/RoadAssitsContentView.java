/*
 * Shows road assistance entries split into a free list and a paid list, with two toggle buttons
 * choosing which list is visible. setData sorts each entry into freeItems or payItems using isFree
 * and gives each list to its own RoadAssistAdapter. onClick marks the tapped button as selected,
 * shows its list and hides the other. The free button starts out selected.
 */
package com.quavafen.assist.phonebook.roadassist;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavafen.assist.phonebook.PhoneBookInfo;
import com.quavafen.assist.phonebook.PhoneBookListView;
import com.quavafen.quavafen.R;

import java.util.ArrayList;

public class RoadAssitsContentView extends LinearLayout implements View.OnClickListener, PhoneBookListView {

    private TextView feeButton = null;
    private TextView freeButton = null;
    private ListView payList = null;
    private ListView freeList = null;

    private RoadAssistAdapter payAdapter = null;
    private RoadAssistAdapter freeAdapter = null;

    /**
     * These lists are reused across setData calls and handed to the adapters by reference, so
     * clearing them also empties what the adapters hold until setItems notifies them.
     */
    private ArrayList<PhoneBookInfo> freeItems = new ArrayList<PhoneBookInfo>();
    private ArrayList<PhoneBookInfo> payItems = new ArrayList<PhoneBookInfo>();

    public RoadAssitsContentView(Context context) {
        super(context);
        initViews();
    }

    public RoadAssitsContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.carlife_proxy_roadassist_layout, this);
        feeButton = (TextView) findViewById(R.id.carlife_proxy_fee_bt);
        freeButton = (TextView) findViewById(R.id.carlife_proxy_free_bt);
        freeList = (ListView) findViewById(R.id.carlife_proxy_roadassit_list);
        payList = (ListView) findViewById(R.id.carlife_proxy_roadassit_pay_list);

        payAdapter = new RoadAssistAdapter(getContext());
        freeAdapter = new RoadAssistAdapter(getContext());

        freeList.setAdapter(freeAdapter);
        payList.setAdapter(payAdapter);

        freeButton.setSelected(true);
        freeButton.setOnClickListener(this);
        feeButton.setOnClickListener(this);
    }

    @Override
    public void setData(ArrayList<PhoneBookInfo> list) {
        freeItems.clear();
        payItems.clear();
        // Order within each list follows the input order. For example, prices null, "30" and "0"
        // put the first and third entries in the free list and the second in the paid list.
        for (PhoneBookInfo item : list) {
            if (isFree(item.price)) {
                freeItems.add(item);
            } else {
                payItems.add(item);
            }
        }

        freeAdapter.setItems(freeItems);
        payAdapter.setItems(payItems);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onClick(View v) {
        if (feeButton == v) {
            feeButton.setSelected(true);
            freeButton.setSelected(false);
            payList.setVisibility(View.VISIBLE);
            freeList.setVisibility(View.GONE);
        } else if (freeButton == v) {
            freeButton.setSelected(true);
            feeButton.setSelected(false);
            freeList.setVisibility(View.VISIBLE);
            payList.setVisibility(View.GONE);
        }
    }

    /**
     * Only a null or empty string and exactly "0" count as free, so "0.0" or " 0" count as paid.
     * RoadAssistItemView uses the same test to hide the price.
     */
    public static boolean isFree(String price) {
        return TextUtils.isEmpty(price) || price.equals("0");
    }
}
