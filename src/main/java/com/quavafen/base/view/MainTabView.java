/*
 * Builds a vertical tab view from an icon and a name that initViews creates in code, so no layout
 * file is needed. Both children mirror the tab's pressed and selected state. The icon stays hidden
 * until an icon resource is set, through the layout's android:src or setIconAndTextRes. The type
 * field is only stored here; MainTabContainer reads it on click.
 */
package com.quavafen.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab of a MainTabContainer: an icon above a name. Its type is the tag reported when it is
 * clicked; a tab without a type reports its position. In a layout, android:src and android:text
 * give the icon and the name.
 */
public class MainTabView extends LinearLayout {

    private ImageView iconView;
    private TextView nameView;
    /**
     * -1 means no type, and MainTabContainer then reports the tab's position instead.
     */
    private int type = -1;

    public MainTabView(Context context) {
        super(context);
        initViews(null);
    }

    public MainTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs);
    }

    private void initViews(AttributeSet attrs) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 6dp converted to pixels for the current screen density, as top and bottom padding.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        setPadding(0, padding, 0, padding);

        iconView = new ImageView(getContext());
        // Lets state-based drawables and text colors on the children follow the tab's selected and
        // pressed state, which MainTabContainer sets on the tab itself.
        iconView.setDuplicateParentStateEnabled(true);
        // Hidden until an icon is set, so a text-only tab takes no icon space.
        iconView.setVisibility(View.GONE);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        nameView = new TextView(getContext());
        nameView.setDuplicateParentStateEnabled(true);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        nameView.setTextColor(Color.DKGRAY);
        nameView.setGravity(Gravity.CENTER);
        addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.src, android.R.attr.text});
            // Indexes 0 and 1 follow the order of the attribute array just above: src, then text.
            int iconRes = a.getResourceId(0, 0);
            CharSequence text = a.getText(1);
            // The values are read before recycle, because the TypedArray may not be used after it.
            a.recycle();
            if (iconRes != 0) {
                setIcon(iconRes);
            }
            if (text != null) {
                nameView.setText(text);
            }
        }
    }

    private void setIcon(int iconRes) {
        iconView.setImageResource(iconRes);
        iconView.setVisibility(View.VISIBLE);
    }

    public void setTyep(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setIconAndTextRes(int iconRes, int textRes) {
        // An iconRes of 0 keeps the current icon; textRes is always applied and must be a valid
        // string resource.
        if (iconRes != 0) {
            setIcon(iconRes);
        }
        nameView.setText(textRes);
    }

    public void setName(String name) {
        nameView.setText(name);
    }
}
