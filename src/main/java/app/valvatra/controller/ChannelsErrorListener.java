package app.valvatra.controller;

import app.common.text.util.LogMessageBuilder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.media.valvatra.ChannelsOneActivity;

/**
 * Volley error callback for the live-channels flow.
 *
 * <p>Notifies the activity ({@link ChannelsOneActivity#onInitPlaceholder()}) and
 * logs the error.
 */
public class ChannelsErrorListener implements Response.ErrorListener {
    public final ChannelsOneActivity activity;

    public ChannelsErrorListener(ChannelsOneActivity activity) {
        this.activity = activity;
    }

    /**
     * Parse failures in ChannelCategoryResponseListener are caught there and never call
     * onInitPlaceholder. Only this error path does.
     */
    public void onErrorResponse(VolleyError volleyError) {
        activity.onInitPlaceholder();
        LogMessageBuilder.logError(volleyError, new StringBuilder().append("Volley error : "), "mylog");
    }
}
