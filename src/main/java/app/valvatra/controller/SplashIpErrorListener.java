/*
 * Volley error handler for the splash IP request: it ignores its activity argument and only prints
 * the error.
 */
package app.valvatra.controller;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.media.valvatra.SplashActivity;

/**
 * Prints the stack trace only; nothing on the splash screen changes.
 */
public class SplashIpErrorListener implements Response.ErrorListener {

    public SplashIpErrorListener(SplashActivity activity) {
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        volleyError.printStackTrace();
    }
}
