// Stand-in for Tencent GDT's com.qq.e.ads.banner.AbstractBannerADListener: events of a BannerView.
// The stand-in BannerView fills no ad, so only onNoAD is ever called.
package com.qq.e.ads.banner;

public abstract class AbstractBannerADListener {

    public abstract void onNoAD(int errorCode);

    public abstract void onADReceiv();

    public void onADClicked() {
    }
}
