package app.valvatra.controller;

import app.common.text.util.LogMessageBuilder;

import com.media.valvatra.MoviesMobileActivity;

/**
 * Only logs under "mylog"; MoviesMobileActivity keeps its empty lists after a failed request.
 */
public class CategoriesErrorListener implements b.b.b.o.a {

    public CategoriesErrorListener(MoviesMobileActivity activity) {}

    @Override
    public void a(b.b.b.s volleyError) {
        LogMessageBuilder.logError(volleyError, LogMessageBuilder.newBuilder("Volley error : "), "mylog");
    }
}
