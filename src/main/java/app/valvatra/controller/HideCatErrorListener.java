package app.valvatra.controller;

import app.common.text.util.LogMessageBuilder;

import com.media.valvatra.HideCatActivity;

/**
 * Errors are only logged under "mylog"; the activity is never notified.
 */
public class HideCatErrorListener implements b.b.b.o.a {

    public HideCatErrorListener(HideCatActivity hideCatActivity) {
    }

    @Override
    public void a(b.b.b.s error) {
        LogMessageBuilder.logError(error, LogMessageBuilder.newBuilder("Volley error : "), "mylog");
    }
}
