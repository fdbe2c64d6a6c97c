/*
 * Opens the TV guide from the player's options dialog. It clears activity.optionsDialogShown and,
 * for a non-null channel, starts EpgListingsActivity with the channel id as the "chid" extra and
 * request code 7. It then dismisses the dialog if it is showing, and prints and swallows any
 * exception.
 */
package app.valvatra.controller;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.media.valvatra.EpgListingsActivity;
import com.media.valvatra.XIjkPlayerActivity;

public class PlayerTvGuideClickListener implements View.OnClickListener {

    public final XIjkPlayerActivity activity;
    public final ChannelItem channel;
    public final Dialog dialog;

    public PlayerTvGuideClickListener(XIjkPlayerActivity activity, ChannelItem channel, Dialog dialog) {
        this.activity = activity;
        this.channel = channel;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try{
            activity.optionsDialogShown=false;
            // A null channel skips the guide, but the dialog is still dismissed.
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
