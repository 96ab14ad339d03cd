// Small working replacement of SwipeToLoadLayout (com.aspsine.swipetoloadlayout, JitPack only,
// not served here): implemented by the refresh header, told when the refresh starts.
package com.aspsine.swipetoloadlayout;

public interface SwipeRefreshTrigger {
    void onRefresh();
}
