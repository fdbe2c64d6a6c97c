package app.valvatra.controller;

import app.common.text.util.LogMessageBuilder;

import com.media.valvatra.AdultActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Form-encoded request that sends {@code username}, {@code password},
 * {@code action} and {@code category_id} as form data.
 *
 * <p>Reads its parameter map from {@link AdultActivity#requestParams}.
 */
public class AdultPostRequest extends b.b.b.u.i_2 {
    public final AdultActivity activity;

    public AdultPostRequest(AdultActivity activity, int method, String url, b.b.b.o.b_2 listener, b.b.b.o.a errorListener) {
        super(method, url, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> h() {
        return LogMessageBuilder.mapOf("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public Map<String, String> i() {
        // requestParams stays null until AdultCategoryResponseListener finds an adult category, so
        // earlier calls send no form fields.
        if (this.activity.requestParams == null) {
            return null;
        }
        // The map is copied key by key, so the returned map is separate from the activity's own.
        Map<String, String> params = new HashMap<>();
        for (String key : this.activity.requestParams.keySet()) {
            params.put(key, this.activity.requestParams.get(key));
        }
        return params;
    }
}
