/*
 * Builds a series from one get_series JSON object. The JSON keys differ from the field names:
 * cover fills image, youtube_trailer fills youtube and last_modified fills date.
 */
package app.valvatra.controller.model;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * A series of the Xtream portal, as get_series lists it. date is the portal's "last_modified"
 * time (Unix seconds) written as "MM-dd-yyyy HH:mm:ss", the form the date comparators parse.
 */
public class SeriesItem {
    public String seriesId;
    public String name;
    public String image;
    public String releaseDate;
    public String rating;
    public String youtube;
    public String date;

    public static SeriesItem fromJson(JSONObject json, Calendar calendar) {
        SeriesItem series = new SeriesItem();
        series.seriesId = json.optString("series_id");
        series.name = json.optString("name");
        series.image = json.optString("cover");
        series.releaseDate = json.optString("releaseDate");
        series.rating = json.optString("rating");
        series.youtube = json.optString("youtube_trailer");
        // Reuses MovieItem.formatTime, so a missing or non-numeric last_modified leaves date null.
        series.date = MovieItem.formatTime(json.optString("last_modified"), calendar);
        return series;
    }
}
