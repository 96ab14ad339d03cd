// Stand-in for Umeng share 6.x's com.umeng.socialize.media.UMImage: an image to share. Nothing is
// ever shared by the stand-in, so it keeps nothing.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, String url) {
    }
}
