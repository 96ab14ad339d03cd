// Stand-in for Umeng share 6.x's com.umeng.socialize.UMShareListener: result of a ShareAction.
// The stand-in ShareAction always reports onStart then onCancel.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {

    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
