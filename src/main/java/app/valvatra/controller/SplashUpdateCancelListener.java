/*
 * Dialog button handler that closes the update dialog held by the splash activity, which it
 * reaches through the UpdateCheckListener it was built with.
 */
package app.valvatra.controller;

import android.content.DialogInterface;

/**
 * "Cancel" button of the splash update dialog (the splash twin of DismissDialogListener): closes
 * the dialog; the splash then goes on to the home screen.
 */
public class SplashUpdateCancelListener implements DialogInterface.OnClickListener {
    public final UpdateCheckListener listener;

    public SplashUpdateCancelListener(UpdateCheckListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Checked first, so a dialog that is already gone is not dismissed again.
        if (this.listener.activity.dialog.isShowing()) {
            this.listener.activity.dialog.dismiss();
        }
    }
}
