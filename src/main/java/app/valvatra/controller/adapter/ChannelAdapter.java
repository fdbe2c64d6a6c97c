/*
 * Each call maps the ChannelItem at a position onto whichever of the four views the layout has.
 * Missing views are skipped, which lets one adapter serve both list and grid layouts. Logos load
 * through Picasso, and the star reads the shared AppData.favoriteNames set each time a row is
 * drawn.
 */
package app.valvatra.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.valvatra.controller.AppData;
import app.valvatra.controller.model.ChannelItem;

import com.media.valvatra.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Vector;

/**
 * The rows of a live channel list or grid: number, name, logo, and a star for the channels whose
 * names are in AppData.favoriteNames. The row layout is the one the screen passes.
 */
public class ChannelAdapter extends ArrayAdapter<ChannelItem> {
    public Context context;
    public int layout;
    public Vector<ChannelItem> channels;

    public ChannelAdapter(Context context, int layout, Vector<ChannelItem> channels) {
        super(context, layout, channels);
        this.context = context;
        this.layout = layout;
        this.channels = channels;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; every view that is present gets rewritten below.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
        ChannelItem channel = channels.get(position);

        TextView number = (TextView) view.findViewById(R.id.chan_number);
        TextView name = (TextView) view.findViewById(R.id.chan_name);
        ImageView logo = (ImageView) view.findViewById(R.id.chan_logo);
        ImageView favIcon = (ImageView) view.findViewById(R.id.fav_icon);

        if (number != null) number.setText(channel.number);
        if (name != null) name.setText(channel.name);
        if (logo != null) {
            try {
                RequestCreator request;
                // A null or empty logoUrl loads the bundled placeholder directly. A remote logo
                // shows the same image while it loads and if the load fails.
                if (channel.logoUrl == null || channel.logoUrl.isEmpty()) {
                    request = Picasso.with(context).load(R.drawable.placefinal2);
                } else {
                    request = Picasso.with(context).load(channel.logoUrl);
                    request.placeholder(R.drawable.placefinal2);
                    request.error(R.drawable.placefinal2);
                }
                // Picasso cancels any earlier request for an ImageView when into is called on it
                // again, so a reused row does not end up showing another channel's logo.
                request.into(logo, null);
            } catch (Exception e) {
                // Any exception while building the request is only printed, and the row is still
                // returned.
                e.printStackTrace();
            }
        }
        if (favIcon != null) {
            // The match is by name, so every channel that shares a favourite's name gets a star.
            // GONE frees the space the star would take.
            favIcon.setVisibility(AppData.favoriteNames.contains(channel.name) ? View.VISIBLE : View.GONE);
        }
        return view;
    }
}
