package app.valvatra.controller;

import android.content.DialogInterface;

public class DismissDialogListener implements DialogInterface.OnClickListener {
    public final VersionCheckListener holder;

    public DismissDialogListener(VersionCheckListener holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismisses only while the dialog is showing, so a repeated click or an already closed
        // dialog does nothing.
        if (this.holder.activity.dialog.isShowing()) {
            this.holder.activity.dialog.dismiss();
        }
    }
}
