/*
 * Takes a Volley string response holding a JSON object with a backdrops array and, through
 * Picasso, loads the first entry's file_path, prefixed with AppConfig.imageBaseUrl, into the
 * mainImg view of the detail activity given at construction. An empty body, a bare "[]" and a body
 * starting with <!DOCTYPE are skipped, and any parse or load error is only logged.
 */
package app.valvatra.controller;

import android.widget.ImageView;

import com.android.volley.Response;
import com.media.valvatra.MoviesVivaDramaDetailActivity;
import com.media.valvatra.R;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackdropListener implements Response.Listener<String> {
    public final MoviesVivaDramaDetailActivity activity;

    public BackdropListener(MoviesVivaDramaDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        try {
            if (!(response.trim().equals("[]") || response.isEmpty())) {
                if (!response.startsWith("<!DOCTYPE")) {
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("backdrops");
                    // An empty array leaves the current image unchanged.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String thumbnailURL = AppConfig.imageBaseUrl + jsonObject.getString("file_path");
                        ImageView imageView = (ImageView) this.activity.findViewById(R.id.mainImg);
                        Picasso.with(this.activity).load(thumbnailURL).into(imageView, null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
