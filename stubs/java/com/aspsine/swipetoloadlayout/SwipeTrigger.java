// Small working replacement of SwipeToLoadLayout (com.aspsine.swipetoloadlayout, JitPack only,
// not served here): implemented by the refresh header, told of each step of a swipe. Order of a
// pull: onPrepare, onMove..., onRelease, (SwipeRefreshTrigger.onRefresh), onComplete, onReset; a
// pull let go too early goes onPrepare, onMove..., onReset.
package com.aspsine.swipetoloadlayout;

public interface SwipeTrigger {
    void onPrepare();

    void onMove(int y, boolean isComplete, boolean automatic);

    void onRelease();

    void onComplete();

    void onReset();
}
