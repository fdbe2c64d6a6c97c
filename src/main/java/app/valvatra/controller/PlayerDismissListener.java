/*
 * On click, clears the player's optionsDialogShown flag and closes the given dialog; the flag is
 * reset first, so it is cleared even when the dialog was already closed.
 */
package app.valvatra.controller;

import android.app.Dialog;
import android.view.View;

import com.media.valvatra.XIjkPlayerActivity;

public class PlayerDismissListener implements View.OnClickListener {
    public final XIjkPlayerActivity player;
    public final Dialog dialog;

    public PlayerDismissListener(XIjkPlayerActivity player, Dialog dialog) {
        this.player = player;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.player.optionsDialogShown = false;
        if (this.dialog.isShowing()) {
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
        }
    }


}
