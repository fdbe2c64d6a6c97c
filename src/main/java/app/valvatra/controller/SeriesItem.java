/*
 * Holds one series entry built from a JSON object by the static parse, with name, id, cmd and a
 * list of series strings. Missing keys leave defaults, and parse returns null only when an
 * unexpected exception escapes.
 */
package app.valvatra.controller;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeriesItem {
    public String name;
    public String id;
    public String cmd;
    /**
     * Starts as an empty list, so an entry without a series array never holds null here.
     */
    public List<String> series = new ArrayList<>();

    public static SeriesItem parse(JSONObject jsonObject) {
        try {
            SeriesItem seriesItem = new SeriesItem();
            // name and id stay null when their keys are absent.
            if (jsonObject.has("name"))
                seriesItem.name = jsonObject.getString("name");

            if (jsonObject.has("id"))
                seriesItem.id = jsonObject.getString("id");

            // cmd is never null after parsing; SeriesItemClickListener uses an empty cmd to choose
            // the older detail screen.
            seriesItem.cmd = jsonObject.has("cmd") ? jsonObject.getString("cmd") : "";

            if (jsonObject.has("series")) {
                try {
                    // Filled into a local list first, so a JSONException midway leaves the empty
                    // default rather than a partial list.
                    List<String> series = new ArrayList<>(); // Initialize the series list

                    JSONArray jsonArray = jsonObject.getJSONArray("series");
                    for (int i = 0; i < jsonArray.length(); i++)
                        series.add(jsonArray.getString(i));

                    seriesItem.series = series; // Set the parsed series list
                } catch (JSONException e) {
                }
            }

            return seriesItem;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
