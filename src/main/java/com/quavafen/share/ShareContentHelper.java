/*
 * A static store of the share contents for the page on screen. saveShareContents replaces the
 * whole list, and getShareContent picks the entry for a tapped platform using the app's own media
 * codes. Both methods lock the list, so a save on one thread and a read on another never mix old
 * and new entries.
 */
package com.quavafen.share;

import android.content.Context;

import com.quavafen.share.model.ShareContentBean;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the share contents of the page on screen, so the share board can pick the one for the
 * platform the user taps. Saving replaces what was held before.
 */
public class ShareContentHelper {

    private static final List<ShareContentBean> contents = new ArrayList<ShareContentBean>();

    public static void saveShareContents(Context context, List<ShareContentBean> shareContents) {
        synchronized (contents) {
            contents.clear();
            // A null list just empties the store.
            if (shareContents != null) {
                contents.addAll(shareContents);
            }
        }
    }

    /**
     * The content for platform: the one saved for it, else one saved for every platform (media 0),
     * else null.
     */
    public static ShareContentBean getShareContent(SHARE_MEDIA platform) {
        // A null or unlisted platform gives -1, so only a content saved for every platform can
        // match it.
        int media = getMediaCode(platform);
        ShareContentBean common = null;
        synchronized (contents) {
            for (ShareContentBean bean : contents) {
                if (bean == null) {
                    continue;
                }
                // A platform match returns at once, even if a common content was seen earlier. For
                // [A media 0, B media 2], WEIXIN (code 2) returns B, while QQ (code 5) returns A.
                if (media > 0 && bean.getMedia() == media) {
                    return bean;
                }
                // Only the first common content is kept; later ones are skipped.
                if (bean.getMedia() == 0 && common == null) {
                    common = bean;
                }
            }
        }
        return common;
    }

    /**
     * The app's platform code: 1 WeChat moments, 2 WeChat, 3 Sina Weibo, 4 Qzone, 5 QQ, else -1.
     */
    private static int getMediaCode(SHARE_MEDIA platform) {
        if (platform == null) {
            return -1;
        }
        switch (platform) {
            case WEIXIN_CIRCLE:
                return 1;
            case WEIXIN:
                return 2;
            case SINA:
                return 3;
            case QZONE:
                return 4;
            case QQ:
                return 5;
            default:
                return -1;
        }
    }
}
