/*
 * RelativeLayout used as the root of an order row. It carries the row's ViewHolder so
 * OrderListAdapter can reuse the child views it already looked up. The three constructors only
 * forward to RelativeLayout so the view can be inflated from XML.
 */
package com.quavafen.mine.order;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class OrderListItem extends RelativeLayout {

    /**
     * Null until OrderListAdapter sets it right after inflating the row.
     */
    private ViewHolder holder;

    public OrderListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OrderListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderListItem(Context context) {
        super(context);
    }
    
    public ViewHolder getHolder() {
        return holder;
    }

    public void setHolder(ViewHolder tag) {
        this.holder = tag;
    }

    public static class ViewHolder {
        
        public ImageView icon;
        public TextView name;
        public TextView content;
        public TextView total;
        public TextView status;
        public TextView statusFinishTips;
        public TextView controlButton;
        public CheckBox checkbox;
        
        /**
         * Blanks the texts and the image and hides the button and the tips. The checkbox is left
         * alone because bindItem always sets it. The null checks allow a holder that is missing
         * some views.
         */
        public void clearViews() {
            
            if(icon != null) icon.setImageDrawable(null);
            if(name != null) name.setText(null);
            if(content != null) content.setText(null);
            if(total != null) total.setText(null);
            if(status != null) status.setText(null);
            
            if(controlButton != null) controlButton.setVisibility(View.GONE);
            if(statusFinishTips != null) statusFinishTips.setVisibility(View.GONE);
        };
        
    }
}
