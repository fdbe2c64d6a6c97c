/*
 * Volley error callback bound to one ExoMobileChannelsActivity; each failed request it serves is
 * reported to the activity's onCategoriesError, then passed to LogMessageBuilder with a "Volley
 * error : " prefix.
 */
package app.valvatra.controller;

import app.common.text.util.LogMessageBuilder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.media.valvatra.ExoMobileChannelsActivity;

public class ExoMobileErrorListener implements Response.ErrorListener {
    public final ExoMobileChannelsActivity activity;

    public ExoMobileErrorListener(ExoMobileChannelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The activity is told before the error is logged under "mylog".
        activity.onCategoriesError();
        LogMessageBuilder.logError(error, new StringBuilder().append("Volley error : "), "mylog");
    }

}
