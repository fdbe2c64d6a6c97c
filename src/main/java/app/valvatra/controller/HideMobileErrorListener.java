/*
 * Logs any Volley error from the hide-categories phone screen under the "mylog" tag. The activity
 * argument is dropped, so the screen itself gets no error callback.
 */
package app.valvatra.controller;

import app.common.text.util.LogMessageBuilder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.media.valvatra.HideMobileCatActivity;

public class HideMobileErrorListener implements Response.ErrorListener {

    static final String LOG_TAG = "mylog";

    public HideMobileErrorListener(HideMobileCatActivity activity) {}

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        LogMessageBuilder.logError(volleyError, LogMessageBuilder.newBuilder("Volley error : "), LOG_TAG);
    }
}
