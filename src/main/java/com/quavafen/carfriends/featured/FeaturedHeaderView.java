/*
 * Builds the header shown above the featured note list from two child layouts found by id after
 * inflation: a banner pager and a group pager. setData stores the two lists and hands each one to
 * its child for binding. resume, pause and release are passed on to both children, and each call
 * skips a child that is absent or already released. release drops both child references, so later
 * setData, resume or pause calls bind and start nothing.
 */
package com.quavafen.carfriends.featured;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.quavafen.carfriends.data.BannerInfo;
import com.quavafen.carfriends.data.GroupInfo;
import com.quavafen.chaweizhang.R;

import java.util.ArrayList;

public class FeaturedHeaderView extends LinearLayout {

    private FeaturedMainBannerLayout bannerLayout;
    private FeaturedMainGroupLayout groupLayout;
    private ArrayList<BannerInfo> banners;
    private ArrayList<GroupInfo> groups;

    public FeaturedHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FeaturedHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeaturedHeaderView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children exist only once inflation is finished. A header inflated without them keeps
        // both fields null, and every call below then skips them.
        bannerLayout = (FeaturedMainBannerLayout) findViewById(R.id.bannerLayout);
        groupLayout = (FeaturedMainGroupLayout) findViewById(R.id.groupLayout);
    }

    public void setData(ArrayList<BannerInfo> banners, ArrayList<GroupInfo> groups) {
        this.banners = banners;
        this.groups = groups;
        
        if (bannerLayout != null) {
            bannerLayout.bindBanners(banners);
        }

        if (groupLayout != null) {
            groupLayout.bindGroups(groups);
        }
    }
    
    public ArrayList<BannerInfo> getBanners() {
        return banners;
    }

    /**
     * Stores the list without passing it to the banner child. Only setData changes what is shown.
     */
    public void setBanners(ArrayList<BannerInfo> banners) {
        this.banners = banners;
    }

    public boolean isBannersEmpty() {
        return banners == null || banners.isEmpty();
    }

    public ArrayList<GroupInfo> getGroups() {
        return groups;
    }

    public void setGroups(ArrayList<GroupInfo> groups) {
        this.groups = groups;
    }

    public boolean isGroupsEmpty() {
        return groups == null || groups.isEmpty();
    }

    /**
     * True when either list has at least one element; for example, no banners and one group still
     * counts. The main view's hasContent reads this to choose between the list and the no-data
     * view.
     */
    public boolean hasData() {
        return !isBannersEmpty() || !isGroupsEmpty();
    }

    public void resume() {
        if (bannerLayout != null) {
            bannerLayout.startAutoScroll();
        }

        if (groupLayout != null) {
            groupLayout.resume();
        }
    }

    public void pause() {
        if (bannerLayout != null) {
            bannerLayout.stopAutoScroll();
        }

        if (groupLayout != null) {
            groupLayout.pause();
        }
    }

    public void release() {
        if (bannerLayout != null) {
            bannerLayout.release();
            bannerLayout = null;
        }

        if (groupLayout != null) {
            groupLayout.release();
            groupLayout = null;
        }
    }
}
