package app.valvatra.controller;

import android.util.Log;

import app.valvatra.controller.model.Category;

import com.android.volley.Response;
import com.media.valvatra.AdultActivity;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * Resolves the adult-channels category id from a categories response and
 * then fires the {@code get_live_streams} request for it: the first
 * category whose name contains "adult" is used.
 */
public class AdultCategoryResponseListener implements Response.Listener<String> {
    public final AdultActivity adultActivity;

    public AdultCategoryResponseListener(AdultActivity adultActivity) {
        this.adultActivity = adultActivity;
    }

    /**
     * Any name containing "adult" in any case matches. The first match wins and the loop stops, so
     * later adult categories are ignored.
     */
    public void onResponse(String response) {
        String catId = null;
        try {
            JSONArray jsonArray = new JSONArray(response);

            for(int i = 0; i < jsonArray.length(); ++i) {
                Category category = Category.fromJson(jsonArray.getJSONObject(i));
                // Category.fromJson reads a missing name as "", which matches nothing.
                Log.d("AdultActivity", "onResponse: " + category.name);
                if (category.name.toLowerCase().contains("adults") || category.name.toLowerCase().contains("adult")) {
                    catId = category.id;
                    break;
                }
            }

            // With no match or an empty id, no request is sent and the activity is not told.
            if (catId != null && !catId.isEmpty()) {
                // AdultPostRequest reads this map as its form fields.
                adultActivity.requestParams = new HashMap<>();
                adultActivity.requestParams.clear();
                adultActivity.requestParams.put("username", AppConfig.username);
                adultActivity.requestParams.put("password", AppConfig.password);
                adultActivity.requestParams.put("action", "get_live_streams");
                adultActivity.requestParams.put("category_id", catId);
                adultActivity.fetchChannels();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
