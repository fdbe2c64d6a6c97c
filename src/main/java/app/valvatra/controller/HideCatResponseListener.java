/*
 * Handles a Volley string response for HideCatActivity: the body is read as a JSON array whose
 * objects each give a category_name, appended to seriesCategories. The sizes of the three category
 * lists are logged, then setupAdapters is called.
 */
package app.valvatra.controller;

import android.util.Log;

import com.android.volley.Response;
import com.media.valvatra.HideCatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class HideCatResponseListener implements Response.Listener<String> {
    public final HideCatActivity activity;

    public HideCatResponseListener(HideCatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String answer) {
        try {
            // Clearing first makes the list hold only this response; if parsing then fails, the
            // names added so far remain and setupAdapters is skipped.
            activity.seriesCategories.clear();
            JSONArray jsonArray = new JSONArray(answer);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);

                String category = object.getString("category_name");

                activity.seriesCategories.add(category);
            }
            Log.d("HideCatActivity", "onCreate: " + activity.tvCategories.size());
            Log.d("HideCatActivity", "onCreate: " + activity.vodCategories.size());
            Log.d("HideCatActivity", "onCreate: " + activity.seriesCategories.size());

            activity.setupAdapters();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
