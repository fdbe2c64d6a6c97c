package app.valvatra.controller;

import app.common.text.util.LogMessageBuilder;

import com.media.valvatra.MoviesOneActivity;

/**
 * Only logs under "mylog". The activity is not told, so the screen stays as it was after a failed
 * request.
 */
public class MoviesErrorListener implements b.b.b.o.a {

    static final String LOG_TAG = "mylog";

    public MoviesErrorListener(MoviesOneActivity activity) {}

    @Override
    public void a(b.b.b.s volleyError) {
        String message = "Volley error : ";
        LogMessageBuilder.logError(volleyError, LogMessageBuilder.newBuilder(message), LOG_TAG);
    }
}
