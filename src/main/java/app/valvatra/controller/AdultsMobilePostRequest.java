/*
 * Volley string request for AdultsMobileActivity that declares a form body and encodes that body
 * from the activity's requestParams.
 */
package app.valvatra.controller;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.media.valvatra.AdultsMobileActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The form parameters are copied from activity.requestParams when the request asks for them, not
 * when it is built.
 */
public class AdultsMobilePostRequest extends StringRequest {
    public final AdultsMobileActivity activity;

    public AdultsMobilePostRequest(AdultsMobileActivity activity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Every request declares a form-urlencoded body.
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type","application/x-www-form-urlencoded");
        return headers;
    }

    @Override
    public Map<String, String> getParams() {
        // Null parameters give a null map, not an empty one.
        if (activity.requestParams == null) {
            // Volley's default getBody treats a null map like an empty one and sends no body.
            return null;
        }

        Map<String, String> map = new HashMap<>();
        // A new map assigned to requestParams between building and sending this request is the one
        // that gets encoded.
        for (String key : activity.requestParams.keySet()) {
            map.put(key, activity.requestParams.get(key));
        }

        return map;
    }
}
