/*
 * Volley listener that parses a JSON array of category objects, replaces the activity's
 * seriesCategories with their category_name values in order, and then asks the activity to bind
 * its lists.
 */
package app.valvatra.controller;

import com.android.volley.Response;
import com.media.valvatra.HideMobileCatActivity;

import org.json.JSONArray;

/**
 * Fills HideMobileCatActivity's series category names and then binds the three lists.
 */
public class SeriesCategoriesListener implements Response.Listener<String> {
    public final HideMobileCatActivity activity;

    public SeriesCategoriesListener(HideMobileCatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        try {
            // Cleared before parsing, so a malformed answer leaves the list empty or partly
            // filled, and bindCategoryLists is then not called.
            activity.seriesCategories.clear();
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                activity.seriesCategories.add(jsonArray.getJSONObject(i).getString("category_name"));
            }
            activity.bindCategoryLists();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
