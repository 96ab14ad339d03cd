/*
 * Tab cell for a MagicIndicator navigator that wraps a MultiTabPagerTitleView and adds a badge and
 * a red-packet image. setInfo must run after the child views exist: it finds the title and
 * red-packet children, fills the title from the ServiceItemInfo, looks up the matching badge, and
 * applies theme colors. Selection callbacks and content bounds are passed to the title view, and
 * selecting the tab also lets BadgeManager consume the badge before the red dot or number is
 * redrawn. showRedPacket loads an image into the red-packet child through ImageLoader.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.udesk.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.carlife.badge.BadgeInfo;
import com.quavafen.carlife.badge.BadgeManager;
import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.theme.ThemeManager;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;

/**
 * Magic指示器中用来显示tab标签内容的view<br/>
 * 能满足能力: 显示标签/选中/未选中/角标/红包入口
 */
public class MultiTabFrameLayout extends RelativeLayout implements IMeasurablePagerTitleView {
    // 标签显示的文案controller
    private MultiTabPagerTitleView titleView;
    //红包点入口
    private ImageView redPacketView;
    // 标签对应的控制数据信息
    private ServiceItemInfo info;
    // 标签对应的角标控制信息
    private BadgeInfo badge;
    /**
     * One options object per cell, used by showRedPacket so the image is cached both in memory and
     * on disk.
     */
    private  DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .build();
    public MultiTabFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MultiTabFrameLayout(Context context) {
        this(context, null);
    }

    public MultiTabFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /** 初始化标签的文案、角标和文字颜色 */
    private void applyTabStyle() {
        // Children are found by id on each call, so the fields stay null if the layout has no such
        // children yet.
        this.titleView = (MultiTabPagerTitleView) findViewById(R.id.title);
        redPacketView = (ImageView) this.findViewById(com.quavafen.quavafen.R.id.red_packet);
        if(null != info){
            this.titleView.setText(info.getName());
            // The badge is keyed by tab type plus the item's action and value; with no info the
            // earlier badge is kept.
            this.badge = BadgeManager.getInstance().findBadge(BadgeManager.BadgeType.MAIN_TAB, info.getAction(),info.getValue());
        }
        String titleColor = ThemeManager.getInstance().getThemeValue("secondary_tab_title_color");
        String titleColorSelected = ThemeManager.getInstance().getThemeValue("secondary_tab_title_color_selected");
        // Both theme colors must be present. If either is missing, or either fails to parse
        // (caught below), both fall back to the built-in grey pair, so normal and selected colors
        // never come from different sources.
        if(TextUtils.isEmpty(titleColor) || TextUtils.isEmpty(titleColorSelected)){
            this.titleView.setNormalColor(0x7A434343);
            this.titleView.setSelectedColor(0xFF313131);
        }else{
            try{
                this.titleView.setNormalColor(Color.parseColor(titleColor));
                this.titleView.setSelectedColor(Color.parseColor(titleColorSelected));
            }catch(Exception ex){
                this.titleView.setNormalColor(0x7A434343);
                this.titleView.setSelectedColor(0xFF313131);
            }
        }
    }


    public ServiceItemInfo getInfo() {
        return info;
    }

    public void setInfo(ServiceItemInfo info) {
        this.info = info;
        // The style must be applied before refreshBadge so the badge looked up from the new info
        // is the one shown.
        applyTabStyle();
        refreshBadge();
    }

    @Override
    public int getContentLeft() {
        // The title view gives horizontal bounds relative to this layout, so adding getLeft()
        // moves them into the indicator's coordinates; vertical bounds are passed on as the title
        // view gives them. Without a title view the whole cell's bounds are used.
        return titleView != null ? getLeft() + titleView.getContentLeft() : getLeft();
    }
    @Override
    public int getContentTop() {
        return titleView != null ? titleView.getContentTop() : getTop();
    }

    @Override
    public int getContentRight() {
        return titleView != null ? getLeft() + titleView.getContentRight() : getRight();
    }

    @Override
    public int getContentBottom() {
        return titleView != null ? titleView.getContentBottom() : getBottom();
    }

    @Override
    public void onSelected(int index, int totalCount) {
        if(null != titleView) {
            titleView.onSelected(index, totalCount);
        }
        // setSelected must come before refreshBadge, because refreshBadge only hands the badge to
        // BadgeManager when isSelected() is true.
        this.setSelected(true);
        // 选中后刷新角标
        refreshBadge();
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        if(null != titleView) {
            titleView.onDeselected(index, totalCount);
        }
        // Deselecting leaves the badge as it is.
        this.setSelected(false);

    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        if(null != titleView) {
            titleView.onLeave(index, totalCount, leavePercent, leftToRight);
        }
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        if(null != titleView) {
            titleView.onEnter(index, totalCount, enterPercent, leftToRight);
        }
    }


    /** 查看角标的变化,并对当前的角标展示做变更 */
    public void refreshBadge(){
        BadgeInfo currentInfo = this.badge;
        // The result of performClick replaces the stored badge, so later refreshes show whatever
        // the manager returned; a null result hides both indicators.
        if(this.isSelected()){
            // 当前tab被选中时,交由角标管理器处理点击后的角标
            currentInfo = this.badge = BadgeManager.getInstance().performClick(BadgeManager.BadgeType.MAIN_TAB, this.badge);
        }
        View redPoint = this.findViewById(com.quavafen.quavafen.R.id.red_point);
        TextView redPointNumber = (TextView) this.findViewById(com.quavafen.quavafen.R.id.red_point_number);
        int state = 0;
        String text = null;
        if(null != currentInfo){
            state = currentInfo.getState();
            text = currentInfo.getText();
        }

        // State 1 shows a plain dot, 2 shows the badge text as a number, and anything else,
        // including no badge (state 0), hides both. Unused views are set INVISIBLE rather than
        // GONE, so their space stays in the layout.
        switch (state){
            case 1:
                // 显示红点
                redPoint.setVisibility(VISIBLE);
                redPointNumber.setVisibility(INVISIBLE);
                break;
            case 2:
                // 显示数字
                redPoint.setVisibility(INVISIBLE);
                redPointNumber.setVisibility(VISIBLE);
                redPointNumber.setText(text);
                break;
            default:
                redPoint.setVisibility(INVISIBLE);
                redPointNumber.setVisibility(INVISIBLE);
                break;
        }
    }

    public void showRedPacket(String imgUrl, OnClickListener listener){
        // Does nothing before setInfo has found the red-packet view or when the URL is empty; the
        // listener is attached only when an image load is started.
        if(null == redPacketView || TextUtils.isEmpty(imgUrl)){
            return;
        }
        ImageLoader.getInstance().displayImage(imgUrl,redPacketView,displayOptions);
        redPacketView.setOnClickListener(listener);
    }

}
