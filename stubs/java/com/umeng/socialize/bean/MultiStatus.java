// Stand-in for Umeng share 4.x's com.umeng.socialize.bean.MultiStatus: the overall status code and
// the status code of each platform of a UMSocialService.postShareMulti.
package com.umeng.socialize.bean;

import java.util.Map;

public class MultiStatus {

    private final int mStCode;
    private final Map<SHARE_MEDIA, Integer> mPlatformCode;

    public MultiStatus(int stCode, Map<SHARE_MEDIA, Integer> platformCode) {
        mStCode = stCode;
        mPlatformCode = platformCode;
    }

    public int getStCode() {
        return mStCode;
    }

    public Map<SHARE_MEDIA, Integer> getPlatformCode() {
        return mPlatformCode;
    }
}
