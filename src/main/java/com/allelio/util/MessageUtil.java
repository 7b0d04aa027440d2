/*
 * Shows a one-button alert with the given message. The context must be able to show a dialog, as
 * an Activity can.
 */
package com.allelio.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MessageUtil {
    public static void alertFuncFail(Context context, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(message)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // OK only closes the dialog; nothing else runs.
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
