// Stand-in for Alibaba Baichuan's com.alibaba.baichuan.android.trade.model.OpenType: how a trade
// page opens.
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    /**
     * Only H5 is defined here; the SDK's OpenType also has Native.
     */
    H5,
}
