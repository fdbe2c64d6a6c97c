/*
 * Carries the live-channels Volley request and takes its form fields from
 * ChannelsOneActivity.requestParams, which ChannelCategoryResponseListener rebuilds with
 * credentials, action and category id just before fetchChannels.
 */
package app.valvatra.controller;

import app.common.text.util.LogMessageBuilder;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.media.valvatra.ChannelsOneActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Form-encoded request for the live-channels flow. Reads its parameter map
 * from {@link ChannelsOneActivity#requestParams}.
 */
public class ChannelsPostRequest extends StringRequest {
    public final ChannelsOneActivity activity;

    public ChannelsPostRequest(ChannelsOneActivity activity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Only the form Content-Type header is sent, and no other headers are added.
        return LogMessageBuilder.mapOf("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public Map<String, String> getParams() {
        // When there is no map yet, null is returned and Volley builds no body.
        if (this.activity.requestParams == null) {
            return null;
        }
        // Entries are copied one by one into a fresh HashMap, read at send time.
        Map<String, String> params = new HashMap<>();
        for (String key : this.activity.requestParams.keySet()) {
            params.put(key, this.activity.requestParams.get(key));
        }
        return params;
    }
}
