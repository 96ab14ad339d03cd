/*
 * Owns one loading dialog, made on first use. showLoadingDialog builds it through
 * createProgressDialog and then reuses it, hideLoadingDialog dismisses it, and onDestroy drops it.
 * The message from setDialogMessage goes to the live dialog and to any dialog created later.
 */
package com.quavafen.base.activity;

import android.app.Dialog;
import android.app.ProgressDialog;

/**
 * A screen with a loading dialog for its requests.
 */
public class BaseDialogActivity extends BaseActivity {

    private ProgressDialog loadingDialog;
    private CharSequence dialogMessage;

    /**
     * A new indeterminate progress dialog for this screen; the caller shows and dismisses it.
     */
    public Dialog createProgressDialog() {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        if (dialogMessage != null) {
            dialog.setMessage(dialogMessage);
        }
        return dialog;
    }

    /**
     * The text shown in the loading dialog from now on.
     */
    public void setDialogMessage(String message) {
        dialogMessage = message;
        if (loadingDialog != null) {
            loadingDialog.setMessage(message);
        }
    }

    /**
     * Shows the loading dialog, unless it is already showing or the screen is finishing.
     */
    public void showLoadingDialog() {
        if (destroyed || isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            // An override of createProgressDialog must still return a ProgressDialog, or this cast
            // throws.
            loadingDialog = (ProgressDialog) createProgressDialog();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy, so the dialog is gone before the window is.
        hideLoadingDialog();
        loadingDialog = null;
        super.onDestroy();
    }
}
