package app.valvatra.controller;

import app.valvatra.controller.db.DatabaseHelper;
import app.valvatra.controller.model.Category;

import com.android.volley.Response;
import com.media.valvatra.HomeActivity;
import com.media.valvatra.MoviesOneActivity;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;

/**
 * Callback for VOD categories list.
 *
 * Adds every category the user has not hidden to {@link AppData#categories},
 * shows the list and then fires the follow-up {@code get_vod_streams} call
 * for the first category.
 */
public class MoviesResponseListener implements Response.Listener<String> {
    public final MoviesOneActivity activity;

    public MoviesResponseListener(MoviesOneActivity activity) {
        this.activity = activity;
    }

    /**
     * Each response only appends to the shared AppData.categories and never clears it, so
     * entries from an earlier response stay in the list.
     */
    @Override
    public void onResponse(String response) {
        try {
            Vector<String> hiddenNames = new DatabaseHelper(activity).getHiddenNames("movieptable");
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); ++i) {
                Category category = Category.fromJson(jsonArray.getJSONObject(i));
                // The lookup adds AppConfig.categoryKeyPrefix, so a name in "movieptable" must carry
                // the same prefix to match; the match is exact and case-sensitive.
                if (!hiddenNames.contains(AppConfig.categoryKeyPrefix + category.name)) {
                    AppData.categories.add(category);
                }
            }
            if (HomeActivity.isTvDevice(activity.uiModeManager, activity.metrics.densityDpi)) {
                activity.categoryList.setAdapter(new MoviesListAdapter(activity, AppData.getCategoryNames()));
            } else {
                activity.categoryList.setAdapter(new MoviesListAdapter(activity, AppData.getCategoryNames()));
            }
            activity.categoryList.requestFocus();
            activity.categoryList.setSelection(2);
            // If every category was hidden, get(0) throws here and the catch below swallows it, so
            // no get_vod_streams request is sent.
            activity.categoryNameView.setText(AppData.categories.get(0).name + "");

            // MoviesPostRequest builds its form body from activity.requestParams, so the map is
            // filled before loadMovieList() runs; loadMovieList makes the grid's adapter.
            activity.requestParams = new HashMap<>();
            activity.requestParams.clear();
            activity.requestParams.put("username", AppConfig.username);
            activity.requestParams.put("password", AppConfig.password);
            activity.requestParams.put("action", "get_vod_streams");
            activity.requestParams.put("category_id", AppData.categories.get(0).id);
            activity.loadMovieList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
