package app.valvatra.controller;

import com.media.valvatra.HideMobileCatActivity;

import org.json.JSONArray;

/**
 * Fills HideMobileCatActivity's VOD category names, then requests the series categories.
 */
public class VodCategoriesListener implements b.b.b.o.b_2 {
    public final HideMobileCatActivity activity;

    public VodCategoriesListener(HideMobileCatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object obj) {
        try {
            activity.vodCategories.clear();
            JSONArray jsonArray = new JSONArray((String) obj);
            for (int i = 0; i < jsonArray.length(); i++) {
                activity.vodCategories.add(jsonArray.getJSONObject(i).getString("category_name"));
            }
            activity.loadSeriesCategories();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
