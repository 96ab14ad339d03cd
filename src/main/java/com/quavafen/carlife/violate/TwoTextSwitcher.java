/*
 * Writes a two-part tip into the hidden view of a ViewSwitcher and then flips to it. The child
 * views come from a factory the caller sets. setText only expects them to hold text1 and text2,
 * and does nothing while no next view exists.
 */
package com.quavafen.carlife.violate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * Rotating tip line of the violation home. Each view the factory makes holds two texts
 * (android.R.id.text1 and text2): a tip is split at its first space, so "粤A***12 刚刚缴纳了罚款"
 * shows the plate and the rest apart.
 */
public class TwoTextSwitcher extends ViewSwitcher {

    public TwoTextSwitcher(Context context) {
        super(context);
    }

    public TwoTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the tip in the next view, with the in and out animations. A tip without a space goes
     * whole into the first text.
     */
    public void setText(CharSequence text) {
        View next = getNextView();
        if (next == null) {
            return;
        }
        String tip = text == null ? "" : text.toString().trim();
        String first = tip;
        String second = "";
        int space = tip.indexOf(' ');
        // After trim a space cannot be at index 0, so this test only rejects the no-space case.
        // The rest is trimmed again, so "A  B" gives "A" and "B".
        if (space > 0) {
            first = tip.substring(0, space);
            second = tip.substring(space + 1).trim();
        }
        TextView firstView = (TextView) next.findViewById(android.R.id.text1);
        TextView secondView = (TextView) next.findViewById(android.R.id.text2);
        // A missing id is tolerated, so a factory view holding only one of the texts still works.
        if (firstView != null) {
            firstView.setText(first);
        }
        if (secondView != null) {
            secondView.setText(second);
        }
        // The view is filled before showNext, so the incoming animation already shows the new tip.
        showNext();
    }
}
