package app.valvatra.controller;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.media.valvatra.ChannelsNewActivity3;

/**
 * Adds the dialog's channel to the current user's favorites. In favorites mode it removes the
 * channel instead. Locked channels are refused.
 */
public class ChannelFavoriteClickListener implements View.OnClickListener {

    public final ChannelsNewActivity3 activity;
    public final ChannelItem channel;
    public final Dialog dialog;

    public ChannelFavoriteClickListener(ChannelsNewActivity3 activity, ChannelItem channel, Dialog dialog) {
        this.activity = activity;
        this.channel = channel;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The locked path returns before the dismiss at the end, so the dialog stays open. Only
        // optionsDialogShown is reset.
        if (channel.locked) {
            activity.optionsDialogShown = false;
            Toast.makeText(activity, "Cannot add lock channel to favorites.", Toast.LENGTH_SHORT).show();
            return;
        } else {
            activity.selectedChannelName = channel.name;
            activity.selectedChannelId = String.valueOf(channel.id);
            if (activity.favoritesMode) {
                try {
                    if (activity.favoritesDb != null) {
                        activity.favoritesDb.remove(channel, AppConfig.favouritesKey);
                        Toast.makeText(activity, "Removed From Favorites.", Toast.LENGTH_LONG).show();
                        // The shown list is reloaded from the database, so the removed channel
                        // disappears. The counter restarts at position 1, e.g. 12 left shows
                        // "(1/12)" and none left shows "(1/0)".
                        activity.channels.clear();
                        activity.channels.addAll(activity.favoritesDb.getAll(AppConfig.favouritesKey));
                        activity.channelAdapter.notifyDataSetChanged();
                        activity.channelList.invalidate();
                        if (activity.channelCountText != null) {
                            if(activity.channels !=null) {
                                activity.channelCount = activity.channels.size();
                                activity.channelCountText.setText("(1/" + activity.channelCount + ")");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (activity.favoritesDb != null) {
                    // Membership is keyed by channel id and current user, so each user keeps a
                    // separate list.
                    if (activity.favoritesDb.contains(channel.id, AppConfig.favouritesKey)) {
                        Toast.makeText(activity, "Already In Favorites.", Toast.LENGTH_LONG).show();
                    } else {
                        activity.favoritesDb.add(channel, AppConfig.favouritesKey);
                        Toast.makeText(activity, "Added To Favorites.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        // Reached after both the add and the remove paths.
        if (dialog.isShowing()) {
            if (dialog != null)
                dialog.dismiss();
        }

    }
}
