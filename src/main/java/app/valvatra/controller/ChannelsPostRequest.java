package app.valvatra.controller;

import app.common.text.util.LogMessageBuilder;

import com.media.valvatra.ChannelsOneActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Form-encoded request for the live-channels flow. Reads its parameter map
 * from {@link ChannelsOneActivity#requestParams}.
 */
public class ChannelsPostRequest extends b.b.b.u.i_2 {
    public final ChannelsOneActivity activity;

    public ChannelsPostRequest(ChannelsOneActivity activity, int method, String url, b.b.b.o.b_2 listener, b.b.b.o.a errorListener) {
        super(method, url, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> h() {
        return LogMessageBuilder.mapOf("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public Map<String, String> i() {
        // A null map yields no form fields.
        if (this.activity.requestParams == null) {
            return null;
        }
        // The map is copied per call, so a category change made before this runs is what gets
        // sent.
        Map<String, String> params = new HashMap<>();
        for (String key : this.activity.requestParams.keySet()) {
            params.put(key, this.activity.requestParams.get(key));
        }
        return params;
    }
}
