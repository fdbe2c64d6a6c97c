package app.valvatra.controller;

import app.common.text.util.LogMessageBuilder;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.media.valvatra.MoviesMobileActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Form-encoded request whose fields are copied from the activity's reqPar when the request
 * asks for them.
 */
public class MoviesFormRequest extends StringRequest {
    public final MoviesMobileActivity activity;

    public MoviesFormRequest(MoviesMobileActivity activity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> getHeaders() {
        return LogMessageBuilder.mapOf("Content-Type", "application/x-www-form-urlencoded");
    }

    /**
     * Passing some request parameters
     */
    @Override
    public Map<String, String> getParams() {
        if (activity.reqPar == null)
            return null;

        // A new map, so later changes to reqPar do not alter the returned fields.
        Map<String, String> params = new HashMap<>();

        for (String key : activity.reqPar.keySet()) {
            params.put(key, activity.reqPar.get(key));
        }
        return params;
    }
}
