/*
 * Wraps DatabaseHelper's series methods with the series favourites table and the series_id column,
 * and keeps at most one row per series and portal url.
 */
package app.valvatra.controller.db;

import android.content.Context;

import app.valvatra.controller.model.SeriesItem;

import java.util.Vector;

/**
 * The favourite series, kept per portal (the url argument) in the app's database.
 */
public class FavouritesDb {
    public final DatabaseHelper db;

    public FavouritesDb(Context context) {
        db = new DatabaseHelper(context);
    }

    public Vector<SeriesItem> getFavourites(String url) {
        return db.getSeries(DatabaseHelper.SERIES_FAVOURITES, url);
    }

    public boolean isFavourite(String seriesId, String url) {
        return db.hasItem(DatabaseHelper.SERIES_FAVOURITES, "series_id", seriesId, url);
    }

    public void addFavourite(SeriesItem item, String url) {
        // Because of the hasItem check, adding the same series id again for the same url keeps the
        // details saved the first time and does not move the series.
        if (!isFavourite(item.seriesId, url)) {
            db.addSeries(DatabaseHelper.SERIES_FAVOURITES, item, url);
        }
    }

    public void removeFavourite(SeriesItem item, String url) {
        db.removeItem(DatabaseHelper.SERIES_FAVOURITES, "series_id", item.seriesId, url);
    }
}
