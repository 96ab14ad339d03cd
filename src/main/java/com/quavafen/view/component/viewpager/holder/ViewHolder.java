/*
 * Contract for one pager page: createView builds its view, and bindData fills it with the item for
 * a given position.
 */
package com.quavafen.view.component.viewpager.holder;

import android.content.Context;
import android.view.View;

public interface ViewHolder <T> {

    View createView(Context context);

    void bindData(Context context, int position, T data);
}
