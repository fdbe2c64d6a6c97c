package app.valvatra.controller;

import app.common.text.util.LogMessageBuilder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.media.valvatra.AdultActivity;

/**
 * Volley error callback for the adult-channels flow. Notifies the activity
 * and logs the error.
 */
public class AdultErrorListener implements Response.ErrorListener {
    public final AdultActivity activity;

    public AdultErrorListener(AdultActivity activity) {
        this.activity = activity;
    }

    /**
     * onCategoriesError runs before logging, so the activity is notified even if logging throws.
     */
    public void onErrorResponse(VolleyError volleyError) {
        activity.onCategoriesError();
        LogMessageBuilder.logError(volleyError, new StringBuilder().append("Volley error : "), "mylog");
    }
}
