// Small working replacement of ConvenientBanner (com.bigkoo:convenientbanner 2.0.x, JCenter only,
// not served here): told which item (real position) a tap on the banner hit.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
