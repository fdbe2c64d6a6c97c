package app.valvatra.controller;

import com.media.valvatra.HideMobileCatActivity;

import org.json.JSONArray;

/**
 * Fills HideMobileCatActivity's series category names and then binds the three lists.
 */
public class SeriesCategoriesListener implements b.b.b.o.b_2 {
    public final HideMobileCatActivity activity;

    public SeriesCategoriesListener(HideMobileCatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object obj) {
        try {
            activity.seriesCategories.clear();
            JSONArray jsonArray = new JSONArray((String) obj);
            for (int i = 0; i < jsonArray.length(); i++) {
                activity.seriesCategories.add(jsonArray.getJSONObject(i).getString("category_name"));
            }
            activity.bindCategoryLists();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
