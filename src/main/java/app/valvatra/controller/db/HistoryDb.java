/*
 * Wraps DatabaseHelper's series methods with the series history table and matches rows by
 * series_id within a portal url.
 */
package app.valvatra.controller.db;

import android.content.Context;

import app.valvatra.controller.model.SeriesItem;

import java.util.Vector;

/**
 * The series watched, kept per portal (the url argument) in the app's database in the order they
 * were last watched.
 */
public class HistoryDb {
    public final DatabaseHelper db;

    public HistoryDb(Context context) {
        db = new DatabaseHelper(context);
    }

    public Vector<SeriesItem> getHistory(String url) {
        return db.getSeries(DatabaseHelper.SERIES_HISTORY, url);
    }

    /** Adds the series as the latest one watched, moving it there if it was listed before. */
    public void addHistory(SeriesItem item, String url) {
        // Deleting first and then inserting gives the series a new, larger id, so getHistory lists
        // it last. For example, history A, B followed by addHistory(A) becomes B, A.
        removeHistory(item, url);
        db.addSeries(DatabaseHelper.SERIES_HISTORY, item, url);
    }

    public void removeHistory(SeriesItem item, String url) {
        db.removeItem(DatabaseHelper.SERIES_HISTORY, "series_id", item.seriesId, url);
    }
}
