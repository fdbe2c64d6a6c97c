/*
 * Only logs a Volley error from the movies flow under the "mylog" tag. Unlike
 * ChannelsErrorListener it never notifies its activity, whose argument is discarded.
 */
package app.valvatra.controller;

import app.common.text.util.LogMessageBuilder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.media.valvatra.MoviesOneActivity;

public class MoviesErrorListener implements Response.ErrorListener {

    static final String LOG_TAG = "mylog";

    public MoviesErrorListener(MoviesOneActivity activity) {}

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        LogMessageBuilder.logError(volleyError, LogMessageBuilder.newBuilder("Volley error : "), LOG_TAG);
    }
}
