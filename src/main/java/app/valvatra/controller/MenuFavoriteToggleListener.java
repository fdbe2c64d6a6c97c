/*
 * Handles a click on a player dialog's favourite option by working directly on the player's public
 * fields. A locked channel is refused with a toast. In favourites mode the channel is removed and
 * the shown list is rebuilt from the store; in any other mode membership is toggled. Every path
 * that changes favourites calls refreshFavourites("yes") afterwards, and the removal path may also
 * start one queued EPG fetch in the background.
 */
package app.valvatra.controller;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.media.valvatra.XIjkPlayerActivity;

/**
 * Click handler in a player dialog that adds a channel to favourites or removes it from them.
 */
public class MenuFavoriteToggleListener implements View.OnClickListener {
    /**
     * The channel the dialog acts on; its locked flag, name and id are read here.
     */
    public final ChannelItem channel;
    /**
     * Closed at the end of every click on a channel that is not locked.
     */
    public final Dialog dialog;
    public final XIjkPlayerActivity player;

    public MenuFavoriteToggleListener(XIjkPlayerActivity player, ChannelItem channel, Dialog dialog) {
        this.player = player;
        this.channel = channel;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Toast toast;
        // A locked channel is refused before anything changes. Because of the early return, the
        // dialog stays open.
        if (this.channel.locked) {
            // Resets the player's options-dialog flag before the refusal toast.
            this.player.optionsDialogShown = false;
            Toast.makeText(this.player, "Cannot add lock channel to favorites.", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // The selected name and id are set before the favourites change, even when
            // favouritesStore is null.
            this.player.selectedChannelName = this.channel.name;
            // The id is kept as text, so id 42 is stored as "42".
            this.player.selectedChannelId = String.valueOf(this.channel.id);
            // In favourites mode a click only removes the channel. The list is then reloaded from
            // the database so the view matches what is stored.
            if (this.player.favouritesMode) {
                try {
                    // With no store, nothing is removed and no toast appears; only the dialog is
                    // closed below.
                    if (this.player.favouritesStore != null) {
                        this.player.favouritesStore.removeFavourite(this.channel, AppConfig.favouritesKey);
                        Toast.makeText(this.player, "Removed From Favorites.", Toast.LENGTH_LONG).show();
                        // Refilled in place rather than replaced, so existing references to
                        // favouriteChannels see the reloaded content.
                        this.player.favouriteChannels.clear();
                        this.player.favouriteChannels.addAll(this.player.favouritesStore.getFavourites(AppConfig.favouritesKey));
                        this.player.channelListAdapter.notifyDataSetChanged();
                        this.player.chanList.invalidate();
                        this.player.refreshFavourites("yes");
                        try {
                            // Takes one number from the EPG queue per click and loads its schedule
                            // on a new thread. Numbers with no known channel are dropped.
                            if (!(AppState.epgQueue.isEmpty())) {
                                // poll removes the head, so each click uses up at most one number,
                                // even when the lookup below finds no channel.
                                String number = AppState.epgQueue.poll();
                                Log.d("StalkerProtocol", "dequeue the channels epg: " + number);
                                // Both a null and the literal text "null" are skipped, and the
                                // number is still consumed.
                                if (!(number == null || number.equals("null"))) {
                                    ChannelItem item = ChannelItem.getByNumber(number);
                                    if (item != null) {
                                        // The refresher runs on its own thread, so the click
                                        // returns without waiting for the schedule.
                                        new Thread(this.player.new ChannelEpgRefresher(this.player, "" + item.id, item)).start();
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // The counter is only updated when its view exists.
                        if (this.player.channelsCount != null && this.player.favouriteChannels != null) {
                            this.player.channelCount = this.player.favouriteChannels.size();
                            // The counter resets to position 1 of the new size; for example,
                            // "(1/7)" after a removal leaves seven channels.
                            this.player.channelsCount.setText("(1/" + this.player.channelCount + ")");
                        }
                    }
                } catch (Exception e) {
                    // Any failure in this branch is printed, and the dialog is still closed below.
                    e.printStackTrace();
                }
            } else if (this.player.favouritesStore != null) {
                // Outside favourites mode, a click toggles membership by channel id.
                if (this.player.favouritesStore.isFavourite(this.channel.id, AppConfig.favouritesKey)) {
                    this.player.favouritesStore.removeFavourite(this.channel, AppConfig.favouritesKey);
                    toast = Toast.makeText(this.player, "Removed From Favorites.", Toast.LENGTH_LONG);
                } else {
                    this.player.favouritesStore.addFavourite(this.channel, AppConfig.favouritesKey);
                    toast = Toast.makeText(this.player, "Added To Favorites.", Toast.LENGTH_LONG);
                }
                toast.show();
                // The refresh runs after both an add and a remove.
                this.player.refreshFavourites("yes");
            }
        }
        // Both non-locked paths end by closing the dialog.
        if (this.dialog.isShowing()) {
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
        }
    }


}
