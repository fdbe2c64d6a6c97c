package app.valvatra.controller;

import app.common.text.util.LogMessageBuilder;

import com.media.valvatra.MoviesMobileActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Form-encoded request whose fields are copied from the activity's reqPar when the request
 * asks for them.
 */
public class MoviesFormRequest extends b.b.b.u.i_2 {
    public final MoviesMobileActivity activity;

    public MoviesFormRequest(MoviesMobileActivity activity, int method, String url, b.b.b.o.b_2 listener, b.b.b.o.a errorListener) {
        super(method, url, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> h() {
        return LogMessageBuilder.mapOf("Content-Type", "application/x-www-form-urlencoded");
    }

    /**
     * Passing some request parameters
     */
    @Override
    public Map<String, String> i() {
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
