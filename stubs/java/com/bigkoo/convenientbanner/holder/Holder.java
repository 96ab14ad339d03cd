// Small working replacement of ConvenientBanner (com.bigkoo:convenientbanner 2.0.x, JCenter only,
// not served here): builds one banner page's view and binds an item to it.
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
