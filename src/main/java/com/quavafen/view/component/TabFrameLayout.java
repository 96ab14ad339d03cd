/*
 * A tab item that, on each setSelected call, switches between two icon children and recolours its
 * title. When selected it shows icon_af, hides icon and gives the title the theme's main_color;
 * when not selected it does the reverse and uses the dock text colour. The children are looked up
 * by id on every call, and any that are missing are skipped.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavafen.theme.ThemeManager;

import cn.udesk.R;

/**
 * tab的item，选中时切换图标和标题颜色
 * 
 */
public class TabFrameLayout extends FrameLayout{

	public TabFrameLayout(Context context) {
		super(context);
	}

	public TabFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TabFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		
		View icon = findViewById(R.id.icon);
		View icon_af = findViewById(com.quavafen.quavafen.R.id.icon_af);
		TextView tv = (TextView) findViewById(R.id.title);
		
		if(null != icon){
			icon.setVisibility(selected ? View.INVISIBLE : View.VISIBLE);
		}
		
		if(null != icon_af){
			icon_af.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		}
		
		if(null != tv){
			int color;
			if(selected){
				// The app's blue is passed as the default colour for the theme lookup of
				// main_color.
				color = ThemeManager.getInstance().getThemeColor("main_color", 
						getResources().getColor(com.quavafen.quavafen.R.color.common_icon_blue_color));
			}else{
				color = getResources().getColor(com.quavafen.quavafen.R.color.dock_text_color);
			}
			
			tv.setTextColor(color);
		}
	}
	
	

}
