/*
 * Posts a form-encoded Volley request for the movies screen, copying its fields from
 * MoviesOneActivity.requestParams. MoviesResponseListener fills that map with credentials,
 * get_vod_streams and the first category id before loadMovieList.
 */
package app.valvatra.controller;

import app.common.text.util.LogMessageBuilder;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.media.valvatra.MoviesOneActivity;

import java.util.HashMap;
import java.util.Map;

public class MoviesPostRequest extends StringRequest {
    public final MoviesOneActivity activity;

    public MoviesPostRequest(MoviesOneActivity activity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> getHeaders() {

        return LogMessageBuilder.mapOf("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public Map<String, String> getParams() {

        // A null map yields null, so Volley sends the request without a form body.
        if (this.activity.requestParams == null) {
            return null;
        }
        // A new map is filled on each call, so later edits to requestParams apply to the next
        // send.
        Map<String, String> params = new HashMap<>();
        for (String key : this.activity.requestParams.keySet()) {
            params.put(key, this.activity.requestParams.get(key));
        }
        return params;
    }
}
