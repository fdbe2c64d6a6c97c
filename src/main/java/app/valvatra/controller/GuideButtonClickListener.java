package app.valvatra.controller;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.media.valvatra.EpgListingsActivity;
import com.media.valvatra.XIjkPlayerActivity;

/**
 * "TV Guide" button in the player's dialog.
 *
 * <p>If the guide is allowed and there is a current channel, hand it to
 * {@link EpgListingsActivity}. Either way, dismiss the dialog.
 */
public class GuideButtonClickListener implements View.OnClickListener {
    public final XIjkPlayerActivity player;
    public final Dialog dialog;

    public GuideButtonClickListener(XIjkPlayerActivity player, Dialog dialog) {
        this.player = player;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        try {
            // optionsDialogShown is cleared first, so the menu counts as closed even when the guide
            // does not open.
            player.optionsDialogShown = false;
            if (!player.guideBlocked && player.currentChannel != null) {
                Intent intent = new Intent(player, EpgListingsActivity.class);
                // The listing reads the channel's id from the "chid" extra.
                intent.putExtra("chid", player.currentChannel.id);
                // The result returns with request code 7. Whatever handles the player's activity
                // results must match this value.
                player.startActivityForResult(intent, 7);
            }
            if (dialog.isShowing() && dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
