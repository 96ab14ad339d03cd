/*
 * A single item cell whose child views are reached through a SingleItemHolder kept on the cell
 * rather than by repeated lookups. SingleItemHolder.clear empties the image and all texts and
 * hides the overlay and footer, which leaves the cell blank for reuse. The row holder calls it
 * when clearing a row.
 */
package com.quavafen.worth.topic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class WorthTabTopicListSingleItem extends RelativeLayout {

    private SingleItemHolder holder;

    public WorthTabTopicListSingleItem(Context context, AttributeSet attrs,
                                       int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public WorthTabTopicListSingleItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public WorthTabTopicListSingleItem(Context context)
    {
        super(context);
    }

    public SingleItemHolder getHolder()
    {
        return holder;
    }

    public void setHolder(SingleItemHolder holder)
    {
        this.holder = holder;
    }

    public static class SingleItemHolder {

        public ImageView photo;
        public ImageView overlay;
        public TextView titleText;
        public TextView descText;
        public ViewGroup footer;
        public TextView priceText;
        public TextView tagText;
        public TextView extraText;

        /**
         * Each view is checked for null, so a holder with only some views set can still be
         * cleared. Texts are set to null rather than removed, and the overlay and footer stay
         * hidden until the cell is filled again.
         */
        public void clear() {
            if (null != photo) {
                photo.setImageDrawable(null);
            }
            if (null != overlay) {
                overlay.setVisibility(View.GONE);
            }
            if (null != titleText) {
                titleText.setText(null);
            }
            if (null != descText) {
                descText.setText(null);
            }
            if (null != footer) {
                footer.setVisibility(View.GONE);
            }
            if (null != priceText) {
                priceText.setText(null);
            }
            if (null != tagText) {
                tagText.setText(null);
            }
            if (null != extraText) {
                extraText.setText(null);
            }
        }
    }

}
