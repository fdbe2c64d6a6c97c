/*
 * Click handler that clears the activity's optionsDialogShown flag and closes the dialog if it is
 * showing.
 */
package app.valvatra.controller;

import android.app.Dialog;
import android.view.View;

import com.media.valvatra.XIjkPlayerActivity;

public class SmartTvDismissClickListener implements View.OnClickListener {
    public final XIjkPlayerActivity activity;
    public final Dialog dialog;

    public SmartTvDismissClickListener(XIjkPlayerActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The flag is cleared before the showing check, so it resets even when the dialog is
        // already gone.
        activity.optionsDialogShown = false;
        if (dialog.isShowing()) {
            if (dialog != null)
                dialog.dismiss();
        }
    }
}
