package app.valvatra.controller;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.media.valvatra.XIjkPlayerActivity;

/**
 * Favorite toggle in the player's channel dialog.
 *
 * <p>Toggle semantics:
 * <ul>
 *     <li>If the channel is a lock channel ({@code channel.locked}), refuse.</li>
 *     <li>Not in favorites mode: flip the channel's favorite status.</li>
 *     <li>Favorites mode: always remove, reload the in-memory list from
 *         the favorites store and refresh the adapter.</li>
 * </ul>
 */
public class FavoriteClickListener implements View.OnClickListener {
    public final XIjkPlayerActivity player;
    public final ChannelItem channel;
    public final Dialog dialog;

    public FavoriteClickListener(XIjkPlayerActivity player, ChannelItem channel, Dialog dialog) {
        this.player = player;
        this.channel = channel;
        this.dialog = dialog;
    }

    /**
     * If the list view, channel list or channel is missing, nothing happens and the dialog stays
     * open.
     */
    @Override
    public void onClick(View view) {
        try {
            if (player.chanList == null || player.favouriteChannels == null || this.channel == null) {
                return;
            }

            // Locked channels are refused before selectedChannelName/Id change, and the dialog
            // stays open.
            if (channel.locked) {
                player.optionsDialogShown = false;
                Toast.makeText(player, "Cannot add lock channel to favorites.", Toast.LENGTH_SHORT).show();
                return;
            }

            // The selection is recorded even when favouritesStore is null and nothing else changes.
            player.selectedChannelName = channel.name;
            player.selectedChannelId = String.valueOf(channel.id);

            if (!player.favouritesMode) {
                if (player.favouritesStore != null) {
                    // Favorite status is looked up by channel id together with
                    // AppConfig.favouritesKey, so the same stream under another key counts
                    // separately.
                    if (player.favouritesStore.isFavourite(channel.id, AppConfig.favouritesKey)) {
                        player.favouritesStore.removeFavourite(channel, AppConfig.favouritesKey);
                        Toast.makeText(player, "Removed From Favorites.", Toast.LENGTH_LONG).show();
                    } else {
                        player.favouritesStore.addFavourite(channel, AppConfig.favouritesKey);
                        Toast.makeText(player, "Added To Favorites.", Toast.LENGTH_LONG).show();
                    }
                    player.refreshFavourites("yes");
                }
            } else {
                try {
                    if (player.favouritesStore != null) {
                        player.favouritesStore.removeFavourite(channel, AppConfig.favouritesKey);
                        Toast.makeText(player, "Removed From Favorites.", Toast.LENGTH_LONG).show();
                        // Clearing and refilling keeps the same favouriteChannels object. The
                        // removed row therefore disappears once the adapter is notified.
                        player.favouriteChannels.clear();
                        player.favouriteChannels.addAll(player.favouritesStore.getFavourites(AppConfig.favouritesKey));
                        player.channelListAdapter.notifyDataSetChanged();
                        player.chanList.invalidate();
                        player.refreshFavourites("yes");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (dialog.isShowing() && dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
