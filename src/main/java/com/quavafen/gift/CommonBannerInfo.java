/*
 * Holds a banner's list of recommended apps. Each app carries a package name, end time, name and
 * content on top of the shared gift data fields. getShowApp picks the one app the banner should
 * present, while equals and toString extend the base class with the extra fields.
 */
package com.quavafen.gift;

import android.content.Context;

import com.quavafen.utils.AppUtils;
import com.quavafen.utils.StringUtils;

import java.util.List;

/**
 * 
 * 后台数据：banner数据内容类 
 */
public class CommonBannerInfo extends GiftDataInfo {
    
    /**
     * One recommended app; two are equal only when package name and end time match and the base
     * fields compare equal.
     */
    public static class BannerAppData extends GiftDataInfo {
        
        private String mPkgName;
        /**
         * Epoch milliseconds after which the app is no longer offered; 0 means it never expires.
         */
        private long mEndTime;
      
        public String getPkgName() {
            return mPkgName;
        }

        public void setPkgName(String pkgName) {
            mPkgName = pkgName;
        }

        public long getEndTime() {
            return mEndTime;
        }
        
        public void setEndTime(long endtime) {
            mEndTime = endtime;
        }
        
        @Override
        public boolean equals(Object data) {
            if (data instanceof BannerAppData) {
                return StringUtils.equal(mPkgName, ((BannerAppData) data).mPkgName)
                        && mEndTime == ((BannerAppData) data).mEndTime && super.equals(data);
            }
            // Objects of any other type fall back to the base class comparison.
            return super.equals(data);
        }
        
        @Override
        public String toString() {
            return super.toString() + " mPkgName = " + mPkgName + " mEndTime = " + mEndTime;
        }
        
        private String mName;
        private String mContent;
        
        public String getName() {
            return mName;
        }
        
        public void setName(String name) {
            mName = name;
        }
        
        public String getContent() {
            return mContent;
        }
        
        public void setContent(String content) {
            mContent = content;
        }
    }
    
    private List<BannerAppData> mRecomendApps;
    
    public List<BannerAppData> getRecomendApps() {
        return mRecomendApps;
    }

    public void setRecomendApps(List<BannerAppData> recomendApps) {
        mRecomendApps = recomendApps;
    }
    
    /**
     * Returns the first app in list order that is not installed and still valid: an end time of 0
     * never expires, and otherwise the current time must be before it. With apps A (installed) and
     * B (end time 0, not installed), B is returned; the result is null if the list is null or
     * nothing qualifies.
     */
    public BannerAppData getShowApp(Context context) {
        if (mRecomendApps != null) {
            for (BannerAppData app : mRecomendApps) {
                if (!AppUtils.isPackageInstalled(context, app.getPkgName())
                        && (System.currentTimeMillis() < app.getEndTime() || app.getEndTime() == 0L)) {
                    return app;
                }
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object data) {
        if (data instanceof CommonBannerInfo) {
            // Compares the recommended app lists with StringUtils.equal, plus the base fields.
            return StringUtils.equal(mRecomendApps, ((CommonBannerInfo) data).mRecomendApps)
                    && super.equals(data);
        }
        return super.equals(data);
    }

    @Override
    public String toString() {
        return super.toString() + " mRecomendApps = " + mRecomendApps;
    }
}
