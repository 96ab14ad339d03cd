// Stand-in for Tencent GDT's com.qq.e.ads.banner.ADSize: banner sizes.
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER,
}
