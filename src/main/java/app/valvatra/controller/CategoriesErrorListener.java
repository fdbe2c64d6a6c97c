/*
 * Volley error callback that writes "Volley error : " plus the error's text as one debug line.
 */
package app.valvatra.controller;

import app.common.text.util.LogMessageBuilder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.media.valvatra.MoviesMobileActivity;

/**
 * Only logs under "mylog"; MoviesMobileActivity keeps its empty lists after a failed request.
 */
public class CategoriesErrorListener implements Response.ErrorListener {

    public CategoriesErrorListener(MoviesMobileActivity activity) {}

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // newBuilder gives a fresh builder on each call, so repeated errors never carry earlier
        // text.
        LogMessageBuilder.logError(volleyError, LogMessageBuilder.newBuilder("Volley error : "), "mylog");
    }
}
