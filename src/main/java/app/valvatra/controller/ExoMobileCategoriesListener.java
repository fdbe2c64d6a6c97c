/*
 * Fills the live channel screen from a categories response. Each entry is parsed with
 * Category.fromJson and appended to AppData.categories only if it passes both filters, and the
 * category list then gets a LiveCategoryAdapter over that shared vector. The first kept category's
 * id goes into requestParams with the account fields and the get_live_streams action, and
 * fetchChannelsAndShow sends it. Any exception along the way is printed and leaves the screen as
 * far as it got.
 */
package app.valvatra.controller;

import com.android.volley.Response;
import com.media.valvatra.ExoMobileChannelsActivity;

import app.valvatra.controller.db.DatabaseHelper;
import app.valvatra.controller.model.Category;
import app.valvatra.controller.adapter.LiveCategoryAdapter;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;

/**
 * Handles the category list response: filters it, shows it, then requests the live streams of the
 * first accepted category.
 */
public class ExoMobileCategoriesListener implements Response.Listener<String> {
    public final ExoMobileChannelsActivity activity;

    public ExoMobileCategoriesListener(ExoMobileChannelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
            try {
                // Names in catptable are hidden categories, stored with AppConfig.categoryKeyPrefix
                // in front.
                Vector<String> hiddenNames = new DatabaseHelper(activity).getHiddenNames("catptable");
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    Category category = Category.fromJson(jsonArray.getJSONObject(i));
                    // Any category whose name contains "adult", in any letter case, is never
                    // listed.
                    if (!category.name.toLowerCase().contains("adults") && !category.name.toLowerCase().contains("adult")) {
                        // The lookup must add the same prefix; the bare name News would not find
                        // the stored entry.
                        if (!hiddenNames.contains(AppConfig.categoryKeyPrefix + category.name)) {
                            // Appends without clearing, so a repeated response lists each category
                            // twice unless AppData.initialize runs first.
                            AppData.categories.add(category);
                        }
                    }
                }
                // Passes the shared vector itself, so the adapter shows whatever
                // AppData.categories holds when it draws.
                activity.categoryList.setAdapter(new LiveCategoryAdapter(activity, AppData.getCategories()));
                activity.categoryList.setSelection(1);
                activity.requestParams = new HashMap<>();
                activity.requestParams.clear();
                activity.requestParams.put("username", AppConfig.username);
                activity.requestParams.put("password", AppConfig.password);
                activity.requestParams.put("action", "get_live_streams");
                // If no category is accepted, get(0) throws, the catch logs it and no channel
                // request is made.
                activity.requestParams.put("category_id", AppData.categories.get(0).id);
                activity.fetchChannelsAndShow();
            } catch (Exception e) {
                e.printStackTrace();
            }
      }
}
