/*
 * Sends a Volley string request whose form fields come from the shared parameter map on
 * AdultActivity, which AdultCategoryResponseListener fills before it calls fetchChannels.
 */
package app.valvatra.controller;

import app.common.text.util.LogMessageBuilder;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.media.valvatra.AdultActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Form-encoded request that sends {@code username}, {@code password},
 * {@code action} and {@code category_id} as form data.
 *
 * <p>Reads its parameter map from {@link AdultActivity#requestParams}.
 */
public class AdultPostRequest extends StringRequest {
    public final AdultActivity activity;

    public AdultPostRequest(AdultActivity activity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Replaces Volley's default request headers with just this one Content-Type entry.
        return LogMessageBuilder.mapOf("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public Map<String, String> getParams() {
        // A null map makes Volley send the request with no form body at all.
        if (this.activity.requestParams == null) {
            return null;
        }
        // The map is copied when Volley asks for the body, so it holds what requestParams contains
        // at send time, not at construction.
        Map<String, String> params = new HashMap<>();
        for (String key : this.activity.requestParams.keySet()) {
            params.put(key, this.activity.requestParams.get(key));
        }
        return params;
    }
}
