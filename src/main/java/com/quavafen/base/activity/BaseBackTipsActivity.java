/*
 * Intercepts finish so that a leave prompt appears when shouldShowBackTips says so. Confirming
 * sets skipBackTips and calls finish again, which then goes straight to the real finish.
 * Subclasses override shouldShowBackTips; here it always returns false, so the base class never
 * prompts.
 */
package com.quavafen.base.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.quavafen.quavafen.R;

/**
 * An editing screen that asks before it closes while its input would be lost. Both the back key
 * and finish() (the title bar's back button) go through the prompt; skipBackTips, set before a
 * deliberate finish(), lets the screen close at once.
 */
public class BaseBackTipsActivity extends BaseDialogActivity {

    protected boolean skipBackTips = false;

    private AlertDialog backTipsDialog;

    /**
     * True while leaving the screen should be confirmed first.
     */
    protected boolean shouldShowBackTips() {
        return false;
    }

    @Override
    public void finish() {
        // The destroyed check keeps a screen that is already torn down from prompting.
        if (!destroyed && !skipBackTips && shouldShowBackTips()) {
            showBackTips();
        } else {
            super.finish();
        }
    }

    private void showBackTips() {
        // A second finish while the prompt is up does nothing, so at most one prompt shows at a
        // time.
        if (backTipsDialog != null && backTipsDialog.isShowing()) {
            return;
        }
        backTipsDialog = new AlertDialog.Builder(this)
                .setMessage("内容尚未提交，确定要离开吗？")
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        skipBackTips = true;
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        backTipsDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so that a prompt still showing does not outlive the screen's window.
        if (backTipsDialog != null && backTipsDialog.isShowing()) {
            backTipsDialog.dismiss();
        }
        backTipsDialog = null;
        super.onDestroy();
    }
}
