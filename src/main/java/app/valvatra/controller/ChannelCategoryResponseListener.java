package app.valvatra.controller;

import app.valvatra.controller.adapter.LiveCategoryAdapter;
import app.valvatra.controller.adapter.LiveCategoryTvAdapter;
import app.valvatra.controller.db.DatabaseHelper;
import app.valvatra.controller.model.Category;

import com.android.volley.Response;
import com.media.valvatra.ChannelsOneActivity;
import com.media.valvatra.HomeActivity;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;

/**
 * Callback for the live categories list. Skips "adult" categories and
 * categories the user has hidden, populates {@link AppData#categories},
 * renders the category list, and fires the first {@code get_live_streams}
 * request for the first category.
 */
public class ChannelCategoryResponseListener implements Response.Listener<String> {
    public final ChannelsOneActivity channelsActivity;

    public ChannelCategoryResponseListener(ChannelsOneActivity channelsActivity) {
        this.channelsActivity = channelsActivity;
    }

    /**
     * There are two filters in order. Names containing "adult" in any case are dropped first. Then
     * names in "catptable" (with AppConfig.categoryKeyPrefix) are dropped. AppData.categories is
     * only appended to, never cleared.
     */
    public void onResponse(String response) {
        try {
            Vector<String> hiddenNames = new DatabaseHelper(channelsActivity).getHiddenNames("catptable");
            JSONArray jsonArray = new JSONArray(response);
            for(int i = 0; i < jsonArray.length(); ++i) {
                Category category = Category.fromJson(jsonArray.getJSONObject(i));
                if (!category.name.toLowerCase().contains("adults") && !category.name.toLowerCase().contains("adult")) {
                    if (!hiddenNames.contains(AppConfig.categoryKeyPrefix + category.name)) {
                        AppData.categories.add(category);
                    }
                }
            }

            if (HomeActivity.isTvDevice(channelsActivity.uiModeManager, channelsActivity.displayMetrics.densityDpi)) {
                channelsActivity.categoryList.setAdapter(new LiveCategoryTvAdapter(channelsActivity, AppData.getCategories()));
            } else {
                channelsActivity.categoryList.setAdapter(new LiveCategoryAdapter(channelsActivity, AppData.getCategories()));
            }

            channelsActivity.categoryList.setSelection(1);
            // ChannelsPostRequest copies this map into the form body, so it is filled before
            // fetchChannels().
            channelsActivity.requestParams = new HashMap<>();
            channelsActivity.requestParams.clear();
            channelsActivity.requestParams.put("username", AppConfig.username);
            channelsActivity.requestParams.put("password", AppConfig.password);
            channelsActivity.requestParams.put("action", "get_live_streams");
            // If filtering left nothing, get(0) throws and the catch swallows it. No channels
            // load, and onCategoriesError is not called.
            channelsActivity.requestParams.put("category_id", AppData.categories.get(0).id);
            channelsActivity.fetchChannels();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
