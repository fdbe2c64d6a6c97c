/*
 * Volley error handler for the config request: it ignores its activity argument and only prints
 * the failure, so the home screen carries on unchanged.
 */
package app.valvatra.controller;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.media.valvatra.HomeActivity;

/**
 * The JSON config request failed: only the stack trace is printed.
 */
public class JsonRequestErrorListener implements Response.ErrorListener {
    public JsonRequestErrorListener(HomeActivity activity) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
