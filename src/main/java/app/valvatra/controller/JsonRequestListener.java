/*
 * Volley listener for the JSON config answer that writes the whole object to the debug log and
 * changes no state.
 */
package app.valvatra.controller;

import android.util.Log;

import com.android.volley.Response;
import com.media.valvatra.HomeActivity;

import org.json.JSONObject;

/**
 * Answer of the JSON config request (AppConfig.jsonRequestPath) on the home screen; it is only
 * logged there (the splash shows its email and phone).
 */
public class JsonRequestListener implements Response.Listener<JSONObject> {
    public final HomeActivity activity;

    public JsonRequestListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        // The object is logged through its toString, so the full JSON appears on one debug line.
        Log.d("HomeActivity", "config response: " + response);
    }
}
