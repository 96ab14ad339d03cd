/*
 * Shows a title-less dialog whose content is the common_progress_dialogfragment layout, inflated
 * in onCreateView.
 */
package com.quavafen.reactnative.view;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.quavafen.quavafen.R;

public class CommonProgressDialogFragment extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            Bundle savedInstanceState) {
        // The title feature is dropped here because a window feature must be requested before the
        // dialog's content view is attached.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.common_progress_dialogfragment, null);
    }
}
