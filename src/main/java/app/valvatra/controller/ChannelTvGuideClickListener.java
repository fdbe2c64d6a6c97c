/*
 * Clears activity.optionsDialogShown. For a non-null channel it then starts EpgListingsActivity
 * with the channel id in the "chid" extra and request code 7, so the result comes back to the
 * player activity.
 */
package app.valvatra.controller;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.media.valvatra.EpgListingsActivity;
import com.media.valvatra.XIjkPlayerActivity;

/**
 * Opens the TV guide for the channel picked in XIjkPlayerActivity's options dialog, then closes
 * the dialog.
 */
public class ChannelTvGuideClickListener implements View.OnClickListener {

    public final XIjkPlayerActivity activity;
    public final ChannelItem channel;
    public final Dialog dialog;

    public ChannelTvGuideClickListener(XIjkPlayerActivity activity, ChannelItem channel, Dialog dialog) {
        this.activity = activity;
        this.channel = channel;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // An exception from the launch or the dismiss is printed and swallowed, so a failed launch
        // skips the dismiss and leaves the dialog open.
        try{
            activity.optionsDialogShown=false;
            if(channel!=null){
                Intent intent=new Intent(activity, EpgListingsActivity.class);
                intent.putExtra("chid",channel.id);
                activity.startActivityForResult(intent,7);
            }
            if (dialog.isShowing()) {
                if (dialog != null)
                    dialog.dismiss();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
