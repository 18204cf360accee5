/*
 * Shows the SDK's dialogs: a caller-built loading dialog made non-cancelable, and one message
 * dialog at a time kept in sDialog. Both showLenovoDialog overloads turn their title and message
 * into plain strings and meet in show. show first dismisses any dialog still held, then builds a
 * new AlertDialog and stores it. Button and cancel events go to one AlertDialogOperate, which may
 * be null.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

/**
 * Loading dialogs and the SDK's message dialog. A resource id of -1 means "none"; a title given by
 * name is an SDK string (com_lenovo_lsf_ prefix).
 */
public class DialogUtil {
    /**
     * The message dialog on screen, or null; show replaces it and dismiss clears it, so at most
     * one is held at a time, across all activities.
     */
    private static AlertDialog sDialog;

    /**
     * dialog must not be null; only a ProgressDialog takes the message, and any other Dialog is
     * shown without it.
     */
    public static void showLoadingDialog(Context context, Dialog dialog, String message) {
        if (dialog instanceof ProgressDialog) {
            ((ProgressDialog) dialog).setMessage(message);
        }
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * A dialog not yet made (null) is left alone.
     */
    public static void updateLoadingDialog(ProgressDialog dialog, String message) {
        if (dialog != null) {
            dialog.setMessage(message);
        }
    }

    public static void dismiss() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }

    public static void showLenovoDialog(Activity activity, String titleName, int msgId,
            View content, int positiveId, int negativeId, boolean cancelable,
            AlertDialogOperate operate) {
        String title = null;
        if (titleName != null) {
            // A name such as "title" is looked up as the string com_lenovo_lsf_title; when it is
            // absent the id is 0 and the dialog gets no title.
            int id = ResourceProxy.getIdentifier(activity, "string", titleName);
            if (id > 0) {
                title = activity.getString(id);
            }
        }
        // A msgId of 0 or -1 gives no message.
        String msg = msgId > 0 ? activity.getString(msgId) : null;
        show(activity, title, msg, content, positiveId, negativeId, cancelable, operate);
    }

    public static void showLenovoDialog(Activity activity, int titleId, String msg,
            View content, int positiveId, int negativeId, boolean cancelable,
            AlertDialogOperate operate) {
        String title = titleId > 0 ? activity.getString(titleId) : null;
        show(activity, title, msg, content, positiveId, negativeId, cancelable, operate);
    }

    private static void show(Activity activity, String title, String msg, View content,
            int positiveId, int negativeId, boolean cancelable, final AlertDialogOperate operate) {
        // Closes the dialog still held so the new one takes its place rather than stacking on top.
        dismiss();
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        if (title != null) {
            b.setTitle(title);
        }
        if (msg != null) {
            b.setMessage(msg);
        }
        if (content != null) {
            // A View can have only one parent; detaching it lets the same content be shown again
            // after an earlier dialog kept it.
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            b.setView(content);
        }
        if (positiveId > 0) {
            b.setPositiveButton(positiveId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (operate != null) {
                        operate.operate();
                    }
                }
            });
        }
        if (negativeId > 0) {
            b.setNegativeButton(negativeId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (operate != null) {
                        operate.cancel();
                    }
                }
            });
        }
        b.setCancelable(cancelable);
        // A cancel, possible only when cancelable is true, reaches physicalclose rather than the
        // negative button's cancel.
        b.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (operate != null) {
                    operate.physicalclose();
                }
            }
        });
        sDialog = b.create();
        sDialog.show();
    }

    private DialogUtil() {
    }
}
