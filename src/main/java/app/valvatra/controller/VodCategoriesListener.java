/*
 * Volley success callback in a two-step load: it fills the VOD names from a JSON array of objects,
 * then starts the series request, so series names are fetched only after the VOD step succeeds.
 */
package app.valvatra.controller;

import com.android.volley.Response;
import com.media.valvatra.HideMobileCatActivity;

import org.json.JSONArray;

/**
 * Fills HideMobileCatActivity's VOD category names, then requests the series categories.
 */
public class VodCategoriesListener implements Response.Listener<String> {
    public final HideMobileCatActivity activity;

    public VodCategoriesListener(HideMobileCatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        try {
            // Clearing first stops a repeated response from doubling the list.
            activity.vodCategories.clear();
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                // An element without category_name throws, which keeps the names read so far and
                // skips loadSeriesCategories.
                activity.vodCategories.add(jsonArray.getJSONObject(i).getString("category_name"));
            }
            activity.loadSeriesCategories();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
