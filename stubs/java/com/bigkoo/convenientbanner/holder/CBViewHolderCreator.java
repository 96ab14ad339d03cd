// Small working replacement of ConvenientBanner (com.bigkoo:convenientbanner 2.0.x, JCenter only,
// not served here): makes the holder of each banner page.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
