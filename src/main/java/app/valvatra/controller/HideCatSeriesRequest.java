/*
 * Volley string request that sends HideCatActivity's requestParams as a form. Its header map comes
 * from LogMessageBuilder.mapOf and is rebuilt on every call.
 */
package app.valvatra.controller;

import app.common.text.util.LogMessageBuilder;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.media.valvatra.HideCatActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Form-encoded request whose fields are copied from the activity's requestParams when the request
 * asks for them.
 */
public class HideCatSeriesRequest extends StringRequest {
    public final HideCatActivity activity;

    public HideCatSeriesRequest(HideCatActivity activity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> getHeaders() {
        // mapOf makes a new single-entry map on each call, so the returned headers never share
        // state with another request.
        return LogMessageBuilder.mapOf("Content-Type", "application/x-www-form-urlencoded");
    }

    /**
     * Passing some request parameters
     */
    @Override
    public Map<String, String> getParams() {
        // A null map leads Volley's default getBody to send no body, just as an empty map would.
        if (activity.requestParams == null)
            return null;

        // A new map, so later changes to requestParams do not alter the returned fields.
        Map<String, String> params = new HashMap<>();

        for (String key : activity.requestParams.keySet()) {
            params.put(key, activity.requestParams.get(key));
        }
        return params;
    }
}
