package com.fentevo.worldex.CommonClasses;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Keeps the context only; the dialog is built when it is shown. The positive button always shows
 * and closes the dialog after its listener runs. The negative button shows only when it has a
 * listener.
 */
public class AlertDialogManager {

    private Context context;

    public AlertDialogManager(Context context) {
        this.context = context;
    }

    /**
     * cancelable: whether Back or a touch outside may close the dialog.
     */
    public void showDialog(String title, String message, boolean cancelable, ICustomClickListener positive, ICustomClickListener negative) {
        showDialogWithButtonName("OK", "CANCEL", title, message, cancelable, positive, negative);
    }

    public void showDialogWithButtonName(String positiveText, String negativeText, String title, String message, boolean cancelable,
                                         final ICustomClickListener positive, final ICustomClickListener negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (positive != null) {
                    positive.onClick();
                }
                dialog.dismiss();
            }
        });
        if (negative != null) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    negative.onClick();
                    dialog.dismiss();
                }
            });
        }
        builder.show();
    }
}
