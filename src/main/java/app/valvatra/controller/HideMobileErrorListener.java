package app.valvatra.controller;

import app.common.text.util.LogMessageBuilder;

import com.media.valvatra.HideMobileCatActivity;

/**
 * Logs only; HideMobileCatActivity is not told about the failure.
 */
public class HideMobileErrorListener implements b.b.b.o.a {

    static final String LOG_TAG = "mylog";

    public HideMobileErrorListener(HideMobileCatActivity activity) {}

    @Override
    public void a(b.b.b.s volleyError) {
        String message = "Volley error : ";
        LogMessageBuilder.logError(volleyError, LogMessageBuilder.newBuilder(message), LOG_TAG);
    }
}
