/*
 * Volley error callback for HideCatActivity that only logs the failure with a "Volley error : "
 * prefix under the tag mylog; the activity passed in is not kept.
 */
package app.valvatra.controller;

import app.common.text.util.LogMessageBuilder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.media.valvatra.HideCatActivity;

public class HideCatErrorListener implements Response.ErrorListener {

    public HideCatErrorListener(HideCatActivity hideCatActivity) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        LogMessageBuilder.logError(error, LogMessageBuilder.newBuilder("Volley error : "), "mylog");
    }
}
