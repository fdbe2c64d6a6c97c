/*
 * Builds a movie from one JSON object and turns its Unix-seconds "added" value into text through
 * formatTime, which SeriesItem also uses for its own date.
 */
package app.valvatra.controller.model;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * A movie of the Xtream portal, as get_vod_streams lists it. dateAdded is the portal's "added"
 * time (Unix seconds) written as "MM-dd-yyyy HH:mm:ss", the form the date comparators parse.
 */
public class MovieItem {
    public String streamId;
    public String name;
    public String icon;
    public String dateAdded;

    /**
     * The calendar passed in is changed: a parseable "added" value leaves its time set to that
     * moment.
     */
    public static MovieItem fromJson(JSONObject json, Calendar calendar) {
        MovieItem movie = new MovieItem();
        movie.streamId = json.optString("stream_id");
        movie.name = json.optString("name");
        movie.icon = json.optString("stream_icon");
        movie.dateAdded = formatTime(json.optString("added"), calendar);
        return movie;
    }

    /** Unix seconds as "MM-dd-yyyy HH:mm:ss" in the calendar's time zone; null when not a number. */
    public static String formatTime(String seconds, Calendar calendar) {
        try {
            // "1600000000" becomes 1600000000000 ms. An empty or non-numeric value makes parseLong
            // throw, so the method returns null and the calendar keeps its previous time.
            calendar.setTimeInMillis(Long.parseLong(seconds) * 1000L);
            // A new formatter is created on every call. Locale.ENGLISH keeps the digits in plain
            // ASCII whatever the device locale is.
            SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.ENGLISH);
            format.setTimeZone(calendar.getTimeZone());
            return format.format(calendar.getTime());
        } catch (Exception e) {
            return null;
        }
    }
}
