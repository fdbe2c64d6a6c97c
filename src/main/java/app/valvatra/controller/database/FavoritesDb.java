/*
 * One SQLite file, stalker_history.db, holds a single history table. contains and add each open
 * the database through the helper when they are called. The table has no unique key, so add
 * inserts a new row on every call, and contains is what tells whether a movie is already recorded
 * for a portal.
 */
package app.valvatra.controller.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.valvatra.controller.MovieItem;

/**
 * The Stalker movies played from their detail screens (watch history), per portal, by
 * movie id with its name and poster.
 */
public class FavoritesDb extends SQLiteOpenHelper {

    public FavoritesDb(Context context) {
        super(context, "stalker_history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // portal is part of every lookup, so the same movie id can be recorded under several
        // portals without them mixing.
        db.execSQL("CREATE TABLE history (portal TEXT, id INTEGER, name TEXT, logo TEXT, cmd TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The id is bound as text; SQLite's column affinity lets it match the INTEGER id column.
     */
    public boolean contains(int id, String portal) {
        Cursor c = getReadableDatabase().rawQuery("SELECT id FROM history WHERE portal = ? AND id = ?",
                new String[]{portal, String.valueOf(id)});
        // moveToFirst is true when at least one row matches, however many duplicates exist.
        boolean found = c.moveToFirst();
        c.close();
        return found;
    }

    /**
     * Each call adds a row even if the same movie and portal are already there.
     */
    public void add(MovieItem movie, String portal) {
        ContentValues values = new ContentValues();
        values.put("portal", portal);
        values.put("id", movie.id);
        values.put("name", movie.name);
        values.put("logo", movie.logoUrl);
        values.put("cmd", movie.cmd);
        getWritableDatabase().insert("history", null, values);
    }
}
