/*
 * Wraps a database helper to list, check, add and remove favourite movies, with each call scoped
 * by the url argument and rows matched on stream_id.
 */
package app.valvatra.controller.storage;

import android.content.Context;

import app.valvatra.controller.db.DatabaseHelper;
import app.valvatra.controller.model.MovieItem;

import java.util.Vector;

/**
 * The favourite movies, kept per portal (the url argument) in the app's database.
 */
public class FavoritesStore {
    public final DatabaseHelper db;

    public FavoritesStore(Context context) {
        db = new DatabaseHelper(context);
    }

    public Vector<MovieItem> getFavorites(String url) {
        return db.getMovies(DatabaseHelper.MOVIE_FAVOURITES, url);
    }

    public boolean isFavorite(String streamId, String url) {
        return db.hasItem(DatabaseHelper.MOVIE_FAVOURITES, "stream_id", streamId, url);
    }

    public void addFavorite(MovieItem movie, String url) {
        // Checking first keeps a movie from being stored twice under the same url, so a repeated
        // add does nothing.
        if (!isFavorite(movie.streamId, url)) {
            db.addMovie(DatabaseHelper.MOVIE_FAVOURITES, movie, url);
        }
    }

    public void removeFavorite(MovieItem movie, String url) {
        // Matches on streamId and url alone, not on the other fields of the movie.
        db.removeItem(DatabaseHelper.MOVIE_FAVOURITES, "stream_id", movie.streamId, url);
    }
}
