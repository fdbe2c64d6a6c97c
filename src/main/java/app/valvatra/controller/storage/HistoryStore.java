/*
 * Wraps DatabaseHelper's movie methods with the movie history table and matches movies by
 * stream_id within a portal url.
 */
package app.valvatra.controller.storage;

import android.content.Context;

import app.valvatra.controller.db.DatabaseHelper;
import app.valvatra.controller.model.MovieItem;

import java.util.Vector;

/**
 * The movies played, kept per portal (the url argument) in the app's database in the order they
 * were added.
 */
public class HistoryStore {
    public final DatabaseHelper db;

    public HistoryStore(Context context) {
        db = new DatabaseHelper(context);
    }

    public Vector<MovieItem> getHistory(String url) {
        return db.getMovies(DatabaseHelper.MOVIE_HISTORY, url);
    }

    public boolean isInHistory(String streamId, String url) {
        return db.hasItem(DatabaseHelper.MOVIE_HISTORY, "stream_id", streamId, url);
    }

    public void addToHistory(MovieItem movie, String url) {
        // Inserts without asking isInHistory, so a movie added twice appears twice in id order,
        // and removeFromHistory deletes all of its rows at once.
        db.addMovie(DatabaseHelper.MOVIE_HISTORY, movie, url);
    }

    public void removeFromHistory(MovieItem movie, String url) {
        db.removeItem(DatabaseHelper.MOVIE_HISTORY, "stream_id", movie.streamId, url);
    }
}
