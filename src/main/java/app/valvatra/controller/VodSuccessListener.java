/*
 * First step of HideCatActivity's chained load: it turns a JSON array of objects into VOD names
 * and only then asks for the series categories.
 */
package app.valvatra.controller;

import com.android.volley.Response;
import com.media.valvatra.HideCatActivity;

import org.json.JSONArray;

/**
 * Fills HideCatActivity's VOD category names, then requests the series categories.
 */
public class VodSuccessListener implements Response.Listener<String> {
    public final HideCatActivity activity;

    public VodSuccessListener(HideCatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        try {
            // Emptied first, so a second response replaces the list instead of adding to it.
            activity.vodCategories.clear();
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                // If an element lacks category_name, the exception stops the loop and
                // loadSeriesCategories never runs.
                activity.vodCategories.add(jsonArray.getJSONObject(i).getString("category_name"));
            }
            activity.loadSeriesCategories();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
