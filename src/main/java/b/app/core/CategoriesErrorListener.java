/*
 * Receives Volley's failure for the category request, lets the activity react through
 * onCategoriesError, then logs the error under the "mylog" tag with a "Volley error : " prefix.
 */
package b.app.core;

import app.common.text.util.LogMessageBuilder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.media.valvatra.XExoPlayerM3UActivity;

/**
 * Volley error callback of XExoPlayerM3UActivity's category request: tells the activity, then
 * logs the error.
 */
public class CategoriesErrorListener implements Response.ErrorListener {
    public final XExoPlayerM3UActivity activity;

    public CategoriesErrorListener(XExoPlayerM3UActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // The activity is told first, so its reaction happens even if logging throws.
        activity.onCategoriesError();
        LogMessageBuilder.logError(volleyError, new StringBuilder().append("Volley error : "), "mylog");
    }
}
