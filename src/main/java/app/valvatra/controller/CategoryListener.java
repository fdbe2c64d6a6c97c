/*
 * Turns the live categories response into one streams request. Each entry is parsed with
 * Category.fromJson and its name is logged. The first match's id is written into
 * activity.requestParams together with the account fields, and loadChannelList then sends the
 * request.
 */
package app.valvatra.controller;

import android.util.Log;

import app.valvatra.controller.model.Category;

import com.android.volley.Response;
import com.media.valvatra.AdultsMobileActivity;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * Finds the adult category in AdultsMobileActivity's categories response (the first whose name
 * contains "adult") and asks for its streams. With none, nothing is asked for.
 */
public class CategoryListener implements Response.Listener<String> {
    public final AdultsMobileActivity activity;

    public CategoryListener(AdultsMobileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        String catId = null;
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); ++i) {
                Category category = Category.fromJson(jsonArray.getJSONObject(i));
                Log.d("AdultsMobileActivity", "onResponse: " + category.name);
                // Lower-casing first makes "Adults", "ADULT" and "adult movies" all match; the
                // loop stops at the first such entry.
                if (category.name.toLowerCase().contains("adult")) {
                    catId = category.id;
                    break;
                }
            }

            // An empty id is treated the same as no match.
            if (catId != null && !catId.isEmpty()) {
                // A new map is assigned here, so a request that is already built but not yet sent
                // also posts these fields.
                activity.requestParams = new HashMap<>();
                activity.requestParams.put("username", AppConfig.username);
                activity.requestParams.put("password", AppConfig.password);
                activity.requestParams.put("action", "get_live_streams");
                activity.requestParams.put("category_id", catId);
                activity.loadChannelList();
            }
        } catch (Exception e) {
            // A parse failure ends here, and nothing is requested.
            e.printStackTrace();
        }
    }
}
