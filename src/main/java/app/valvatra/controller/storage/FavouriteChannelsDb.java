/*
 * Stores favourite live channels as plain text columns in their own database file, matching rows
 * by portal key and stream id. addFavorite asks isFavorite first, so the table keeps one row per
 * pair. getFavorites rebuilds ChannelItem objects from the columns in rowid order and has no other
 * effects.
 */
package app.valvatra.controller.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.valvatra.controller.model.ChannelItem;

import java.util.Vector;

/**
 * The favourite live channels of the Xtream screens, kept in SQLite per portal: each call names
 * the portal key (AppConfig.favouritesKey, the server URL) the channels belong to.
 */
public class FavouriteChannelsDb extends SQLiteOpenHelper {
    private static final String TABLE = "favourite_channels";

    public FavouriteChannelsDb(Context context) {
        super(context, "favourite_channels.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no unique constraint, so duplicates are kept out only by the check in
        // addFavorite.
        db.execSQL("CREATE TABLE " + TABLE + " (portal TEXT, stream_id TEXT, name TEXT, number TEXT, logo TEXT, timeshift TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The favourites of the portal, in the order they were added. */
    public Vector<ChannelItem> getFavorites(String portal) {
        Vector<ChannelItem> channels = new Vector<>();
        // The portal is passed as a bound argument and ORDER BY rowid gives the order the channels
        // were added. An unknown portal gives an empty vector.
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT stream_id, name, number, logo, timeshift FROM " + TABLE + " WHERE portal = ? ORDER BY rowid",
                new String[]{portal});
        // finally closes the cursor even if reading a column throws.
        try {
            while (c.moveToNext()) {
                ChannelItem ch = new ChannelItem();
                ch.streamId = c.getString(0);
                ch.name = c.getString(1);
                ch.number = c.getString(2);
                ch.logoUrl = c.getString(3);
                ch.timeshift = c.getString(4);
                channels.add(ch);
            }
        } finally {
            c.close();
        }
        return channels;
    }

    public boolean isFavorite(String streamId, String portal) {
        // SELECT 1 reads no column data; moveToFirst only reports whether any row matched.
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT 1 FROM " + TABLE + " WHERE portal = ? AND stream_id = ?",
                new String[]{portal, streamId});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    public void addFavorite(ChannelItem channel, String portal) {
        if (isFavorite(channel.streamId, portal)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("portal", portal);
        values.put("stream_id", channel.streamId);
        values.put("name", channel.name);
        values.put("number", channel.number);
        values.put("logo", channel.logoUrl);
        values.put("timeshift", channel.timeshift);
        getWritableDatabase().insert(TABLE, null, values);
    }

    public void removeFavorite(ChannelItem channel, String portal) {
        // Only the channel's streamId is used. Every matching row is deleted, and a channel that
        // is not stored is left alone.
        getWritableDatabase().delete(TABLE, "portal = ? AND stream_id = ?", new String[]{portal, channel.streamId});
    }
}
