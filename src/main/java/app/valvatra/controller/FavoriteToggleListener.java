package app.valvatra.controller;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.media.valvatra.ChannelsNewActivity5;

/**
 * Click handler that adds or removes a channel in the favorites table and then closes the dialog
 * it was opened from.
 */
public class FavoriteToggleListener implements View.OnClickListener {
    public final ChannelsNewActivity5 activity;
    public final ChannelItem channel;
    public final Dialog dialog;

    public FavoriteToggleListener(ChannelsNewActivity5 activity, ChannelItem channel, Dialog dialog) {
        this.activity = activity;
        this.channel = channel;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        try {
            // Without a list, a list view and a channel there is nothing to act on; returning here
            // also leaves the dialog open.
            if (activity.channelListView == null || activity.channelList == null || channel == null) {
                return;
            }
            // Locked channels can never be favorited; the dialog stays open but is flagged as no
            // longer showing.
            if (channel.locked) {
                activity.dialogShowing = false;
                Toast.makeText(activity, "Cannot add lock channel to favorites.", Toast.LENGTH_SHORT).show();
                return;
            }
            activity.selectedName = channel.name;
            activity.selectedStreamId = String.valueOf(channel.streamId);
            // In the full list a click toggles membership; in the favorites view it only removes,
            // since every entry shown is already a favorite.
            if (!activity.showingFavorites) {
                if (activity.favoritesDb != null) {
                    if (activity.favoritesDb.isFavorite(channel.streamId, AppConfig.favouritesKey)) {
                        activity.favoritesDb.removeFavorite(channel, AppConfig.favouritesKey);
                        Toast.makeText(activity, "Removed From Favorites.", Toast.LENGTH_LONG).show();
                    } else {
                        activity.favoritesDb.addFavorite(channel, AppConfig.favouritesKey);
                        Toast.makeText(activity, "Added To Favorites.", Toast.LENGTH_LONG).show();
                    }
                    activity.refreshFavorites("yes");
                }
            } else {
                try {
                    if (activity.favoritesDb != null) {
                        activity.favoritesDb.removeFavorite(channel, AppConfig.favouritesKey);
                        Toast.makeText(activity, "Removed From Favorites.", Toast.LENGTH_LONG).show();
                        // Rebuild the visible list from the table so the removed channel
                        // disappears at once.
                        activity.channelList.clear();
                        activity.channelList.addAll(activity.favoritesDb.getFavorites(AppConfig.favouritesKey));
                        activity.channelAdapter.notifyDataSetChanged();
                        activity.channelListView.invalidate();
                        activity.refreshFavorites("yes");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Any failure above returns early, so the dialog below is not dismissed.
            e.printStackTrace();
            return;
        }

        try {
            if (dialog.isShowing() && dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
