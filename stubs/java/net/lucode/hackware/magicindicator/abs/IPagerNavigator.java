// Small working replacement of MagicIndicator (net.lucode.hackware.magicindicator 1.5.x, JitPack
// only, not served here): a title strip plus a line indicator bound to a support ViewPager.
// What MagicIndicator shows and passes the pager's events to.
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {
    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
