/*
 * Shows exactly one of three status layouts, chosen by setShowType, and when its onClick runs it
 * forwards the click to the listener registered for the type now shown. Listeners are kept per
 * type, so they may be registered before or after the type is set.
 */
package com.quavafen.carlife.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quavafen.quavafen.R;

import java.util.HashMap;

public class CarlifeHeadLineStatusView extends LinearLayout implements View.OnClickListener{

    public static final int TYPE_HEADLINE = 1;
    public static final int TYPE_CLOSE_SERVICE = 2;
    public static final int TYPE_OPEN_SERVICE = 3;

    /**
     * -1 means no type chosen yet; no layout is made visible for it, and onClick finds a listener
     * only if one was registered for -1.
     */
    private int showType = -1;

    private RelativeLayout headlineTypeLayout;
    private RelativeLayout closeServiceLayout;
    private RelativeLayout openServiceLayout;
    private HashMap<Integer,OnClickListener> clickListeners;

    public CarlifeHeadLineStatusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The layout must be inflated before findViews can locate the three layouts.
        initView();
        findViews();
    }

    /**
     * 设置当前要展示哪种类型的view
     * @param type
     */
    public void setShowType(int type){
        this.showType = type;
        setOnlyShowOntTypeView(type);
    }

    private void initView() {
        inflate(getContext(), R.layout.carlife_headline_status_layout, this);
    }

    private void findViews() {
        headlineTypeLayout = findViewById(R.id.rl_carlife_headline_type);
        closeServiceLayout = findViewById(R.id.rl_carlife_close_service_type);
        openServiceLayout = findViewById(R.id.rl_carlife_open_service_type);
    }
    public CarlifeHeadLineStatusView(Context context) {

        this(context, null);

    }

    public void setTypeClickListener(int type, OnClickListener listener){
        // The map is created on first use; registering the same type again replaces the earlier
        // listener.
        if(clickListeners==null){
            clickListeners = new HashMap<>();
        }
        clickListeners.put(type,listener);
    }

    @Override
    public void onClick(View v) {
        if(clickListeners!=null && clickListeners.get(showType)!=null) {
            clickListeners.get(showType).onClick(v);
        }
    }

    private void setOnlyShowOntTypeView(int type){
        // Hiding all three first means a later call never leaves two visible; a type other than 1,
        // 2 or 3 leaves all of them hidden.
        openServiceLayout.setVisibility(View.GONE);
        closeServiceLayout.setVisibility(View.GONE);
        headlineTypeLayout.setVisibility(View.GONE);
        if(type == TYPE_HEADLINE){
            headlineTypeLayout.setVisibility(View.VISIBLE);
        }else if(type==TYPE_CLOSE_SERVICE){
            closeServiceLayout.setVisibility(View.VISIBLE);
        }else if(type == TYPE_OPEN_SERVICE){
            openServiceLayout.setVisibility(View.VISIBLE);
        }
    }
}
