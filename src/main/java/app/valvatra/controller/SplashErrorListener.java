/*
 * Prints a Volley error's stack trace and nothing more. The splash activity argument is not kept,
 * so the screen is not notified.
 */
package app.valvatra.controller;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.media.valvatra.SplashActivity;

public class SplashErrorListener implements Response.ErrorListener {
    public SplashErrorListener(SplashActivity splashActivity) {
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        volleyError.printStackTrace();
    }
}
