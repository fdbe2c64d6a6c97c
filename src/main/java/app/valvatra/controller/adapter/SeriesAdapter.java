/*
 * Cells come from the series vector by position. The caller's layout must provide label,
 * movie_logo and fav_icon, because none of them is null-checked. Covers load through Picasso, and
 * the mark follows the shared AppData.favoriteIds set at draw time.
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
import app.valvatra.controller.model.SeriesItem;

import com.media.valvatra.R;
import com.squareup.picasso.Picasso;

import java.util.Vector;

/**
 * Grid of series: each cell (layout given by the caller) shows the cover, the name and, for
 * series in AppData.favoriteIds, the favourite mark.
 */
public class SeriesAdapter extends ArrayAdapter<SeriesItem> {
    public final int layout;
    public final Vector<SeriesItem> series;

    public SeriesAdapter(Context context, int layout, Vector<SeriesItem> series) {
        super(context, layout, series);
        this.layout = layout;
        this.series = series;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused; its name, cover and mark are all rewritten, so nothing stale
        // stays.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        SeriesItem item = series.get(position);
        ((TextView) view.findViewById(R.id.label)).setText(item.name);
        ImageView logo = (ImageView) view.findViewById(R.id.movie_logo);
        // A null or empty image shows the placeholder without a Picasso request; a remote cover
        // uses the same placeholder while it loads.
        if (item.image != null && !item.image.isEmpty()) {
            Picasso.with(getContext()).load(item.image).placeholder(R.drawable.placeholderblue1).into(logo);
        } else {
            logo.setImageResource(R.drawable.placeholderblue1);
        }
        // The lookup key is seriesId. A cell outside the set is GONE, so it reserves no room for
        // the mark.
        view.findViewById(R.id.fav_icon).setVisibility(AppData.favoriteIds.contains(item.seriesId) ? View.VISIBLE : View.GONE);
        return view;
    }
}
