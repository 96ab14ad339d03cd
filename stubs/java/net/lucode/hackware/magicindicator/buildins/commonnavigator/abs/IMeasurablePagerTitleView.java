// Small working replacement of MagicIndicator (net.lucode.hackware.magicindicator 1.5.x, JitPack
// only, not served here): a title strip plus a line indicator bound to a support ViewPager.
// A title that tells where its content (e.g. the text) lies, in the title strip's coordinates
// horizontally; the indicator in wrap-content mode spans that.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IMeasurablePagerTitleView extends IPagerTitleView {
    int getContentLeft();

    int getContentTop();

    int getContentRight();

    int getContentBottom();
}
