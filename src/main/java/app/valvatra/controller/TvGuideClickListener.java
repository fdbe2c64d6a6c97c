/*
 * Click handler in XIjkPlayerActivity's options dialog that opens EpgListingsActivity for the
 * current channel, passing its id as "chid" with request code 7, then closes the dialog. The guide
 * is skipped when guideBlocked is set or there is no current channel.
 */
package app.valvatra.controller;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.media.valvatra.EpgListingsActivity;
import com.media.valvatra.XIjkPlayerActivity;

public class TvGuideClickListener implements View.OnClickListener {
    public final XIjkPlayerActivity activity;
    public final Dialog dialog;

    public TvGuideClickListener(XIjkPlayerActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // An exception from the launch skips the dismissal and is only printed.
        try {
            activity.optionsDialogShown = false;
            // A blocked guide or missing channel still clears the flag and closes the dialog.
            if (!activity.guideBlocked && activity.currentChannel != null) {
                Intent intent = new Intent(activity, EpgListingsActivity.class);
                intent.putExtra("chid", activity.currentChannel.id);
                activity.startActivityForResult(intent, 7);
            }

            if (dialog.isShowing() && dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
