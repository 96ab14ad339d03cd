// Stand-in for Umeng share 6.x's com.umeng.socialize.shareboard.SnsPlatform: an entry of the share
// board; mKeyword names a custom button added through ShareAction.addButton.
package com.umeng.socialize.shareboard;

public class SnsPlatform {

    public String mKeyword;
}
