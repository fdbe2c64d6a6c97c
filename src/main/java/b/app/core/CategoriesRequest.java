/*
 * A Volley StringRequest with a form-encoded body built from XExoPlayerM3UActivity.requestParams.
 * Volley asks for the params while the request is being sent, not when it is created, so the
 * values read are the ones in the map at that moment.
 */
package b.app.core;

import app.common.text.util.LogMessageBuilder;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.media.valvatra.XExoPlayerM3UActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Form-encoded request of XExoPlayerM3UActivity; its fields are copied from the activity's
 * requestParams when the request asks for them.
 */
public class CategoriesRequest extends StringRequest {
    public final XExoPlayerM3UActivity activity;

    public CategoriesRequest(XExoPlayerM3UActivity activity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Declares the form-encoded content type that matches the body built from getParams.
        return LogMessageBuilder.mapOf("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public Map<String, String> getParams() {
        // With a null map, Volley sends the request without body parameters.
        if (activity.requestParams == null) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        // The entries are copied into a new map at the moment Volley asks for them.
        for (String key : activity.requestParams.keySet()) {
            params.put(key, activity.requestParams.get(key));
        }
        return params;
    }
}
