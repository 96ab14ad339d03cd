/*
 * A fixed list of eight names, added in the constructor in display order. Each new instance holds
 * its own mutable copy.
 */
package com.quavafen.carlife.violate.province;

import java.util.ArrayList;

/**
 * The provinces listed under the hot index of the province choice, in the order shown. A name
 * matches a stored province whose name contains it.
 */
public class HotProvinceNames extends ArrayList<String> {

    public HotProvinceNames() {
        add("北京");
        add("上海");
        add("广东");
        add("浙江");
        add("江苏");
        add("四川");
        add("山东");
        add("河南");
    }
}
