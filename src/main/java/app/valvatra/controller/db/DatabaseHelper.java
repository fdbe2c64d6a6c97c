/*
 * Opens the app's SQLite file and creates seven tables at version 1: three one-column tables of
 * hidden-category keys, and four row tables for movie and series favourites and history. Every
 * method takes the table name from its caller, so the same code serves both favourites and
 * history. FavouritesDb, HistoryDb and HistoryStore wrap it with a fixed table and id column. Rows
 * are scoped by their url column, and list reads order by the autoincrement id, which gives
 * insertion order. Each call opens its own readable or writable database through the helper.
 */
package app.valvatra.controller.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.valvatra.controller.model.MovieItem;
import app.valvatra.controller.model.SeriesItem;

import java.util.Vector;

/**
 * The app's one local database. The tables catptable, movieptable and seriesptable hold the keys
 * (AppConfig.categoryKeyPrefix + category name) of the hidden live, movie and series categories.
 * The other tables hold the movie and series favourites and history, each row under the portal
 * key it was saved for.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * These names are shared with the wrappers. Rows in the movie tables are matched by stream_id,
     * and rows in the series tables by series_id.
     */
    public static final String MOVIE_FAVOURITES = "moviefavtable";
    public static final String MOVIE_HISTORY = "moviehistorytable";
    public static final String SERIES_FAVOURITES = "seriesfavtable";
    public static final String SERIES_HISTORY = "serieshistorytable";

    public DatabaseHelper(Context context) {
        super(context, "valvatra.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // name is the primary key, so a key can be stored only once per table; blockCategory
        // depends on this to ignore repeats.
        for (String table : new String[]{"catptable", "movieptable", "seriesptable"}) {
            db.execSQL("CREATE TABLE " + table + " (name TEXT PRIMARY KEY)");
        }
        for (String table : new String[]{MOVIE_FAVOURITES, MOVIE_HISTORY}) {
            // AUTOINCREMENT ids only grow. Ordering by id therefore lists rows oldest first, and a
            // row that is removed and inserted again moves to the end.
            db.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, stream_id TEXT, name TEXT, icon TEXT, date_added TEXT)");
        }
        for (String table : new String[]{SERIES_FAVOURITES, SERIES_HISTORY}) {
            db.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, series_id TEXT, name TEXT, image TEXT, release_date TEXT, rating TEXT, youtube TEXT, date TEXT)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The hidden-category keys stored in table. */
    public Vector<String> getHiddenNames(String table) {
        Vector<String> names = new Vector<>();
        // try-with-resources closes the cursor even if reading throws; an empty table gives an
        // empty vector.
        try (Cursor cursor = getReadableDatabase().query(table, new String[]{"name"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    /**
     * Deletes every row of the named table. Called with catptable, movieptable or seriesptable, it
     * shows every hidden live, movie or series category again.
     */
    public void clearTable(String table) {
        getWritableDatabase().delete(table, null, null);
    }

    /** Hides a category: stores its key in table. */
    public void blockCategory(String key, String table) {
        ContentValues values = new ContentValues();
        values.put("name", key);
        // With CONFLICT_IGNORE, hiding a category that is already hidden does nothing instead of
        // raising a constraint error.
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** Shows a category again: removes its key from table. */
    public void unblockCategory(String key, String table) {
        // Removing a key that is not stored deletes nothing.
        getWritableDatabase().delete(table, "name = ?", new String[]{key});
    }

    /** The movies saved in table for the portal url, oldest first. */
    public Vector<MovieItem> getMovies(String table, String url) {
        Vector<MovieItem> movies = new Vector<>();
        // Only rows for this url are read. The url itself is not copied into the MovieItem, so the
        // caller has to keep track of which portal the list came from.
        try (Cursor cursor = getReadableDatabase().query(table, new String[]{"stream_id", "name", "icon", "date_added"},
                "url = ?", new String[]{url}, null, null, "id")) {
            while (cursor.moveToNext()) {
                MovieItem movie = new MovieItem();
                movie.streamId = cursor.getString(0);
                movie.name = cursor.getString(1);
                movie.icon = cursor.getString(2);
                movie.dateAdded = cursor.getString(3);
                movies.add(movie);
            }
        }
        return movies;
    }

    /**
     * idColumn is written into the SQL text, so it must be a real column name such as "stream_id"
     * or "series_id"; id and url are passed as bound arguments. Returns true when at least one row
     * matches.
     */
    public boolean hasItem(String table, String idColumn, String id, String url) {
        try (Cursor cursor = getReadableDatabase().query(table, new String[]{"id"},
                idColumn + " = ? AND url = ?", new String[]{id, url}, null, null, null)) {
            return cursor.moveToFirst();
        }
    }

    public void removeItem(String table, String idColumn, String id, String url) {
        // Every row matching the id and url pair is deleted, so duplicates added earlier all go
        // together.
        getWritableDatabase().delete(table, idColumn + " = ? AND url = ?", new String[]{id, url});
    }

    public void addMovie(String table, MovieItem movie, String url) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("stream_id", movie.streamId);
        values.put("name", movie.name);
        values.put("icon", movie.icon);
        values.put("date_added", movie.dateAdded);
        // No duplicate check is made here; FavouritesDb.addFavourite checks hasItem first, while
        // HistoryStore.addToHistory does not.
        getWritableDatabase().insert(table, null, values);
    }

    /** The series saved in table for the portal url, oldest first. */
    public Vector<SeriesItem> getSeries(String table, String url) {
        Vector<SeriesItem> series = new Vector<>();
        // The columns are read in this order, and the getString indexes below follow it.
        try (Cursor cursor = getReadableDatabase().query(table, new String[]{"series_id", "name", "image", "release_date", "rating", "youtube", "date"},
                "url = ?", new String[]{url}, null, null, "id")) {
            while (cursor.moveToNext()) {
                SeriesItem item = new SeriesItem();
                item.seriesId = cursor.getString(0);
                item.name = cursor.getString(1);
                item.image = cursor.getString(2);
                item.releaseDate = cursor.getString(3);
                item.rating = cursor.getString(4);
                item.youtube = cursor.getString(5);
                item.date = cursor.getString(6);
                series.add(item);
            }
        }
        return series;
    }

    public void addSeries(String table, SeriesItem item, String url) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("series_id", item.seriesId);
        values.put("name", item.name);
        values.put("image", item.image);
        values.put("release_date", item.releaseDate);
        values.put("rating", item.rating);
        values.put("youtube", item.youtube);
        values.put("date", item.date);
        // Like addMovie, this always inserts a new row with a fresh id at the end of the id order.
        getWritableDatabase().insert(table, null, values);
    }
}
