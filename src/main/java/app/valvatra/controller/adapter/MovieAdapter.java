/*
 * Cells come from the movies vector by position. The caller's layout must hold label, movie_logo
 * and fav_icon, because each is used without a null check. Posters load through Picasso, and the
 * mark reads the shared AppData.favoriteIds set each time a cell is drawn.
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
import app.valvatra.controller.model.MovieItem;

import com.media.valvatra.R;
import com.squareup.picasso.Picasso;

import java.util.Vector;

/**
 * Poster grid of movies: each cell (layout given by the caller) shows the poster, the name and,
 * for movies in AppData.favoriteIds, the favourite mark.
 */
public class MovieAdapter extends ArrayAdapter<MovieItem> {
    public final int layout;
    public final Vector<MovieItem> movies;

    public MovieAdapter(Context context, int layout, Vector<MovieItem> movies) {
        super(context, layout, movies);
        this.layout = layout;
        this.movies = movies;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused; its name, poster and mark are all set again below.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        MovieItem movie = movies.get(position);
        ((TextView) view.findViewById(R.id.label)).setText(movie.name);
        ImageView logo = (ImageView) view.findViewById(R.id.movie_logo);
        // A null or empty icon sets the placeholder directly instead of asking Picasso; a remote
        // poster shows the same placeholder while it loads.
        if (movie.icon != null && !movie.icon.isEmpty()) {
            Picasso.with(getContext()).load(movie.icon).placeholder(R.drawable.placeholderblue1).into(logo);
        } else {
            logo.setImageResource(R.drawable.placeholderblue1);
        }
        // Favourites are matched by streamId. Cells not in the set use GONE, so they keep no space
        // for the mark.
        view.findViewById(R.id.fav_icon).setVisibility(AppData.favoriteIds.contains(movie.streamId) ? View.VISIBLE : View.GONE);
        return view;
    }
}
