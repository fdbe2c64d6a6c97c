/*
 * When a dialog button is pressed, closes the dialog held by the given VersionCheckListener's
 * activity if it is still showing; the dialog passed to onClick is not used.
 */
package app.valvatra.controller;

import android.content.DialogInterface;

public class DismissDialogListener implements DialogInterface.OnClickListener {
    public final VersionCheckListener listener;

    public DismissDialogListener(VersionCheckListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.listener.activity.dialog.isShowing()) {
            this.listener.activity.dialog.dismiss();
        }
    }
}
