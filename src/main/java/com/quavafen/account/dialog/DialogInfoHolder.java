/*
 * Holds one process-wide BaseDialogInfo: getInstance lazily creates the single holder with
 * double-checked locking, and components hand dialog data to each other by setting it on the
 * holder and reading it back later.
 */
package com.quavafen.account.dialog;

import com.quavafen.account.bean.BaseDialogInfo;

public class DialogInfoHolder {

    private static DialogInfoHolder instance;

    private BaseDialogInfo dialogInfo;

    public static DialogInfoHolder getInstance() {
        if (instance == null) {
            synchronized (DialogInfoHolder.class) {
                if (instance == null) {
                    instance = new DialogInfoHolder();
                }
            }
        }
        return instance;
    }

    private DialogInfoHolder() {
    }

    public void setDialogInfo(BaseDialogInfo dialogInfo) {
        this.dialogInfo = dialogInfo;
    }

    public BaseDialogInfo getDialogInfo() {
        return dialogInfo;
    }

}
