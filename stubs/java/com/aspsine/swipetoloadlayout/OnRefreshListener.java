// Small working replacement of SwipeToLoadLayout (com.aspsine.swipetoloadlayout, JitPack only,
// not served here): the listener told when a pull (or setRefreshing(true)) starts a refresh.
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
