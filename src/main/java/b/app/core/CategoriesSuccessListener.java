/*
 * Handles the JSON array of live categories. It reads the hidden-category keys from catptable,
 * rebuilds AppData.categories without the adult and hidden entries, and refreshes the category
 * list's adapter. It then writes a fresh requestParams map asking for get_live_streams of the
 * first kept category and calls activity.loadAllStreams. Any parse or database error is printed,
 * and nothing after that point runs.
 */
package b.app.core;

import android.widget.BaseAdapter;

import app.valvatra.controller.AppConfig;
import app.valvatra.controller.AppData;
import app.valvatra.controller.db.DatabaseHelper;
import app.valvatra.controller.model.Category;

import com.android.volley.Response;
import com.media.valvatra.XExoPlayerM3UActivity;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;

/**
 * The live categories of XExoPlayerM3UActivity: leaves out adult and hidden categories, fills
 * AppData.categories (the list the category adapter shows), then loads the first category's
 * streams.
 */
public class CategoriesSuccessListener implements Response.Listener<String> {
    public final XExoPlayerM3UActivity activity;

    public CategoriesSuccessListener(XExoPlayerM3UActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        try {
            // Hidden keys are compared in the form AppConfig.categoryKeyPrefix plus the category
            // name, the same form that blockCategory stores.
            Vector<String> hidden = new DatabaseHelper(activity).getHiddenNames("catptable");
            JSONArray jsonArray = new JSONArray(response);
            // The list is cleared only after the reply has parsed as an array, so a malformed
            // reply leaves the old categories in place.
            AppData.categories.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                Category category = Category.fromJson(jsonArray.getJSONObject(i));
                // The adult test ignores case and matches part of the name: "Adult Movies",
                // "ADULTS" and "adult" are all left out.
                if (!category.name.toLowerCase().contains("adult")
                        && !hidden.contains(AppConfig.categoryKeyPrefix + category.name)) {
                    AppData.categories.add(category);
                }
            }
            ((BaseAdapter) activity.categoryList.getAdapter()).notifyDataSetChanged();

            // The map is replaced rather than edited, so no field from an earlier request carries
            // over.
            activity.requestParams = new HashMap<>();
            activity.requestParams.put("username", AppConfig.username);
            activity.requestParams.put("password", AppConfig.password);
            activity.requestParams.put("action", "get_live_streams");
            // With no category left, get(0) throws and no streams are asked for.
            activity.requestParams.put("category_id", AppData.categories.get(0).id);
            activity.loadAllStreams();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
