package app.valvatra.controller;

import app.common.text.util.LogMessageBuilder;

import com.media.valvatra.HideMobileCatActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Form-encoded request whose fields are copied from HideMobileCatActivity's requestParams when the
 * request asks for them.
 */
public class VodCategoriesRequest extends b.b.b.u.i_2 {
    public final HideMobileCatActivity activity;

    public VodCategoriesRequest(HideMobileCatActivity activity, int method, String url, b.b.b.o.b_2 listener, b.b.b.o.a errorListener) {
        super(method, url, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> h() {
        return LogMessageBuilder.mapOf("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public Map<String, String> i() {
        if (activity.requestParams == null)
            return null;

        Map<String, String> params = new HashMap<>();
        for (String key : activity.requestParams.keySet()) {
            params.put(key, activity.requestParams.get(key));
        }
        return params;
    }
}
