/*
 * Handles the favorites button in the player's channel options dialog, adding or removing that
 * dialog's channel in activity.favouritesStore under AppConfig.favouritesKey. In favourites mode a
 * click removes the channel, reloads activity.favouriteChannels from the store, and refreshes the
 * channel list and count label. Otherwise it adds the channel unless the store already has it.
 * Locked channels are refused with a toast.
 */
package app.valvatra.controller;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.media.valvatra.XIjkPlayerActivity;

public class ChannelFavoriteClickListener implements View.OnClickListener {

    public final XIjkPlayerActivity activity;
    public final ChannelItem channel;
    public final Dialog dialog;

    public ChannelFavoriteClickListener(XIjkPlayerActivity activity, ChannelItem channel, Dialog dialog) {
        this.activity = activity;
        this.channel = channel;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // A locked channel returns here, before the dismiss step at the end, so the options dialog
        // stays open and only optionsDialogShown is reset.
        if (channel.locked) {
            activity.optionsDialogShown = false;
            Toast.makeText(activity, "Cannot add lock channel to favorites.", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // The selection is recorded on the activity before either branch runs, even when the
            // store is null.
            activity.selectedChannelName = channel.name;
            activity.selectedChannelId = String.valueOf(channel.id);
            if (activity.favouritesMode) {
                try {
                    if (activity.favouritesStore != null) {
                        activity.favouritesStore.removeFavourite(channel, AppConfig.favouritesKey);
                        Toast.makeText(activity, "Removed From Favorites.", Toast.LENGTH_LONG).show();
                        activity.favouriteChannels.clear();
                        // The in-memory list is rebuilt from the store rather than edited, so it
                        // matches what was saved; with 4 favorites left the label reads "(1/4)".
                        activity.favouriteChannels.addAll(activity.favouritesStore.getFavourites(AppConfig.favouritesKey));
                        activity.channelListAdapter.notifyDataSetChanged();
                        activity.chanList.invalidate();
                        if (activity.channelsCount != null) {
                            if(activity.favouriteChannels !=null) {
                                activity.channelCount = activity.favouriteChannels.size();
                                activity.channelsCount.setText("(1/" + activity.channelCount + ")");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (activity.favouritesStore != null) {
                    // The duplicate check is by channel id, so a channel already stored is not
                    // added twice.
                    if (activity.favouritesStore.isFavourite(channel.id, AppConfig.favouritesKey)) {
                        Toast.makeText(activity, "Already In Favorites.", Toast.LENGTH_LONG).show();
                    } else {
                        activity.favouritesStore.addFavourite(channel, AppConfig.favouritesKey);
                        Toast.makeText(activity, "Added To Favorites.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        if (dialog.isShowing()) {
            if (dialog != null)
                dialog.dismiss();
        }

    }
}
