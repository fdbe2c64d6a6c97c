package app.valvatra.controller;

import app.common.text.util.LogMessageBuilder;

import com.media.valvatra.HideCatActivity;

/**
 * Errors are only logged under "mylog"; the activity is never notified.
 */
public class VodErrorListener implements b.b.b.o.a {

    public VodErrorListener(HideCatActivity hideCatActivity) {
    }

    @Override
    public void a(b.b.b.s error) {
        LogMessageBuilder.logError(error, LogMessageBuilder.newBuilder("Volley error : "), "mylog");
    }
}
