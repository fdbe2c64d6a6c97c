/*
 * Keeps favourite channels in one SQLite table, one row per portal key and channel id, with the
 * whole ChannelItem stored as Java-serialized bytes. addFavourite asks isFavourite first, so a
 * channel is stored at most once per key, and removeFavourite deletes by the same pair.
 * getFavourites turns the rows back into objects in the order they were added. As it reads, it
 * registers each channel in ChannelItem.channelsByNumber and adds its number to AppState.epgQueue,
 * so every read feeds those shared structures.
 */
package app.valvatra.controller.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.valvatra.controller.AppState;
import app.valvatra.controller.ChannelItem;

/**
 * The favourite Stalker channels of each portal (key), stored by channel id with the channel
 * itself. Channels read back are registered by number and queued for their EPG, as parsed ones are.
 */
public class ChannelFavoritesDb extends SQLiteOpenHelper {

    public ChannelFavoritesDb(Context context) {
        super(context, "channel_favourites.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no key or unique constraint, so the one-row-per-pair rule rests only on
        // the check in addFavourite.
        db.execSQL("CREATE TABLE favourites (portal TEXT, id INTEGER, item BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isFavourite(int id, String key) {
        Cursor c = getReadableDatabase().rawQuery("SELECT id FROM favourites WHERE portal = ? AND id = ?",
                new String[]{key, String.valueOf(id)});
        // moveToFirst is true only when at least one row matched, and the cursor is closed before
        // the result is returned.
        boolean found = c.moveToFirst();
        c.close();
        return found;
    }

    public void addFavourite(ChannelItem channel, String key) {
        if (isFavourite(channel.id, key)) {
            return;
        }
        // Java serialization throws when the ChannelItem cannot be serialized; any failure is
        // printed and nothing is inserted.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(channel);
            // Closing flushes the object stream, so toByteArray returns the complete object rather
            // than a partly buffered one.
            out.close();
            ContentValues values = new ContentValues();
            values.put("portal", key);
            values.put("id", channel.id);
            values.put("item", bytes.toByteArray());
            getWritableDatabase().insert("favourites", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeFavourite(ChannelItem channel, String key) {
        getWritableDatabase().delete("favourites", "portal = ? AND id = ?", new String[]{key, String.valueOf(channel.id)});
    }

    public Collection<Integer> getFavouriteIds(String key) {
        List<Integer> ids = new ArrayList<>();
        // Ordering by rowid returns the ids in the order the favourites were added; an unknown key
        // gives an empty list.
        Cursor c = getReadableDatabase().rawQuery("SELECT id FROM favourites WHERE portal = ? ORDER BY rowid", new String[]{key});
        while (c.moveToNext()) {
            ids.add(c.getInt(0));
        }
        c.close();
        return ids;
    }

    public Collection<ChannelItem> getFavourites(String key) {
        List<ChannelItem> channels = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT item FROM favourites WHERE portal = ? ORDER BY rowid", new String[]{key});
        while (c.moveToNext()) {
            try {
                // A row that fails to read or to cast is printed and skipped, and the remaining
                // rows still load.
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(c.getBlob(0)));
                ChannelItem channel = (ChannelItem) in.readObject();
                in.close();
                channels.add(channel);
                // The channel is registered and queued on every call, not only the first one.
                ChannelItem.channelsByNumber.put(channel.number, channel);
                AppState.epgQueue.add(channel.number);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        c.close();
        return channels;
    }
}
