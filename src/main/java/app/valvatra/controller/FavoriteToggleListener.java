/*
 * Click handler for a channel options dialog in XIjkPlayerActivity that adds or removes that
 * channel as a favourite under AppConfig.favouritesKey. Outside favourites mode the click toggles
 * the channel in favouritesStore; in favourites mode it can only remove, then reloads the shown
 * list from the store. It records the channel as the selected one, calls refreshFavourites, and
 * finally dismisses the dialog.
 */
package app.valvatra.controller;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.media.valvatra.XIjkPlayerActivity;

public class FavoriteToggleListener implements View.OnClickListener {
    public final XIjkPlayerActivity activity;
    public final ChannelItem channel;
    public final Dialog dialog;

    public FavoriteToggleListener(XIjkPlayerActivity activity, ChannelItem channel, Dialog dialog) {
        this.activity = activity;
        this.channel = channel;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        try {
            // A missing list, favourites list or channel returns at once; the return skips the
            // dismissal below, so the dialog stays open.
            if (activity.chanList == null || activity.favouriteChannels == null || channel == null) {
                return;
            }
            // Locked channels are refused with a toast and optionsDialogShown is cleared, but the
            // dialog is likewise left open.
            if (channel.locked) {
                activity.optionsDialogShown = false;
                Toast.makeText(activity, "Cannot add lock channel to favorites.", Toast.LENGTH_SHORT).show();
                return;
            }
            activity.selectedChannelName = channel.name;
            activity.selectedChannelId = String.valueOf(channel.id);
            if (!activity.favouritesMode) {
                // With no favouritesStore nothing is toggled, yet the selected name and id are
                // kept and the dialog still closes.
                if (activity.favouritesStore != null) {
                    if (activity.favouritesStore.isFavourite(channel.id, AppConfig.favouritesKey)) {
                        activity.favouritesStore.removeFavourite(channel, AppConfig.favouritesKey);
                        Toast.makeText(activity, "Removed From Favorites.", Toast.LENGTH_LONG).show();
                    } else {
                        activity.favouritesStore.addFavourite(channel, AppConfig.favouritesKey);
                        Toast.makeText(activity, "Added To Favorites.", Toast.LENGTH_LONG).show();
                    }
                    activity.refreshFavourites("yes");
                }
            } else {
                try {
                    if (activity.favouritesStore != null) {
                        activity.favouritesStore.removeFavourite(channel, AppConfig.favouritesKey);
                        Toast.makeText(activity, "Removed From Favorites.", Toast.LENGTH_LONG).show();
                        // favouriteChannels is refilled in place from the store before the adapter
                        // is notified and the list view redrawn.
                        activity.favouriteChannels.clear();
                        activity.favouriteChannels.addAll(activity.favouritesStore.getFavourites(AppConfig.favouritesKey));
                        activity.channelListAdapter.notifyDataSetChanged();
                        activity.chanList.invalidate();
                        activity.refreshFavourites("yes");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Dismissal has its own try, so a failure here cannot undo or repeat the favourites
        // change.
        try {
            if (dialog.isShowing() && dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
