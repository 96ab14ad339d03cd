// Stand-in for Umeng share 6.x's com.umeng.socialize.utils.ShareBoardlistener: tap on a share board
// entry. The stand-in board is never shown, so it is never called.
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public interface ShareBoardlistener {

    void onclick(SnsPlatform snsPlatform, SHARE_MEDIA platform);
}
