/*
 * Groups jump mode ints 1 through 4 and type-name strings; interface fields are implicitly public,
 * static and final.
 */
package com.quavafen.webview.jump;

public interface JumpConstants {

    interface JumpModes {
        public int modeFirst = 0x1;
        public int modeSecond = 0x2;
        public int modeThird = 0x3;
        public int modeFourth = 0x4;
    }

    interface TypeNames {
        public String typeComment = "type_comment";
        public String typeBaiduAd = "type_baidu_ad";
    }

}
