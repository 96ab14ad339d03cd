// Small working replacement of MagicIndicator (net.lucode.hackware.magicindicator 1.5.x, JitPack
// only, not served here): a title strip plus a line indicator bound to a support ViewPager.
// Where one title and its content lie in the title strip.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

/**
 * Unlike the library's PositionData, this stub lacks height, verticalCenter, contentWidth and
 * contentHeight.
 */
public class PositionData {
    public int mLeft;
    public int mTop;
    public int mRight;
    public int mBottom;
    public int mContentLeft;
    public int mContentTop;
    public int mContentRight;
    public int mContentBottom;

    public int width() {
        return mRight - mLeft;
    }

    public int horizontalCenter() {
        return mLeft + width() / 2;
    }
}
