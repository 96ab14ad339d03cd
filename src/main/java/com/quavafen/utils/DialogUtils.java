/*
 * Builds and shows dialogs (alerts, confirmations, progress spinners, a date picker, and save,
 * delete and notice prompts) only when the given Context is an Activity, returning null or doing
 * nothing otherwise. The save and delete prompts go through the String showConfirmDialog and keep
 * the result in the shared static currentDialog. When no cancel listener is given they fall back
 * to dismissListener, which dismisses the dialog and then calls onBackPressed on the static
 * currentActivity. Because this state is static, each new save or delete prompt replaces the
 * previous reference.
 */
package com.quavafen.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.quavafen.quavafen.R;

import java.util.Calendar;

/**
 * 弹窗工具类
 */
public class DialogUtils {
    static final String saveLabel = "保存更改";
    static final String cancelLabel = "取消";
    static final String deleteLabel = "删除";
    static final String saveTitle = "保存更改";
    static final String deleteConfirmMessage = "是否删除";
    /**
     * Last dialog shown by showSaveDialog or showDeleteDialog. It keeps a reference to its
     * activity until it is replaced.
     */
    static Dialog currentDialog;
    /**
     * Set only by showSaveDialog; dismissListener calls onBackPressed on it when it is non-null.
     */
    static AppCompatActivity currentActivity;
    boolean isShowing;
    static DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog is dismissed first, then onBackPressed leaves the screen, so this
            // listener acts as a cancel-and-leave button.
            dialog.dismiss();
            if (currentActivity != null) {
                currentActivity.onBackPressed();
            }
        }
    };

    /**
     * Returns the builder rather than the dialog it showed. Both buttons have null listeners, so
     * pressing either only closes the dialog; a non-activity context returns null.
     */
    public static AlertDialog.Builder showAlert(Context ctx, String title, String message, boolean isHaveCancel, boolean isHaveConfirm) {
        AlertDialog.Builder builder = null;

        if (isActivityContext(ctx)) {
            builder = new AlertDialog.Builder(ctx);
            builder.setTitle(title);
            builder.setMessage(message);

            if (isHaveCancel) {
                builder.setNegativeButton("取消", null);
            }

            if (isHaveConfirm) {
                builder.setPositiveButton("确定", null);
            }

            builder.show();
        }

        return builder;
    }

    /**
     * Title and message are string resource ids resolved by the builder. builder.show() both
     * creates and displays the dialog, so the caller receives one already on screen.
     */
    public static AlertDialog showConfirmDialog(Context ctx, int title, int message, boolean isHaveCancel, boolean isHaveConfirm,
                                                DialogInterface.OnClickListener confirm, DialogInterface.OnClickListener cancel) {
        AlertDialog dlg = null;

        if (isActivityContext(ctx)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle(title);
            builder.setMessage(message);

            if (isHaveCancel) {
                builder.setNegativeButton(cancelLabel, cancel);
            }

            if (isHaveConfirm) {
                builder.setPositiveButton("确定", confirm);
            }

            dlg = builder.show();
        }

        return dlg;
    }

    public static AlertDialog showConfirmDialog(Context ctx, String title, String message, boolean isHaveCancel, boolean isHaveConfirm,
                                                DialogInterface.OnClickListener confirm, DialogInterface.OnClickListener cancel) {
        AlertDialog dlg = null;

        if (isActivityContext(ctx)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle(title);
            builder.setMessage(message);

            if (isHaveCancel) {
                builder.setNegativeButton(cancelLabel, cancel);
            }

            if (isHaveConfirm) {
                builder.setPositiveButton("确定", confirm);
            }

            dlg = builder.show();
        }

        return dlg;
    }

    public static ProgressDialog showProgressDialog(Context ctx, int title, int message) {
        ProgressDialog progressDialog = null;

        if (isActivityContext(ctx)) {
            // Resolves both resource ids before showing. ProgressDialog.show creates, displays and
            // returns the dialog, which the caller must dismiss.
            progressDialog = ProgressDialog.show(ctx, ctx.getResources().getString(title), ctx.getResources().getString(message));
        }

        return progressDialog;
    }


    public static ProgressDialog showProgressDialog(Context ctx, int message) {
        ProgressDialog progressDialog = null;

        if (isActivityContext(ctx)) {
            // A null title leaves only the message visible.
            progressDialog = ProgressDialog.show(ctx, null, ctx.getResources().getString(message));
        }

        return progressDialog;
    }

    public static ProgressDialog showProgressDialog(Context ctx, String title, String message) {
        ProgressDialog progressDialog = null;

        if (isActivityContext(ctx)) {
            progressDialog = ProgressDialog.show(ctx, title, message);
        }

        return progressDialog;
    }

    public static ProgressDialog showProgressDialog(Context ctx, String message) {
        ProgressDialog progressDialog = null;

        if (isActivityContext(ctx)) {
            progressDialog = ProgressDialog.show(ctx, null, message);
        }

        return progressDialog;
    }

    /**
     * Only builds the picker, preset to today's date, and does not show it; the caller must call
     * show(). Calendar months are zero-based, which matches what DatePickerDialog expects.
     */
    public static DatePickerDialog showDatePicker(Context ctx, DatePickerDialog.OnDateSetListener listener) {
        DatePickerDialog datePickerDialog = null;

        if (isActivityContext(ctx)) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            datePickerDialog = new DatePickerDialog(ctx, listener, year, month, day);
        }

        return datePickerDialog;
    }

    public static void showSaveDialog(Context ctx, DialogInterface.OnClickListener confirm, @Nullable DialogInterface.OnClickListener cancel) {
        if (isActivityContext(ctx)) {
            // A plain Activity that is not an AppCompatActivity passes isActivityContext but
            // throws ClassCastException here.
            currentActivity = (AppCompatActivity)ctx;
            if (cancel == null) {
                currentDialog = showConfirmDialog(ctx, saveTitle, saveLabel, true, true, confirm, dismissListener);
            } else {
                currentDialog = showConfirmDialog(ctx, saveTitle, saveLabel, true, true, confirm, cancel);
            }
            // The dialog is already visible from builder.show() inside showConfirmDialog.
            currentDialog.show();
        }
    }

    public static void showDeleteDialog(Context ctx, DialogInterface.OnClickListener confirm, @Nullable DialogInterface.OnClickListener cancel) {
        if (isActivityContext(ctx)) {
            // Uses dismissListener as the default cancel without setting currentActivity.
            if (cancel == null) {
                currentDialog = showConfirmDialog(ctx, deleteLabel, deleteConfirmMessage, true, true, confirm, dismissListener);
            } else {
                currentDialog = showConfirmDialog(ctx, deleteLabel, deleteConfirmMessage, true, true, confirm, cancel);
            }
            currentDialog.show();
        }
    }

    public static void showNoticeDialog(Context ctx, int messageId, DialogInterface.OnClickListener confirm, DialogInterface.OnClickListener cancel) {
        if (isActivityContext(ctx)) {
            // Resolves the resource id to text and delegates, so both overloads build the same
            // dialog.
            showNoticeDialog(ctx, ctx.getString(messageId), confirm, cancel);
        }
    }

    public static void showNoticeDialog(Context ctx, String message, DialogInterface.OnClickListener confirm, DialogInterface.OnClickListener cancel) {
        if (isActivityContext(ctx)) {
            // Title and button labels come from string resources. The dialog is shown but not
            // returned, so the caller cannot dismiss it directly.
            new AlertDialog.Builder(ctx)
                    .setTitle(R.string.notice)
                    .setMessage(message)
                    .setPositiveButton(R.string.confirm, confirm)
                    .setNegativeButton(R.string.cancel, cancel)
                    .show();
        }
    }

    private static boolean isActivityContext(Context context) {
        // Detects an Activity by casting and catching the ClassCastException. A null context casts
        // without error and so counts as an activity.
        boolean result = true;
        try {
            Activity activity = (Activity) context;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

}
