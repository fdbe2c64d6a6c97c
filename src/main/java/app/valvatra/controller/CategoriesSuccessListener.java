/*
 * Builds the movie screen from a categories response. Each entry becomes a Category through
 * Category.fromJson and is appended to AppData.categories unless its prefixed name is in the
 * movieptable hidden list. The list adapter then shows the two fixed rows plus these names.
 * Finally, the first kept category's id goes into reqPar, and loadMoviesAdapter fetches its
 * movies.
 */
package app.valvatra.controller;

import app.valvatra.controller.db.DatabaseHelper;
import app.valvatra.controller.model.Category;

import com.android.volley.Response;
import com.media.valvatra.MoviesMobileActivity;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;

/**
 * Callback for MoviesMobileActivity's VOD categories list: adds every category the user has not
 * hidden to AppData.categories, shows the list and then loads the first category's movies into a
 * new grid adapter.
 */
public class CategoriesSuccessListener implements Response.Listener<String> {
    public final MoviesMobileActivity activity;

    public CategoriesSuccessListener(MoviesMobileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        try {
            Vector<String> hidden = new DatabaseHelper(activity).getHiddenNames("movieptable");
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); ++i) {
                Category category = Category.fromJson(jsonArray.getJSONObject(i));
                if (!hidden.contains(AppConfig.categoryKeyPrefix + category.name)) {
                    // Appends without clearing, so unless AppData.initialize runs before a second
                    // response, the categories repeat.
                    AppData.categories.add(category);
                }
            }
            activity.categoryList.setAdapter(new MoviesListAdapter(activity, AppData.getCategoryNames()));
            activity.categoryList.requestFocus();
            // Position 2 skips the Favourites and History rows, so the first category is selected.
            activity.categoryList.setSelection(2);

            // loadMoviesAdapter posts reqPar, so it holds the first category's request first.
            activity.reqPar = new HashMap<>();
            activity.reqPar.put("username", AppConfig.username);
            activity.reqPar.put("password", AppConfig.password);
            activity.reqPar.put("action", "get_vod_streams");
            // If no category is kept, get(0) throws, the catch prints the exception and no movies
            // are requested.
            activity.reqPar.put("category_id", AppData.categories.get(0).id);
            activity.loadMoviesAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
