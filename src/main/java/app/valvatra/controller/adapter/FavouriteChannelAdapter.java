/*
 * Draws rows of app.valvatra.controller.ChannelItem for a favourites list. Unlike ChannelAdapter,
 * every view is looked up without a null check, so the layout must contain chan_name, chan_number,
 * chan_logo, movie_lock, chan_epg, ch_progressBar, prog_duration and fav_icon. Programme text,
 * progress and length are taken from each item's fields as they are at draw time.
 */
package app.valvatra.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.media.valvatra.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Vector;

import app.valvatra.controller.ChannelItem;

/**
 * The favourite Stalker channels, drawn as the player's channel rows: number, name, logo, lock,
 * current programme with its progress and length, and the favourite star.
 */
public class FavouriteChannelAdapter extends ArrayAdapter<ChannelItem> {
    public Context context;
    public int layout;
    public Vector<ChannelItem> channels;

    public FavouriteChannelAdapter(Context context, int layout, Vector<ChannelItem> channels) {
        super(context, layout, channels);
        this.context = context;
        this.layout = layout;
        this.channels = channels;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; every view is rewritten below, so nothing from the earlier
        // channel survives.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
        ChannelItem channel = channels.get(position);
        ((TextView) view.findViewById(R.id.chan_name)).setText(channel.name);
        ((TextView) view.findViewById(R.id.chan_number)).setText(channel.number);
        ImageView logo = (ImageView) view.findViewById(R.id.chan_logo);
        try {
            RequestCreator request;
            // A null or empty logoUrl shows the bundled placeholder; a remote logo gets the same
            // placeholder while it loads.
            if (channel.logoUrl == null || channel.logoUrl.isEmpty()) {
                request = Picasso.with(context).load(R.drawable.placefinal2);
            } else {
                request = Picasso.with(context).load(channel.logoUrl);
                request.placeholder(R.drawable.placefinal2);
            }
            // Picasso cancels the earlier request for a reused ImageView, so a late logo cannot
            // land on the wrong row.
            request.into(logo, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The lock shows only for locked channels. After it, a null or empty curPlaying reads "  -
        // No Epg", a negative progress is drawn as 0, and a null durationText shows as empty text.
        view.findViewById(R.id.movie_lock).setVisibility(channel.locked ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.chan_epg)).setText(channel.curPlaying == null || channel.curPlaying.isEmpty()
                ? "  - No Epg" : "  - " + channel.curPlaying);
        ((SeekBar) view.findViewById(R.id.ch_progressBar)).setProgress(Math.max(channel.progress, 0));
        ((TextView) view.findViewById(R.id.prog_duration)).setText(channel.durationText == null ? "" : channel.durationText);
        // Every row here is treated as a favourite, so the star is always shown without a lookup.
        view.findViewById(R.id.fav_icon).setVisibility(View.VISIBLE);
        return view;
    }
}
