package app.valvatra.controller;

import app.common.text.util.LogMessageBuilder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.media.valvatra.ChannelsOneActivity;

/**
 * Volley error callback for the live-channels flow.
 *
 * <p>Notifies the activity ({@link ChannelsOneActivity#onCategoriesError()}) and
 * logs the error.
 */
public class ChannelsErrorListener implements Response.ErrorListener {
    public final ChannelsOneActivity activity;

    public ChannelsErrorListener(ChannelsOneActivity activity) {
        this.activity = activity;
    }

    /**
     * Parse failures in ChannelCategoryResponseListener are caught there and never call
     * onCategoriesError. Only this error path does.
     */
    public void onErrorResponse(VolleyError volleyError) {
        activity.onCategoriesError();
        LogMessageBuilder.logError(volleyError, new StringBuilder().append("Volley error : "), "mylog");
    }
}
