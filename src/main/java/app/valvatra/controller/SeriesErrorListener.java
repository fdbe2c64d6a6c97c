package app.valvatra.controller;

import app.common.text.util.LogMessageBuilder;

import com.media.valvatra.HideMobileCatActivity;

/**
 * Logs only; HideMobileCatActivity is not told about the failure.
 */
public class SeriesErrorListener implements b.b.b.o.a {

    public SeriesErrorListener(HideMobileCatActivity activity) {}

    @Override
    public void a(b.b.b.s volleyError) {
        LogMessageBuilder.logError(volleyError, LogMessageBuilder.newBuilder("Volley error : "), "mylog");
    }
}
