// Stand-in for Umeng share 6.x's com.umeng.socialize.media.UMWeb: a web page to share. Nothing is
// ever shared by the stand-in, so it keeps nothing.
package com.umeng.socialize.media;

public class UMWeb {

    public UMWeb(String url, String title, String description, UMImage thumb) {
    }
}
