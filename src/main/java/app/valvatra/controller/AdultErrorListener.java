package app.valvatra.controller;

import app.common.text.util.LogMessageBuilder;

import com.media.valvatra.AdultActivity;

/**
 * Volley error callback for the adult-channels flow. Notifies the activity
 * and logs the error.
 */
public class AdultErrorListener implements b.b.b.o.a {
    public final AdultActivity activity;

    public AdultErrorListener(AdultActivity activity) {
        this.activity = activity;
    }

    /**
     * onEmptyHook runs before logging, so the activity is notified even if logging throws.
     */
    public void a(b.b.b.s volleyError) {
        activity.onEmptyHook();
        LogMessageBuilder.logError(volleyError, new StringBuilder().append("Volley error : "), "mylog");
    }
}
