/*
 * Volley delivers this callback on the main thread by default, so onCategoriesError can update
 * views directly. The log line that follows is "Volley error : " plus the error's text at debug
 * level.
 */
package app.valvatra.controller;

import app.common.text.util.LogMessageBuilder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.media.valvatra.AdultsMobileActivity;

/**
 * Volley error callback of AdultsMobileActivity's category request: tells the activity, then logs
 * the error.
 */
public class AdultsMobileErrorListener implements Response.ErrorListener {
    public final AdultsMobileActivity activity;

    public AdultsMobileErrorListener(AdultsMobileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        activity.onCategoriesError();
        LogMessageBuilder.logError(volleyError, new StringBuilder().append("Volley error : "), "mylog");
    }
}
